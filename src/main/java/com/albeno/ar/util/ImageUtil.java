/*
 * Extends ISARBitmapUtil with a blur, a snapshot alias and an AsyncTask avatar loader. doBlur
 * reads all pixels into an int array, then runs three passes of a row blur followed by a column
 * blur through blurLine, passing the data back and forth between two buffers. It then writes the
 * pixels back into the bitmap. ImageDownloader loads on a background thread and reports to its
 * ImageLoaderCallBack in onPostExecute.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARBitmapUtil;

/**
 * The app's image helpers beside ISARBitmapUtil's: view snapshots, blur, and an avatar loader.
 */
public class ImageUtil extends ISARBitmapUtil {

    public interface ImageLoaderCallBack {
        void onLoadSuccess();
        void onLoadFailed();
    }

    /** Same as getBitmapFromView: an inflated, unattached view is measured and laid out first. */
    public static Bitmap convertViewToBitmap(View view) {
        return getBitmapFromView(view);
    }

    /**
     * Box blur of the given radius (three passes come close to a Gaussian). With
     * canReuseInBitmap a mutable source is blurred in place, else a copy.
     */
    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // The copy is always mutable ARGB_8888, so setPixels below works even when the source is
        // immutable.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // In the row pass, len is the width, pixels are 1 apart and rows are w apart. The
            // column pass swaps these values and reads tmp back into pixels.
            blurLine(pixels, tmp, w, h, 1, w, radius);
            blurLine(tmp, pixels, h, w, w, 1, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each of lines lines of len pixels (step apart, lines lineStep apart) into out. */
    private static void blurLine(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, and n counts only the pixels actually
                // summed. With radius 2, pixel 0 averages pixels 0 to 2, so n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make an
                    // opaque pixel's alpha negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                // Integer division truncates each channel's average. Every channel stays within
                // 0..255, so the shifted fields never overlap.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * Loads the picture whose URL is the view's tag (through ISARBitmapLoader's caches) and shows
     * it when the view is an ImageView.
     */
    public class ImageDownloader extends AsyncTask<View, Void, Bitmap> {

        private final Context context;
        private final ImageLoaderCallBack callBack;
        private View view;

        public ImageDownloader(Context context, ImageLoaderCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        protected Bitmap doInBackground(View... views) {
            view = views[0];
            // The view's tag must hold the image URL as a String.
            return ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp((String) view.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                callBack.onLoadFailed();
                return;
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
            callBack.onLoadSuccess();
        }
    }
}
