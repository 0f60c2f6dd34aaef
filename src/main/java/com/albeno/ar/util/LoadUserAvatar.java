/*
 * Builds a comment badge bitmap away from the main thread. loadImage runs on ISARThreadPool,
 * loadAvatar fetches or reuses the cached avatar file, createIcon draws the avatar and the text
 * into one bitmap, and the result is posted to the main looper. The cache file is named by the MD5
 * of the URL, so each URL is downloaded once per cacheDir.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 评论图标: the user's avatar (downloaded once into the cache folder) beside the comment text, drawn
 * into one bitmap and handed back on the main thread.
 */
public class LoadUserAvatar {

    public interface IconFactoryCallback {
        void getIcon(Bitmap bitmap);
    }

    private final Context context;
    private final String cacheDir;

    public LoadUserAvatar(Context context, String cacheDir) {
        this.context = context;
        this.cacheDir = cacheDir;
    }

    /**
     * The callback always runs on the main thread, and it gets a badge even when the avatar could
     * not be loaded.
     */
    public void loadImage(Context context, final String url, final String key, final IconFactoryCallback callback) {
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = createIcon(loadAvatar(url), key);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getIcon(icon);
                    }
                });
            }
        });
    }

    private Bitmap loadAvatar(String url) {
        // For a null or empty URL there is no avatar, and createIcon draws a grey circle in its
        // place.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(cacheDir, ISARStringUtil.getMD5(url));
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download deletes the partial file, so a later call retries instead of
            // decoding a truncated cache entry.
            file.delete();
        }
        // decodeFile returns null when the file is absent or cannot be decoded, which createIcon
        // treats as having no avatar.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private Bitmap createIcon(Bitmap avatar, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        // The height is 32dp, and the width adds the text width plus 16dp. At density 2, text
        // 100px wide gives 64 + 100 + 32 = 196px.
        int size = (int) (32 * density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * density);
        String content = text == null ? "" : text;
        int width = size + (int) (paint.measureText(content) + 16 * density);
        Bitmap icon = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        paint.setColor(Color.parseColor("#99000000"));
        // A corner radius of half the height makes both ends semicircles.
        canvas.drawRoundRect(new RectF(0, 0, width, size), size / 2f, size / 2f, paint);
        if (avatar != null) {
            canvas.drawBitmap(avatar, null, new RectF(0, 0, size, size), paint);
        } else {
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        paint.setColor(Color.WHITE);
        // The text starts 8dp right of the avatar. Subtracting half of descent + ascent (ascent is
        // negative) centres the glyphs vertically on size / 2.
        canvas.drawText(content, size + 8 * density, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return icon;
    }
}
