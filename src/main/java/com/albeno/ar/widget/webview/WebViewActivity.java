/*
 * Full-screen browser screen that shows one URL in a WebView under a custom toolbar. The caller
 * starts it through a static loadUrl, which passes title, URL and theme key as Intent extras and
 * the listener through a static field. onCreate reads those values, wires the views, configures
 * the WebView and hands the listener to the page client and to a JavaScript bridge registered as
 * "callBackFromWeb". The chrome client reports back through the IWebPageView callbacks to drive
 * the progress bar, fullscreen video and image and link click injection. Lifecycle methods record
 * paired user-log actions, and onDestroy detaches and destroys the WebView.
 */
package com.albeno.ar.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.widget.webview.config.FullscreenHolder;
import com.albeno.ar.widget.webview.config.IWebPageView;
import com.albeno.ar.widget.webview.config.MyWebChromeClient;
import com.albeno.ar.widget.webview.config.MyWebViewClient;
import com.albeno.ar.widget.webview.config.NewJavascriptInterface;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARUserLog;
import com.albeno.yixun.R;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener, IWebPageView {
    private static final String TAG = "WebViewActivity";

    public static final String INTENT_KEY_NAME_TITLE = "intent_key_name_title";
    public static final String INTENT_KEY_NAME_URL = "intent_key_name_url";
    public static final String INTENT_KEY_NAME_LISTENER = "intent_key_name_listener";
    public static final String INTENT_KEY_THEME_MD5 = "intent_key_theme_md5";

    private TextView titleView;
    private TextView closeButton;
    private ImageView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout videoFullView;
    private MyWebChromeClient chromeClient;
    private Toolbar toolbar;

    private String title;
    private String url;
    /**
     * Captured from sListener in readIntent and shared by the page client and the JavaScript
     * bridge; null if loadUrl was given null.
     */
    private OnWebTouchEventListener listener;
    // An Intent rebuilds the listener empty from its parcel, so loadUrl hands it over here
    private static OnWebTouchEventListener sListener;

    private String themeMd5;

    /**
     * Public flags for a two-stage progress animation; mProgress90 turns true once the simulated
     * bar reaches 900, and mPageFinish is read at that moment to decide whether to run on to 1000.
     */
    public boolean mPageFinish;
    public boolean mProgress90;

    public static final String HUANSHI_DOMAIN = "huanshi://";
    public static final String ALIAS_CALLBACK_FROM_WEB = "callBackFromWeb";
    public static final String AMAP_SCHEME = "androidamap://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.title_tool_bar));

        // Order matters: readIntent must run first because initViews shows the title and
        // initWebSettings passes the listener on, and initViews must run before initWebSettings
        // because that method uses progressBar and webView.
        readIntent();
        initViews();
        initWebSettings();

        if(this.url != null) {
            // A plain substring test, so any URL containing "map", such as ".../sitemap", also
            // counts; the same entry is written again in onStart, so a first launch records it
            // twice.
            if(this.url.contains("map")) {
                ISARUserLog.INSTANCE.saveAction("10,0,11,0");
            }
            // 装载 web
            webView.loadUrl(this.url);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Theme logging runs only when a theme key was passed; the four-argument loadUrl never
        // sets one, so those launches skip it.
        if(!TextUtils.isEmpty(themeMd5)) {
            ISARUserLog.INSTANCE.saveAction("9,0,"+themeMd5);
        }
        if(this.url != null && this.url.contains("map")) {
            ISARUserLog.INSTANCE.saveAction("10,0,11,0");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the onStart entry, differing only in the second field, so every visible
        // period of a themed page is bracketed by one start and one stop record.
        if(!TextUtils.isEmpty(themeMd5)) {
            ISARUserLog.INSTANCE.saveAction("9,1,"+themeMd5);
        }
        if(this.url != null && this.url.contains("map")) {
            ISARUserLog.INSTANCE.saveAction("10,0,11,1");
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.webview_detail);
        backButton = (ImageView) findViewById(R.id.toolbar_back);
        closeButton = (TextView) findViewById(R.id.toolbar_close);
        titleView = (TextView) findViewById(R.id.toolbar_title);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        videoFullView = (FrameLayout) findViewById(R.id.video_fullView);

        toolbar = (Toolbar) findViewById(R.id.title_tool_bar);
        // The toolbar becomes the support action bar so that onCreateOptionsMenu inflates into it;
        // the default title is hidden because the centred titleView shows it instead.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayShowTitleEnabled(false);
        }

        setTitle(title);
        // 设置右侧菜单
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.btn_title_more_selector));
        // The navigation icon goes through onBackPressed, which does not pass through onKeyDown,
        // so it closes the screen without stepping back through WebView history.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // "Open" hands the launch URL, not the page currently shown, to
                // SystemUtils.openLink. Returning false leaves the click open to further handling.
                switch (item.getItemId()) {
                    case (R.id.actionbar_open):
                        SystemUtils.openLink(WebViewActivity.this, WebViewActivity.this.url);
                        break;
                    case R.id.actionbar_refresh:
                        webView.reload();
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.too_bar_menu_webview, menu);
        return true;
    }

    private void readIntent() {
        // All three extras may be null when the caller passed null; url null skips loading
        // entirely in onCreate.
        if (null != this.getIntent()) {
            title = getIntent().getStringExtra(INTENT_KEY_NAME_TITLE);
            url = getIntent().getStringExtra(INTENT_KEY_NAME_URL);
            themeMd5 = getIntent().getStringExtra(INTENT_KEY_THEME_MD5);
            // Reads the static value left by the most recent loadUrl; it is not cleared, so it
            // stays set after this screen closes.
            listener = sListener;
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void controlClose() {
        // The close button is only useful when Back would step through history, so it is shown
        // exactly when the WebView has a page to go back to.
        if (webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 WebView 设置
     */
    @SuppressLint("JavascriptInterface")
    private void initWebSettings() {
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSetting = webView.getSettings();
        webSetting.setLoadWithOverviewMode(false);
        webSetting.setSaveFormData(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAppCacheEnabled(true);

        // Connectivity is checked only once here; if the network drops or returns later, the cache
        // mode chosen now stays.
        if (ISARNetUtil.isNetworkConnected(this)) {
            webSetting.setCacheMode(webSetting.LOAD_DEFAULT);  //根据cache-control决定是否从网络上取数据。
        } else {
            webSetting.setCacheMode(webSetting.LOAD_CACHE_ONLY); // 没网，则只读取缓存,
        }

        webSetting.setUseWideViewPort(true);
        // With a wide viewport and an initial scale of 1 percent, the WebView falls back to its
        // smallest fitting scale, so wide pages open zoomed out to fit the screen.
        webView.setInitialScale(1);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBlockNetworkImage(false);

        webSetting.setDomStorageEnabled(true); // 开启 DOM storage API 功能

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Mixed-content mode exists only from API 21; on older devices the WebView default
        // applies.
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Fixing text zoom at 100 percent keeps page fonts from following the system font-size
        // setting.
        webSetting.setTextZoom(100);

        chromeClient = new MyWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        // The listener must already be read here; both the page client and the bridge receive the
        // field's current value, not a live link to sListener.
        webView.setWebViewClient(new MyWebViewClient(this, listener));

        // This name must match the "window.callBackFromWeb" object used by the scripts in
        // addImageClickListener, or clicks in the page reach nothing.
        webView.addJavascriptInterface(new NewJavascriptInterface(this, listener), "callBackFromWeb");
    }

    @Override
    public void hindProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void startProgress() {
        startProgress90();
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void fullViewAddView(View view) {
        // Replaces the videoFullView field with a new holder attached to the window's decor view,
        // so the layout's own container is no longer referenced and later show, hide and onDestroy
        // act on this holder.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        videoFullView = new FullscreenHolder(this);
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    @Override
    public void progressChanged(int newProgress) {
        // WebView progress runs 0 to 100 and the bar 0 to 1000, so each unit is multiplied by 10.
        // The loop body runs at most once because of the break: with newProgress 95 it sets 950,
        // with 100 it sets 1000 and hides the bar; values of 90 or less are ignored, as is
        // everything before the simulated run reaches 900.
        if (mProgress90) {
            while ((newProgress * 10) > 900) {
                Log.d(TAG, " progressChanged progress : " + (newProgress * 10));
                progressBar.setProgress(newProgress * 10);
                if (newProgress * 10 == 1000) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public void addImageClickListener() {
        //这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<objs.length;i++){" +
                "objs[i].onclick=function(){" +
                "window.callBackFromWeb.imageClick(this.getAttribute(\"src\"),this.getAttribute(\"has_link\"));" +
                "}" +
                "}" +
                "})()");

        //这段js函数的功能就是遍历a标签，添加点击事件，点击时把 type 和 item_pk 传给本地接口
        webView.loadUrl("javascript:(function(){var objs =document.getElementsByTagName(\"a\");for(var i=0;i<objs.length;i++){objs[i].onclick=function(){window.callBackFromWeb.textClick(this.getAttribute(\"type\"),this.getAttribute(\"item_pk\"));}}})()");
    }

    //进度条
    public void startProgress90() {
        // Posts 900 runnables at once, the step with progress p delayed p times 2 ms, so the bar
        // climbs from 1 to 900 over about 1.8 seconds regardless of real loading.
        for (int i = 0; i < 900; i++) {
            final int progress = i + 1;
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, " startProgress90 progress : " + progress);
                    progressBar.setProgress(progress);
                    // Only the last step flips mProgress90; if mPageFinish is not yet true, the
                    // run stops at 900 and later real progress above 90 moves the bar through
                    // progressChanged.
                    if (progress == 900) {
                        mProgress90 = true;
                        if (mPageFinish) {
                            startProgress90to100();
                        }
                    }
                }
            }, progress * 2);
        }
    }

    public void startProgress90to100() {
        // Posts steps for progress 901 through 1001 at p times 2 ms, measured from this call, so
        // the remaining climb ends about 2 seconds later.
        for (int i = 900; i <= 1000; i++) {
            final int progress = i + 1;
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, " startProgress90to100 progress : " + progress);
                    progressBar.setProgress(progress);
                    // The bar is hidden at 1000; the final 1001 step still runs on a hidden bar.
                    if (progress == 1000) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, progress * 2);
        }
    }

    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    public void hideCustomView() {
        // Leaves fullscreen video through the chrome client and then forces portrait, which
        // fullscreen playback may have changed.
        chromeClient.onHideCustomView(); //通知WebChromeClient隐藏自定义视图
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//恢复竖屏显示
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // File-chooser results come back here; the request code selects between the two
        // chrome-client upload paths for older and Android 5 and later devices.
        if (requestCode == MyWebChromeClient.FILECHOOSER_RESULTCODE) {
            chromeClient.mUploadMessage(data, resultCode);
        } else if (requestCode == MyWebChromeClient.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            chromeClient.mUploadMessageForAndroid5(data, resultCode);
        }
    }

    /**
     * 返回键的强制监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: first leave fullscreen video, then step back in
        // WebView history, and only when neither applies close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.chromeClient.inCustomView()) {
                hideCustomView();
                return true;
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    // 设置空白页
                    webView.loadUrl("about:blank");
                    // Returns false in this path, so the key event also continues to the default
                    // handling.
                    finish();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        //设置为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.url != null) {
            if (this.url.contains("map")) {
                ISARUserLog.INSTANCE.saveAction("10,0,11,1");
            } else {
                ISARUserLog.INSTANCE.saveAction("10,0,11,1");
            }
        }
        // Runs before the null check on webView, so it relies on videoFullView having been set in
        // initViews or fullViewAddView.
        videoFullView.removeAllViews();
        if (null != webView) {
            // The WebView is detached from its parent and stripped of children, page and clients
            // before destroy, and the field is nulled so no later callback touches a destroyed
            // view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 启动界面
     *
     * @param context  上下文
     * @param themeMd5 表示当前是在某一个主题下的介绍的 url
     * @param url      链接地址
     * @param title    页面标题
     */
    public static void loadUrl(Context context, String themeMd5, String url, String title, OnWebTouchEventListener listener) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_KEY_THEME_MD5, themeMd5);
        intent.putExtra(INTENT_KEY_NAME_TITLE, title);
        intent.putExtra(INTENT_KEY_NAME_URL, url);
        // The listener is stored statically because a parcelled copy would arrive without its
        // behaviour; a second call before the first screen reads it replaces it.
        sListener = listener;
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument form without a theme key, so themeMd5 stays null and theme logging
     * is skipped.
     */
    public static void loadUrl(Context context, String url, String title, OnWebTouchEventListener listener) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_KEY_NAME_TITLE, title);
        intent.putExtra(INTENT_KEY_NAME_URL, url);
        sListener = listener;
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back: {
                // Mirrors the Back key order in onKeyDown, but also logs a history-back action and
                // always consumes the click.
                if (this.chromeClient.inCustomView()) {
                    hideCustomView();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();

                        ISARUserLog.INSTANCE.saveAction("10,0,9,1");
                    } else {
                        // 设置空白页
                        webView.loadUrl("about:blank");
                        finish();
                    }
                }
                break;
            }
            case R.id.toolbar_close:
                // The close button skips WebView history and goes straight to the activity's own
                // back handling.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
