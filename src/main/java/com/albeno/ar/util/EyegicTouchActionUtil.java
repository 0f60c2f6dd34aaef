/*
 * Handlers for the touch actions of AR content. Each turns one action's payload into a platform
 * effect: a dial intent, an overlay view, a streamed sound, a full-screen image pager, a browser
 * intent or a web-form dialog. The only state kept is one shared MediaPlayer, so a new sound
 * always replaces the previous one.
 */
package com.albeno.ar.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.widget.EyegicNewDialog;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.yixun.R;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

/**
 * AR 场景中的触摸动作: phone, text popup, audio, image carousel, browser and form dialog.
 */
public class EyegicTouchActionUtil {

    /**
     * Shared by all touchAudioEvent calls; it holds the player of the last sound started.
     */
    private static MediaPlayer audioPlayer;

    /** 拨打电话: opens the dialer with the number. */
    public static void touchPhoneEvent(Context context, String number) {
        // ACTION_DIAL only fills in the dialer, and the user still places the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** 弹出文字窗口 over the Unity view; a tap closes it and gives the status bar back. */
    public static void touchContentEvent(final Window window, final ViewGroup parent, final View content, Drawable background, String text) {
        // The caller's content view is attached as it is. It must not already have a parent, or
        // addView below throws.
        content.setBackground(background);
        ((TextView) content.findViewById(R.id.tv_home_content_text)).setText(text);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(content);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        });
        // MATCH_PARENT on both sides makes the popup cover the whole parent, so a tap anywhere on
        // it reaches its click listener.
        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 播放音乐: one sound at a time, a new one stops the last. */
    public static void touchAudioEvent(String url) {
        if (audioPlayer != null) {
            // Releasing the previous player stops it whether it is still preparing or already
            // playing.
            audioPlayer.release();
        }
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(url);
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only once the stream is prepared. prepareAsync below returns
                    // at once, so the calling thread does not wait on the network.
                    mp.start();
                }
            });
            audioPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 轮播图片: the carousel's pictures ([{"md5":..}]) in a full-screen pager, a tap closes it. */
    public static void touchImageEvent(Activity activity, String carouselJson) {
        // The JSON is parsed fully before any view is made, so malformed JSON or an item without
        // md5 shows nothing. For example, [{"md5":"a"},{"md5":"b"}] gives two pages.
        final String[] md5s;
        try {
            JSONArray array = new JSONArray(carouselJson);
            md5s = new String[array.length()];
            for (int i = 0; i < md5s.length; i++) {
                md5s[i] = array.getJSONObject(i).getString("md5");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A full-screen theme with no title bar, so the pager fills the screen.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return md5s.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setBackgroundColor(Color.BLACK);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Each page builds its URL from the md5 through ISARHttpServerURL, and Glide loads
                // it into the view asynchronously.
                Glide.with(container.getContext()).load(ISARHttpServerURL.getUrlByMD5(md5s[position])).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's window are removed here, so the container holds
                // only the nearby pages.
                container.removeView((View) object);
            }
        });
        dialog.setContentView(pager);
        dialog.show();
    }

    /** 调用系统浏览器 */
    public static void touchWebsiteEvent(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** 表单弹窗: the dialog's web view loads the form; its close icon dismisses it. */
    public static void showFormDialog(Activity activity, final EyegicNewDialog dialog, String url, int width, int height) {
        WebView webView = dialog.getWebView();
        // JavaScript is enabled for the form page. Setting a plain WebViewClient keeps links
        // loading inside this WebView instead of handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.getCloseIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show(), so the given pixel width and height apply to the window the dialog has
        // just shown.
        dialog.getWindow().setLayout(width, height);
    }
}
