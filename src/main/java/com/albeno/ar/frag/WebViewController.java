/*
 * Wraps one WebView so the back key can step through its web history before leaving the page. A
 * back handler calls webGoBack and handles back itself when it returns false; clearHistory drops
 * the history.
 */
package com.albeno.ar.frag;

import android.webkit.WebView;

/**
 * Back-key handling for a page's embedded web view: steps back through its history, or clears it
 * when the view is closed.
 */
public class WebViewController {

    private final WebView webView;

    public WebViewController(WebView webView) {
        this.webView = webView;
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean webGoBack() {
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }
}
