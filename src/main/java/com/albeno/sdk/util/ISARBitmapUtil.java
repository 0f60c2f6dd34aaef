/*
 * Static helpers around BitmapFactory and Canvas. Each returns a new Bitmap and keeps no reference
 * to it.
 */
package com.albeno.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap decoding, scaling and view snapshots.
 */
public class ISARBitmapUtil {

    /** Decodes path sub-sampled so that it is not much larger than width x height. */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half again still meets both targets. For 4000x3000 toward
        // 1000x700 it stops at 4 and decodes 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws view into a new bitmap. A view that has not been laid out (e.g. just inflated) is
     * measured at its wanted size and laid out first. Null when it has no size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // A view with no parent is taken as never laid out. UNSPECIFIED lets it measure at the
        // size its content asks for.
        if (view.getParent() == null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Scales bitmap to height px, keeping its aspect ratio. */
    public static Bitmap scaleBitmapByHeight(Bitmap bitmap, int height) {
        // Uses integer math with a floor of 1. 400x300 to height 150 gives a width of 200; 3x1000
        // to height 100 gives 0, raised to 1.
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
