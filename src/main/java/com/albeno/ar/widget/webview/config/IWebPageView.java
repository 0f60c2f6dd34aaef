package com.albeno.ar.widget.webview.config;

import android.view.View;

/**
 * What the web view's clients drive on the screen that holds it: progress, the page, full-screen video.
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
}
