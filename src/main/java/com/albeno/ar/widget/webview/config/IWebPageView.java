/*
 * Callbacks the web clients use to drive the hosting screen. MyWebChromeClient casts its
 * implementation to Activity, so an implementer must be an Activity.
 */
package com.albeno.ar.widget.webview.config;

import android.view.View;

/**
 * 网页界面：WebChromeClient / WebViewClient 通过它控制进度条、网页与全屏视频。
 */
public interface IWebPageView {
    void hindProgressBar();

    void startProgress();

    void showWebView();

    void hindWebView();

    void fullViewAddView(View view);

    void showVideoFullView();

    void hindVideoFullView();

    void progressChanged(int newProgress);

    void addImageClickListener();

    void setTitle(String title);
}
