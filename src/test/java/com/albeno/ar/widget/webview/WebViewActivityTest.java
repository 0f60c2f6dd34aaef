/*
 * Opens the help page from HomeActivity's menu and drives WebViewActivity through ShadowWebView.
 * ShadowWebView records loads but runs no page, so the test calls the WebViewClient,
 * WebChromeClient and JavaScript interface by hand. Each step checks one reaction: the progress
 * bar, the toolbar title, full-screen video in landscape and its undo on back, and a JavaScript
 * callback that leaves DiscoverFragmentNew in HomeActivity after the page closes.
 */
package com.albeno.ar.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.frag.discover.DiscoverFragmentNew;
import com.albeno.ar.widget.webview.config.NewJavascriptInterface;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The help page from the home menu: loads, shows its progress to the end and its own title, plays video full screen, calls the home page back and closes. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Advances main-looper time only, with no real sleep for worker threads.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void helpPageLoadsAndItsLinkOpensDiscover() {
        LocalServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1000);
        home.findViewById(R.id.tv_frag_menu_help).performClick();
        // The intent from the menu click is taken from Robolectric and used to build the page.
        Intent intent = shadowOf(home).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview_detail);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(home.getApp().getApi().getH5StaticUrlForHelp(), shadow.getLastLoadedUrl());

        View bar = page.findViewById(R.id.pb_progress);
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        // Between start and progress, 2 s of looper time pass; at progress 50 the bar is still
        // shown, and at 100 it is hidden.
        idle(2000);
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(page.mPageFinish);
        // After the page finishes, the activity sets mPageFinish and loads a URL that names
        // callBackFromWeb.textClick.
        assertTrue(shadow.getLastLoadedUrl().contains("callBackFromWeb.textClick"));
        TextView title = page.findViewById(R.id.toolbar_title);
        // Until the page reports a title, the toolbar shows the loading string.
        assertEquals(page.getString(R.string.ar_title_loading), title.getText().toString());
        shadow.getWebChromeClient().onReceivedTitle(web, "Help");
        assertEquals("Help", title.getText().toString());

        View video = new View(page);
        // Showing a custom view switches to landscape and hides the WebView. Back then restores
        // portrait, shows the WebView again and hides the container the video was put in.
        shadow.getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.INVISIBLE, web.getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, ((View) video.getParent()).getVisibility());

        ((NewJavascriptInterface) shadow.getJavascriptInterface(WebViewActivity.ALIAS_CALLBACK_FROM_WEB)).textClick("help", "random");
        // After the textClick call on the interface registered under ALIAS_CALLBACK_FROM_WEB,
        // closing the page with the toolbar back button leaves DiscoverFragmentNew in
        // HomeActivity.
        idle(500);
        page.findViewById(R.id.toolbar_back).performClick();
        assertTrue(page.isFinishing());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DiscoverFragmentNew));
    }
}
