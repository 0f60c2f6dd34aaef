/*
 * Helpers for the chat screens. getMessageDigest turns a message into preview text. showUserAvatar
 * loads an avatar into an ImageView. It first tries the bitmap loader's cache on the calling
 * thread. Otherwise it downloads the image on the shared thread pool and posts the result back to
 * the main thread.
 */
package com.yixun.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARThreadPool;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 聊天模块的公共方法
 */
public class HXCommonUtils {

    /** 消息摘要：文本消息为其内容 */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Only text messages yield a digest. Every other type returns an empty string.
        if (message.getType() == EMMessage.Type.TXT) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }

    /**
     * 显示头像：缓存里有就立即显示(地图标记在显示前就被画成图片)，否则下载后显示在仍以该 url 为 tag 的 view 上
     */
    public static void showUserAvatar(Context context, final ImageView imageView, final String url) {
        // A null or empty url leaves the view's current image untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(url);
        if (cached != null) {
            // A cache hit sets the image synchronously and skips the tag check, so it is applied
            // even when the view's tag is not the url.
            imageView.setImageBitmap(cached);
            return;
        }
        // Network loading runs off the caller's thread. The result is posted to the main looper
        // because views may only be changed there.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops late results for views that were reused for another
                        // url before the download finished. This method never sets the tag, so the
                        // caller must set it to url beforehand. Calling equals on url also copes
                        // with a null tag.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
