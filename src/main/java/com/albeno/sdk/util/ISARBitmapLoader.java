/*
 * Looks bitmaps up in the in-memory LruCache, then in the MD5-named file in the cache directory,
 * then as a plain path. loadBitmapByUrlOnHttp alone goes on to the network. A download is written
 * to a .tmp file, renamed into place, then decoded through loadBitmapFromStorage, the only place
 * that fills the memory cache. getInstance returns one shared object, so every caller shares one
 * cache and one OkHttpClient.
 */
package com.albeno.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Bitmap cache: a memory cache keyed by URL or path, and a disk cache that keeps each download
 * in ISARConstants.APP_CACHE_DIRECTORY under the MD5 of its URL.
 */
public class ISARBitmapLoader {

    private static ISARBitmapLoader instance;

    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized ISARBitmapLoader getInstance() {
        if (instance == null) {
            instance = new ISARBitmapLoader();
        }
        return instance;
    }

    /** Blocking: from the caches, else downloaded into the disk cache. Call off the main thread. */
    public Bitmap loadBitmapByUrlOnHttp(String url) {
        Bitmap bitmap = loadBitmapByUrlNoHttp(url);
        // A cache hit returns at once. An empty URL also stops here, returning null before any
        // request is built.
        if (bitmap != null || TextUtils.isEmpty(url)) {
            return bitmap;
        }
        File file = cacheFile(url);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            file.getParentFile().mkdirs();
            // Writing to a side file and then renaming means the cache file never holds a
            // half-written download.
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            tmp.renameTo(file);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // Decodes from the cache file but keys memory by the URL, so the next call for this URL
        // hits memory.
        return loadBitmapFromStorage(file.getPath(), url);
    }

    /** From memory, the disk cache of a URL, or the file when urlOrPath is a local path. */
    public Bitmap loadBitmapByUrlNoHttp(String urlOrPath) {
        if (TextUtils.isEmpty(urlOrPath)) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(urlOrPath);
        // While the cache directory is unset, the disk lookup is skipped.
        if (bitmap == null && ISARConstants.APP_CACHE_DIRECTORY != null) {
            bitmap = loadBitmapFromStorage(cacheFile(urlOrPath).getPath(), urlOrPath);
        }
        if (bitmap == null) {
            bitmap = loadBitmapFromStorage(urlOrPath);
        }
        return bitmap;
    }

    /** Memory cache only. */
    public Bitmap loadBitmapFromCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    /** Decodes a local file and keeps it in the memory cache. */
    public Bitmap loadBitmapFromStorage(String path) {
        return loadBitmapFromStorage(path, path);
    }

    /** Empties the memory cache. */
    public void clear() {
        memoryCache.evictAll();
    }

    private Bitmap loadBitmapFromStorage(String path, String key) {
        // Missing paths and directories return null without a decode. A file that does not decode
        // returns null and is not cached.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private File cacheFile(String url) {
        return new File(ISARConstants.APP_CACHE_DIRECTORY, ISARStringUtil.getMD5(url));
    }
}
