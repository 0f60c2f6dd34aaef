/*
 * Runs the home screen: a weather header filled from location callbacks, an image banner loaded
 * from the server, a camera button, and a pop-up menu that opens over a blurred snapshot with
 * staggered animations. The weather fetch and the banner list request run on ISARThreadPool. They
 * report back through uiHandler messages, so the pool threads never touch views. onResume and
 * onHiddenChanged(false) both lead to onShow, which requests location and banner data; onPause and
 * onHiddenChanged(true) lead to onHide, which stops the weather animation and collapses the menu.
 * onCreateView must run first, because it binds every view and builds every menu AnimatorSet that
 * the click and lifecycle paths later start or cancel.
 */
package com.albeno.ar.frag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallatia.yixun.weather.WeatherLocationListener;
import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.CondInfo;
import zallatia.yixun.weather.model.ForecastInfo;
import zallatia.yixun.weather.model.Weather;

import com.bumptech.glide.Glide;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.activity.account.sign_in.SignInActivity;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.Empty;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.Netback;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.WeatherImageUtil;
import com.albeno.ar.widget.NSGifView;
import com.albeno.ar.widget.WaveView;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.model.ISARTipImageInfo;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;
import com.youth.banner.transformer.ZoomOutSlideTransformer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * TipFragment--首页FM
 */

public class TipFragment extends BaseFragment implements View.OnClickListener, WeatherLocationListener {

    /**
     * Fully qualified class name, used as the log tag by getImagesFromServer and bindBanner.
     */
    public static final String TAG = TipFragment.class.getName();

    private ImageView cameraClickIv;        // 扫描按钮
    private TextView cameraTextTv;          // 扫描按钮的文字

    private ImageView menuIv;               // 点击弹出menu
    private ImageView messageIv;            // 点击登录或退出登录
    public TextView mTipBottomUnreadMsgTv;        // 未读消息数量
    private RelativeLayout menuLayout;      // menu布局

    private TextView discoverTv;            // 发现AR内容
    private TextView importPicTv;           // 外部导入图片扫描
    private TextView setTv;                 // 跳转到setfragment
    private TextView helpTv;                // 加载帮助文档

    private ImageButton menuButton;         // menu上的按钮，用来把menu收起

    private int tipAnimationShowTime = 1000; // Tip动画执行时间
    /**
     * Set when the menu icon is clicked, from a shrunken, blurred snapshot of the icon's parent;
     * the menu button's show listener turns it into menuLayout's background. It keeps its previous
     * value when the snapshot is null or blurring runs out of memory.
     */
    private Bitmap blurBitmap;              // 缓存高斯模糊后的bitmap
    /**
     * Becomes true on the main thread when MSG_BIND_BANNER is handled. From then on
     * getImagesFromServer returns at once, so later onShow calls make no further banner requests
     * for this fragment instance.
     */
    private boolean bannerBound = false;    // 是否已经绑定过banner数据

    /**
     * Written only by setButtonEnable and read by onShow, which enables or disables the menu,
     * message and camera buttons from it each time the fragment is shown.
     */
    private boolean buttonsDisabled = false;   // button禁用时不能点击

    private Banner banner;
    /**
     * Shared between threads: the pool task in getImagesFromServer clears and fills it, then
     * bindBanner and the banner click listener read it on the main thread, indexing it by the
     * clicked page position.
     */
    private List<ISARTipImageInfo> tipImages;

    private RelativeLayout weatherLayout;
    private LinearLayout weatherContentLayout;
    private TextView cityNameTv;    // 显示城市名称
    private TextView temperatureTv; // 显示温度
    private TextView weatherTextTv; // 显示天气描述
    private ImageView weatherIconIv;    // 显示天气图标
    private TextView errorTv;
    private TextView toastTv;

    /**
     * These public codes share the 2001–2018 range with the private handler codes below, so every
     * code defined here must keep a distinct value or handleMessage would route it to the wrong
     * case.
     */
    public static final int MSG_SCAN_FAILED_TIP = 2002; // 识别失败的提示
    public static final int MSG_NETWORK_FAILED_TIP = 2003; // 网络异常的提示
    public static final int MSG_SCAN_OUT_AREA = 2004; // 识别区域出错的提示
    public static final int MSG_NO_CONTENT_FAILED_TIP = 2005; // 暂无内容的提示
    public static final int MSG_NEED_PUBLISH_FAILED_TIP = 2006; // 未发布的提示

    public static final int MSG_SET_RECYCLER_ITEM_DEFAULT_OFFSET = 2018;
    public static final int MSG_SCAN_FAILED_UNITY_DOWNLOAD_ERROR = 2017;
    public static final int MSG_SCAN_FAILED_TIMEOUT = 2016;

    /**
     * Queued by onCreateView and onShow. Handling it resumes the player in HomeActivity and takes
     * the window out of full-screen mode.
     */
    private static final int MSG_RESUME_UNITY_PLAYER = 2001;
    /**
     * 定位异常
     */
    private static final int MSG_SHOW_WEATHER = 2007;
    /**
     * Weather stage codes: onCityEnsure sends LOCATION_ERROR for a null city and REFRESHING before
     * the fetch, and its pool task sends GOT_WEATHER, GOT_WEATHER_ERROR or
     * GOT_WEATHER_CONNECT_FAILUER depending on the result.
     */
    private static final int MSG_LOCATION_ERROR = 2008;
    private static final int MSG_REFRESHING_WEATHER = 2009;
    private static final int MSG_GOT_WEATHER = 2010;
    private static final int MSG_GOT_WEATHER_ERROR = 2011;
    private static final int MSG_GOT_WEATHER_CONNECT_FAILUER = 2012;
    private static final int MSG_BIND_BANNER = 2013;
    private static final int MSG_DISMISS_REFRESHING_TOAST = 2014;
    private static final int MSG_SET_NO_SCREEN_SLEEP = 2015;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. The pool tasks send to it, and every view update they cause runs in
     * handleMessage on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can be handled after the fragment has detached, for example when a pool
            // task finishes late; with no activity, each message is dropped before any view or
            // resource is touched.
            if (getActivity() == null) return;
            switch (msg.what) {
                // FLAG_FULLSCREEN is cleared and FLAG_FORCE_NOT_FULLSCREEN is added, so the status
                // bar shows while this screen is up; onHide clears the second flag again.
                case MSG_RESUME_UNITY_PLAYER: {
                    ((HomeActivity) getActivity()).resumeUnitPlayer();
                    if (getActivity().getWindow() != null) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                    break;
                }
                // Sent by onCityEnsure when a city arrived but the weather manager reports a
                // failed location state; only a short toast is shown and the fetch still goes on.
                case MSG_SHOW_WEATHER: {
                    ISARTipsUtil.makeToast(TipFragment.this.getActivity(), TipFragment.this.getString(R.string.weather_error_tip), Toast.LENGTH_SHORT);
                    break;
                }
                // showLocationError switches the header to its error layout and sets the locating
                // text, which the next line overwrites, so the text finally shown is
                // weather_error_position.
                case MSG_LOCATION_ERROR: {
                    showLocationError();
                    errorTv.setText(TipFragment.this.getText(com.albeno.yixun.R.string.weather_error_position));
                    break;
                }
                case MSG_REFRESHING_WEATHER: {
                    errorTv.setText(TipFragment.this.getText(com.albeno.yixun.R.string.weather_refreshing));
                    break;
                }
                // The Weather in msg.obj is never null, because the pool task in onCityEnsure
                // sends this code only when getWeather returned a value.
                case MSG_GOT_WEATHER: {
                    Weather weather = (Weather) msg.obj;
                    showWeather(weather);
                    break;
                }
                case MSG_GOT_WEATHER_ERROR: {
                    errorTv.setText(TipFragment.this.getString(R.string.weather_error_weather));
                    break;
                }
                case MSG_GOT_WEATHER_CONNECT_FAILUER: {
                    errorTv.setText(TipFragment.this.getString(R.string.connect_failuer_toast));
                    break;
                }
                // The flag is set before binding, so a getImagesFromServer call from any later
                // onShow returns early instead of fetching the list again.
                case MSG_BIND_BANNER: {
                    bannerBound = true;
                    bindBanner();
                    break;
                }
                // Posted 6000 ms after showWeather shows the refresh hint. Storing the flag stops
                // showWeather from showing the hint again, the same flag a tap on the weather
                // header stores.
                case MSG_DISMISS_REFRESHING_TOAST: {
                    toastTv.setVisibility(View.GONE);
                    getApp().getSp().edit().putBoolean("weather_tip_fragment_toast", true).apply();
                    break;
                }
                // Only adds FLAG_FORCE_NOT_FULLSCREEN; unlike the resume case, it leaves
                // FLAG_FULLSCREEN as it is.
                case MSG_SET_NO_SCREEN_SLEEP: {
                    if (getActivity().getWindow() != null) {
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Four stacked wave layers. setWeatherType gives each its own shift animator with a different
     * speed and direction, and setWaveColors recolours wave2 to wave4 while wave1 keeps its
     * colour.
     */
    private WaveView wave1;
    private WaveView wave2;
    private WaveView wave3;
    private WaveView wave4;
    /**
     * 波浪动画播放器
     */
    private AnimatorSet tipAnimatorSet;
    /**
     * Animated background behind the weather header; setWeatherType sets its image from the
     * weather type, then shows and starts it or hides it.
     */
    private NSGifView weatherGifView;
    /**
     * 首页波浪动画是否正在进行
     */
    private boolean tipAnimating;

    /**
     * 显示城市天气
     */
    private void showWeather(Weather weather) {
        // Reached through the handler, possibly after the view is gone or while the fragment is
        // hidden. cityNameTv is null before onCreateView and isVisible is false while hidden, so
        // the update is dropped; the next onShow requests location and weather again.
        if (cityNameTv == null) return;
        if (!isVisible()) return;
        String areaName = weather.getCity().getArea();
        String cityName;
        try {
            // The area name is URL-decoded as UTF-8, so "a%20b" or "a+b" both become "a b". UTF-8
            // is always supported, so the catch branch only falls back to showing the raw text.
            cityName = URLDecoder.decode(areaName, "UTF-8");
            cityNameTv.setText(cityName);
        } catch (UnsupportedEncodingException e) {
            cityNameTv.setText(areaName);
        }
        ForecastInfo forecast = weather.getNow();
        CondInfo cond = forecast.getCond();
        // The temperature value is concatenated with the Celsius sign, so 23 is shown as "23℃".
        temperatureTv.setText(forecast.getTemperature() + "℃");
        weatherTextTv.setText(cond.getText());
        weatherIconIv.setImageResource(WeatherImageUtil.getImageId(cond.getIconCode()));
        weatherContentLayout.setVisibility(View.VISIBLE);
        weatherIconIv.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.GONE);
        // onCityEnsure records whether the last location failed.
        if (getApp().getSp().getBoolean("location_error",false)){
            // 上一次定位失败
            ISARTipsUtil.showShortToast(mContext,com.albeno.yixun.R.string.weather_error_tip);
        }
        // setWeatherType builds a new tipAnimatorSet, so it must run before startWaveAnimation,
        // which starts that set and would fail on a null set.
        WeatherImageUtil.HomeWeatherType homeWeatherType = WeatherImageUtil.getAnimationType(cond.getAnimationCode());
        setWeatherType(homeWeatherType);
        // The set is started only while tipAnimating is false; stopWeatherAnimation resets the
        // flag on hide, so after a hide and show the waves start again.
        startWaveAnimation();
        //定位成功，显示刷新提示
        if (!getApp().getSp().getBoolean("weather_tip_fragment_toast", false)) {
            // The hint shows on each successful weather display until the flag is stored, either
            // by the delayed dismiss message or by a tap on the weather header.
            toastTv.setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_REFRESHING_TOAST, 6000);
        }
    }


    /**
     * 显示定位失败
     */
    private void showLocationError() {
        // weatherLayout is null until bindWeatherViews runs in onCreateView, so an error reported
        // earlier changes nothing.
        if (weatherLayout == null) return;
        weatherIconIv.setVisibility(View.GONE);
        weatherContentLayout.setVisibility(View.GONE);
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(getResources().getString(com.albeno.yixun.R.string.weather_error_locating));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Any pending resume message is removed before a new one is queued, so at most one is
        // waiting. It runs after onCreateView returns, once the handler's looper reaches it.
        uiHandler.removeMessages(MSG_RESUME_UNITY_PLAYER);
        Message message = uiHandler.obtainMessage(MSG_RESUME_UNITY_PLAYER);
        uiHandler.sendMessage(message);

        // Inflated with a null parent, so the container does not supply layout params for the XML
        // root and the view is not attached here.
        View view = inflater.inflate(com.albeno.yixun.R.layout.frag_home_tip, null);
        ScreenUtils.setTranslucentStatus(getActivity(), view.findViewById(R.id.rl_frag_tip_weather));
        // Order matters: initViews binds every view the three animator builders target, so they
        // must come after it. onClick, onShow and onHide start or cancel the sets these builders
        // create.
        initViews(view);
        initScaleAnimators();
        initHideAnimators();
        initShowAnimators();
        ((HomeActivity) getActivity()).updateUnreadLabel();
        return view;
    }

    /**
     * Every menu item has its own set so each can start with its own delay. Show sets start after
     * 0, 50, 100, 150 and 200 ms (button, help, settings, import, discover), and hide sets use the
     * same delays in reverse item order.
     */
    private AnimatorSet showMenuButtonSet;
    private AnimatorSet showHelpSet;
    private AnimatorSet showImportSet;
    private AnimatorSet showSetSet;
    private AnimatorSet showDiscoverSet;

    private AnimatorSet hideMenuButtonSet;
    private AnimatorSet hideHelpSet;
    private AnimatorSet hideImportSet;
    private AnimatorSet hideSetSet;
    private AnimatorSet hideDiscoverSet;

    /**
     * Each scale set shrinks one item to 0.7 and grows it back, 100 ms per step; the grow
     * animator's end listener runs that item's action and resets the menu.
     */
    private AnimatorSet scaleHelpSet;
    private AnimatorSet scaleImportSet;
    private AnimatorSet scaleSetSet;
    private AnimatorSet scaleDiscoverSet;

    /**
     * init views
     */
    private void initViews(View view) {

        // Every view comes from the inflated layout. A missing id would leave a null field, and
        // the listener calls below would then throw a NullPointerException.
        cameraClickIv = (ImageView) view.findViewById(com.albeno.yixun.R.id.iv_frag_tip_camera_click);
        cameraTextTv = (TextView) view.findViewById(com.albeno.yixun.R.id.tv_frag_tip_camera_txt);

        menuIv = (ImageView) view.findViewById(com.albeno.yixun.R.id.iv_frag_tip_menu);
        messageIv = (ImageView) view.findViewById(com.albeno.yixun.R.id.iv_frag_tip_message);
        mTipBottomUnreadMsgTv = (TextView) view.findViewById(com.albeno.yixun.R.id.tv_frag_tip_unreadmsg);
        menuLayout = (RelativeLayout) view.findViewById(com.albeno.yixun.R.id.inc_frag_tip_menu);
        menuButton = (ImageButton) view.findViewById(com.albeno.yixun.R.id.ib_frag_menu_menu);

        discoverTv = (TextView) view.findViewById(com.albeno.yixun.R.id.tv_frag_menu_discover);
        importPicTv = (TextView) view.findViewById(com.albeno.yixun.R.id.tv_frag_menu_import_pic);
        setTv = (TextView) view.findViewById(com.albeno.yixun.R.id.tv_frag_menu_set);
        helpTv = (TextView) view.findViewById(com.albeno.yixun.R.id.tv_frag_menu_help);

        banner = (Banner) view.findViewById(com.albeno.yixun.R.id.banner);
        // A new empty list is made each time the view is built; getImagesFromServer fills this
        // instance and bindBanner hands the same instance to the banner.
        tipImages = new ArrayList<ISARTipImageInfo>();

        // The fragment is the one click listener for all these views; onClick dispatches on the
        // view id.
        menuIv.setOnClickListener(this);
        messageIv.setOnClickListener(this);
        cameraClickIv.setOnClickListener(this);

        menuButton.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        discoverTv.setOnClickListener(this);
        importPicTv.setOnClickListener(this);
        setTv.setOnClickListener(this);
        helpTv.setOnClickListener(this);

        // 按钮点击之后的效果处理
        BtnUtil.setClickZoomEffect(messageIv);
        BtnUtil.setClickZoomEffect(menuButton);
        BtnUtil.setClickZoomEffect(menuIv);

        // The camera icon and its label each run an XML animation, started once here when the view
        // is built.
        Animation animPic = AnimationUtils.loadAnimation(getActivity(), com.albeno.yixun.R.anim.anima_home_camera_circle);
        cameraClickIv.startAnimation(animPic);

        Animation animTxt = AnimationUtils.loadAnimation(getActivity(), com.albeno.yixun.R.anim.anima_home_camera_text);
        cameraTextTv.startAnimation(animTxt);
        //findViews
        bindWeatherViews(view);
        //findWaveViews
        bindWaveViews(view);

    }

    /**
     * Both the header and its error text are clickable. onClick sends both to doWeatherMode, and a
     * tap on the header also hides the refresh hint for good.
     */
    private void bindWeatherViews(View view) {
        weatherLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_tip_weather);
        weatherContentLayout = (LinearLayout) view.findViewById(R.id.ll_frag_tip_weather_content);
        cityNameTv = (TextView) view.findViewById(R.id.tv_frag_tip_city_name);
        temperatureTv = (TextView) view.findViewById(R.id.tv_frag_tip_weather_tmp);
        weatherTextTv = (TextView) view.findViewById(R.id.tv_frag_tip_weather_txt);
        weatherIconIv = (ImageView) view.findViewById(R.id.iv_frag_tip_weather_icon);
        errorTv = (TextView) view.findViewById(R.id.tv_frag_tip_error);
        toastTv = (TextView) view.findViewById(R.id.tv_frag_tip_toast);
        weatherLayout.setOnClickListener(this);
        errorTv.setOnClickListener(this);
    }

    private void bindWaveViews(View view) {
        wave1 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_1);
        wave2 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_2);
        wave3 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_3);
        wave4 = (WaveView) view.findViewById(R.id.tv_frag_tip_weather_wave_4);
        weatherGifView = (NSGifView) view.findViewById(com.albeno.yixun.R.id.gif_frag_tip_weather_bg);
    }

    /**
     * SUNNY, RAIN and SNOW show and start the gif. CLOUDY hides it and is the only type that uses
     * the cloudy wave colours. EMPTY hides it but keeps the normal colours. Any other value leaves
     * the gif's visibility as it was.
     */
    private void setWeatherType(WeatherImageUtil.HomeWeatherType weatherType) {
        weatherGifView.setImagePath(weatherType);
        switch (weatherType) {
            case SUNNY: {
                setWaveColors(true);
                weatherGifView.setVisibility(View.VISIBLE);
                weatherGifView.startAnimation();
                break;
            }
            case CLOUDY : {
                setWaveColors(false);
                weatherGifView.setVisibility(View.GONE);
                break;
            }
            case RAIN: {
                setWaveColors(true);
                weatherGifView.setVisibility(View.VISIBLE);
                weatherGifView.startAnimation();
                break;
            }
            case SNOW: {
                setWaveColors(true);
                weatherGifView.setVisibility(View.VISIBLE);
                weatherGifView.startAnimation();
                break;
            }
            case EMPTY: {
                setWaveColors(true);
                weatherGifView.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
        // Each call builds a new set of four wave animators lasting 5000, 4000, 3500 and 3000 ms,
        // alternating direction so neighbouring layers drift against each other. The set is only
        // built here; startWaveAnimation starts it.
        List<Animator> list = new ArrayList<>();
        list.add(createWaveAnimator(wave1, 5000, true));
        list.add(createWaveAnimator(wave2, 4000, false));
        list.add(createWaveAnimator(wave3, 3500, true));
        list.add(createWaveAnimator(wave4, 3000, false));
        tipAnimatorSet = new AnimatorSet();
        tipAnimatorSet.playTogether(list);
    }

    /**
     * true selects the normal wave colours, false the cloudy ones; only wave2, wave3 and wave4 are
     * recoloured.
     */
    private void setWaveColors(boolean isWeatherGif) {
        if (isWeatherGif){
            wave2.setWaveColor(getResources().getColor(R.color.color_tip_weather_wave2));
            wave3.setWaveColor(getResources().getColor(R.color.color_tip_weather_wave3));
            wave4.setWaveColor(getResources().getColor(R.color.color_tip_weather_wave4));
        }else {
            wave2.setWaveColor(getResources().getColor(R.color.color_tip_weather_cloudy_wave2));
            wave3.setWaveColor(getResources().getColor(R.color.color_tip_weather_cloudy_wave3));
            wave4.setWaveColor(getResources().getColor(R.color.color_tip_weather_cloudy_wave4));
        }
    }

    /**
     * ObjectAnimator sets "waveShiftRatio" by reflection, so WaveView must have a
     * setWaveShiftRatio(float) method. Forward runs 0 to 1 and backward 1 to 0. For a 5000 ms
     * forward wave, the linear interpolator raises the ratio by 0.2 each second, and the infinite
     * repeat jumps it back to 0.
     */
    private ObjectAnimator createWaveAnimator(WaveView waveView, int duration, boolean isForward) {
        ObjectAnimator waveAnimator;
        if (isForward) {
            waveAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        } else {
            waveAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 1f, 0f);
        }
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setDuration(duration);
        waveAnimator.setInterpolator(new LinearInterpolator());
        return waveAnimator;
    }

    /**
     * Does nothing once detached. Passing webTouchListener lets controls inside the help page
     * start a scan or discover mode through onWebAction.
     */
    private void openHelpPage() {
        if (getActivity() == null) return;
        WebViewActivity.loadUrl(getActivity(),
                getApp().getApi().getH5StaticUrlForHelp(),
                getResources().getString(R.string.ar_title_loading), webTouchListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(final View view) {
        // Rapid repeat clicks are dropped by BtnUtil. Clicks after detach are also dropped,
        // because every branch casts getActivity() to HomeActivity.
        if (BtnUtil.isClickInvalid()) return;
        if (getActivity() == null) return;
        switch (view.getId()) {
            // The close button and a tap on the menu background both collapse the menu with the
            // hide animations.
            case com.albeno.yixun.R.id.ib_frag_menu_menu:
            case com.albeno.yixun.R.id.inc_frag_tip_menu:
                hideMenuLayout();
                break;
            case com.albeno.yixun.R.id.rl_frag_tip_weather:
                // Off Wi-Fi, showConnectionDialog decides. When it returns true, the action waits
                // for onConnectionContinue, so that callback must repeat the same steps as the
                // direct path below. When it returns false, the direct path runs at once. The
                // branches below use the same pattern.
                if (!(ISARNetUtil.isWifiConnected(mContext))) {
                    if (((HomeActivity) getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
                        @Override
                        public void onConnectionContinue() {
                            toastTv.setVisibility(View.GONE);
                            getApp().getSp().edit().putBoolean("weather_tip_fragment_toast",true).apply();
                            ((HomeActivity) getActivity()).doWeatherMode();
                        }
                    })){
                        return;
                    }

                }
                // Opening weather mode from the header hides the refresh hint and stores the same
                // flag that MSG_DISMISS_REFRESHING_TOAST stores.
                toastTv.setVisibility(View.GONE);
                getApp().getSp().edit().putBoolean("weather_tip_fragment_toast",true).apply();
                ((HomeActivity) getActivity()).doWeatherMode();
                break;
            case com.albeno.yixun.R.id.tv_frag_tip_error:
                if (!(ISARNetUtil.isWifiConnected(mContext))) {
                    if (((HomeActivity) getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
                        @Override
                        public void onConnectionContinue() {
                            ((HomeActivity) getActivity()).doWeatherMode();
                        }
                    })){
                        return;
                    }

                }
                ((HomeActivity) getActivity()).doWeatherMode();
                break;
            case com.albeno.yixun.R.id.iv_frag_tip_camera_click:
                if (!(ISARNetUtil.isWifiConnected(mContext))) {
                    if (((HomeActivity) getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
                        @Override
                        public void onConnectionContinue() {
                            cameraClickIv.setEnabled(false);
                            ((HomeActivity) getActivity()).doScanMode();
                        }
                    })) {
                        return;
                    }

                }
                // The camera button is disabled before scan mode starts, so a second tap cannot
                // start it again; onShow enables it again unless buttonsDisabled is set.
                cameraClickIv.setEnabled(false);
                ((HomeActivity) getActivity()).doScanMode();
                break;
            case com.albeno.yixun.R.id.iv_frag_tip_message:
                handleAccountClick();
                break;
            case com.albeno.yixun.R.id.iv_frag_tip_menu:
                // Builds the menu's blurred background. The icon's parent is drawn into its
                // drawing cache, the icon's area is painted white, and the bitmap is shrunk 50
                // times per side and blurred. The parent must be a RelativeLayout, or this cast
                // throws.
                RelativeLayout content = (RelativeLayout) view.getParent();
                content.buildDrawingCache();
                Bitmap bitmap = content.getDrawingCache();
                // getDrawingCache can return null; the menu still opens then, with whatever
                // blurBitmap already held.
                if (bitmap != null) {
                    Canvas cv = new Canvas(bitmap);//构造一个画布
                    Paint p = new Paint();
                    p.setColor(Color.WHITE);
                    // getLeft, getTop, getRight and getBottom are relative to the parent, the same
                    // coordinates as the parent's snapshot, so the white rectangle covers the icon
                    // exactly.
                    Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    cv.drawRect(rect, p);//画一个矩形

                    // Integer division: a 1080×1920 snapshot becomes 21×38. The false argument
                    // turns off filtering, which is fine because the blur follows.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 50, bitmap.getHeight() / 50, false);
                    try {
                        // Radius 8 applies to the tiny bitmap. Scaled back up as the background,
                        // the blur covers a much wider area of the screen.
                        blurBitmap = ImageUtil.doBlur(bitmap, 8, true);// 高斯模糊
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        e.printStackTrace();
                    }
                }
                showMenuLayout();
                // The drawing cache is freed after the menu has started opening; the blur works on
                // the scaled copy, not on the cache.
                content.destroyDrawingCache();

                break;
            case R.id.tv_frag_menu_discover:
                // Discover pauses the HomeActivity player before switching mode, on the dialog's
                // continue path and on the direct path alike, and then collapses the menu.
                if (!(ISARNetUtil.isWifiConnected(mContext))) {
                    if (((HomeActivity) getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
                        @Override
                        public void onConnectionContinue() {
                            ((HomeActivity) getActivity()).pauseUnityPlayer();
                            ((HomeActivity) getActivity()).doDiscoverMode();
                            hideMenuLayout();
                        }
                    })) {
                        return;
                    }

                }
                ((HomeActivity) getActivity()).pauseUnityPlayer();
                ((HomeActivity) getActivity()).doDiscoverMode();
                hideMenuLayout();
                break;
            case R.id.tv_frag_menu_import_pic:
                if (!(ISARNetUtil.isWifiConnected(mContext))) {
                    if (((HomeActivity) getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
                        @Override
                        public void onConnectionContinue() {
                            ((HomeActivity) getActivity()).doScanAlbum();
                            hideMenuLayout();
                        }
                    })) {
                        return;
                    }

                }
                ((HomeActivity) getActivity()).doScanAlbum();
                hideMenuLayout();
                break;
            // Settings is the only menu item that runs without the Wi-Fi check.
            case R.id.tv_frag_menu_set:
                ((HomeActivity) getActivity()).doSetMode();
                hideMenuLayout();
                break;
            case R.id.tv_frag_menu_help: {
                if (!(ISARNetUtil.isWifiConnected(mContext))) {
                    if (((HomeActivity) getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
                        @Override
                        public void onConnectionContinue() {
                            openHelpPage();
                            hideMenuLayout();
                        }
                    })) {
                        return;
                    }
                }
                openHelpPage();
                hideMenuLayout();
            }
            break;
            default:
                break;
        }
    }

    /**
     * No stored access info means no one is signed in, so the sign-in screen opens. Otherwise a
     * dialog asks to confirm sign-out before any request is made.
     */
    private void handleAccountClick() {
        if (AccountDataSource.getInstance(getActivity().getApplication())
                        .getAccessInfo() == null) {
            startActivity(new Intent(getActivity(), SignInActivity.class));
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("退出登录状态？")
                    .setPositiveButton(
                            "退出",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //先带着登录信息向服务器请求退出，结束后再清除本地用户信息
                                    AccountDataSource.getInstance(getActivity().getApplication())
                                            .signOut(
                                                    new Netback() {
                                                        @Override
                                                        public void success(Object entity) {
                                                            // The success entity is cast to Empty before the
                                                            // toast is shown; an entity of any other type would
                                                            // throw ClassCastException here.
                                                            onSignOutSuccess((Empty) entity);
                                                        }

                                                        public void onSignOutSuccess(
                                                                Empty entity) {
                                                            super.success(entity);

                                                            Toast.makeText(
                                                                            getActivity(),
                                                                            "您已退出登录状态",
                                                                            Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }

                                                        @Override
                                                        public void error(String error) {
                                                            super.error(error);
                                                        }

                                                        @Override
                                                        public void end() {
                                                            AccountDataSource.getInstance(getActivity().getApplication())
                                                                    .clearInfo();
                                                        }
                                                    });
                                }
                            })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }

    /**
     * Closes the menu at once, without animation: it clears the shown flag, hides the layout and
     * sets menuButton's rotation back to 0, the start value of its show animation.
     */
    public void hideTipMenu2() {
        mIsShowMenuView = false;
        menuLayout.setVisibility(View.GONE);
        menuButton.setRotation(0);
    }

    @Override
    public String getFragmentTagName() {
        return "tag_tipfragment";
    }

    /**
     * 天气动画停止
     */
    private void stopWeatherAnimation() {
        // The set is cancelled only while it runs; resetting tipAnimating lets the next
        // startWaveAnimation start the waves again.
        if (tipAnimatorSet != null && tipAnimatorSet.isRunning()) {
            tipAnimatorSet.cancel();
            tipAnimating = false;
        }
        if (weatherGifView != null) {
            weatherGifView.stopAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TipFragment.this.onShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment switched with hide and show gets no onPause or onResume, so visibility
        // changes are routed here to the same onShow and onHide pair.
        super.onHiddenChanged(hidden);

        if (hidden) {
            TipFragment.this.onHide();
        } else {
            TipFragment.this.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing counts as hiding: window flags, wave animations and the menu are put back as for
        // a hidden fragment.
        this.onHide();
    }

    private void onShow() {

        // The same de-duplication as in onCreateView: a pending resume message is removed before a
        // new one is queued.
        uiHandler.removeMessages(MSG_RESUME_UNITY_PLAYER);
        uiHandler.obtainMessage(MSG_RESUME_UNITY_PLAYER).sendToTarget();


        // Applies any disable requested through setButtonEnable(false) since the fragment was last
        // shown.
        if (buttonsDisabled) {
            menuIv.setEnabled(false);
            messageIv.setEnabled(false);
            cameraClickIv.setEnabled(false);
        } else {
            menuIv.setEnabled(true);
            messageIv.setEnabled(true);
            cameraClickIv.setEnabled(true);
        }
        //获取首页定位天气
        startLocation2();
        //获取banner图片
        getImagesFromServer();
    }

    private void onHide() {
        if (getActivity() != null) {
            // Removes the FLAG_FORCE_NOT_FULLSCREEN that the resume and no-sleep messages add.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        stopWeatherAnimation();
        // The hide animations run even when the menu is already closed; their end listeners set
        // the items and menuLayout to GONE and clear mIsShowMenuView.
        hideMenuLayout();
    }

    /**
     * Registers this fragment as the location listener before starting, so the result comes back
     * through onCityEnsure. Each onShow makes the request again.
     */
    private void startLocation2() {
        if (getActivity() == null) return;
        ((HomeActivity) getActivity()).getWeatherManager().setLocationListener(this);
        ((HomeActivity) getActivity()).getWeatherManager().startLocation();
    }

    @Override
    public void onCityEnsure(final CityInfo city) {
        // A null city means locating failed: only the error message is sent, and no weather fetch
        // starts.
        if (city == null) {
            //定位错误
            uiHandler.sendEmptyMessage(MSG_LOCATION_ERROR);
            return;
        }
        // Model download URLs are set up only when the data source has none yet, so repeated
        // location callbacks don't set them up again.
        if (HSDataSource.getInstance(getActivity().getApplication()).getModelDownloads() == null) {
            HSDataSource.getInstance(getActivity().getApplication()).initModelUrl();
        }
        if (!((HomeActivity) getActivity()).getWeatherManager().getLocationState()) {
            //定位错误
            uiHandler.sendEmptyMessage(MSG_SHOW_WEATHER);
        }
        // Stores the inverse of the location state: a false state (locating failed) writes true,
        // which showWeather later turns into the weather error toast.
        getApp().getSp().edit().putBoolean("location_error", !((HomeActivity) getActivity()).getWeatherManager().getLocationState()).apply();
        uiHandler.sendEmptyMessage(MSG_REFRESHING_WEATHER);
        final HomeActivity homeActivity = (HomeActivity) getActivity();
        // Longitude comes first, then latitude, in the call to setLocationArea.
        homeActivity.setLocationArea(city.getLon(), city.getLat());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // getWeather runs on the pool thread. The result goes back through uiHandler, so
                // this callback never touches views itself.
                Weather weather = homeActivity
                        .getWeatherManager()
                        .getWeather(city);
                // A null result is split by network state: with no network the header shows the
                // connection-failure text, otherwise the weather error text.
                if (weather == null) {
                    if (!ISARNetUtil.isNetworkConnected(homeActivity)) {
                        uiHandler.sendEmptyMessage(MSG_GOT_WEATHER_CONNECT_FAILUER);
                    } else {
                        uiHandler.sendEmptyMessage(MSG_GOT_WEATHER_ERROR);
                    }
                } else {
                    uiHandler.obtainMessage(MSG_GOT_WEATHER, weather).sendToTarget();
                }
            }
        };
        ISARThreadPool.INSTANCE.execute(r);
    }

    /**
     * tipAnimatorSet is not null here because showWeather calls setWeatherType first. The
     * tipAnimating guard keeps a running set from being started twice.
     */
    private void startWaveAnimation() {
        if (!tipAnimating) {
            wave1.setShowWave(true);
            wave2.setShowWave(true);
            wave3.setShowWave(true);
            wave4.setShowWave(true);
            tipAnimatorSet.start();
            tipAnimating = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void getImagesFromServer() {
        // Once the banner is bound, each later onShow returns here without a request.
        if (bannerBound) return;
        // The list is cleared on the calling thread and again on the pool thread before new items
        // are added, so items from an earlier attempt are dropped.
        tipImages.clear();
        Runnable imagesFromServerTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The server request runs on the pool thread. A null result leaves the list
                    // empty and sends no message, so the next onShow tries again.
                    List<ISARTipImageInfo> infos = getApp().getApi().doGetStartupImages();
                    if (infos != null) {
                        tipImages.clear();
                        tipImages.addAll(infos);
                        uiHandler.sendEmptyMessage(MSG_BIND_BANNER);
                    }
                } catch (Exception e) {
                    // Any failure is only logged; because bannerBound stays false, the next onShow
                    // makes a new request.
                    Log.d(TAG, "getImagesFromServer failed", e);
                }
            }
        };
        ISARThreadPool.INSTANCE.execute(imagesFromServerTask);
    }

    public void setTipAnimationShowTime(int tipAnimationShowTime) {
        this.tipAnimationShowTime = tipAnimationShowTime;
    }

    /**
     * Enabling takes effect at once and clears the flag. Disabling only sets the flag, and onShow
     * applies it the next time the fragment is shown.
     */
    public void setButtonEnable(boolean enable) {
        if (enable) {
            buttonsDisabled = false;
            menuIv.setEnabled(true);
            messageIv.setEnabled(true);
            cameraClickIv.setEnabled(true);
        } else {
            buttonsDisabled = true;
        }
    }

    /**
     * Runs on the main thread from MSG_BIND_BANNER. Pages turn every 2000 ms with a zoom-out
     * slide. Each page's image is loaded with Glide from a URL built from the item's md5, and 3 is
     * passed as the off-screen page limit.
     */
    private void bindBanner() {
        Log.d(TAG, "bindBanner");
        banner.setDelayTime(2000);
        //设置图片加载器
        banner.setImageLoader(new ImageLoaderInterface() {
            @Override
            public void displayImage(Context context, Object path, View view) {
                // The banner passes each element of tipImages back as path, hence the cast.
                ISARTipImageInfo tipImage = (ISARTipImageInfo) path;
                Log.d(TAG, "bindBanner =" + tipImage.getMd5Url());
                ImageView itemIv = (ImageView) view.findViewById(R.id.item_iv);
                // The URL comes from the item's md5 through ISARHttpServerURL; getMd5Url is only
                // logged above.
                Glide.with(context).load(ISARHttpServerURL.getUrlByMD5(tipImage.getMd5())).into(itemIv);
            }

            @Override
            public View createImageView(Context context) {
                // Each page is inflated from item_banner with no parent; displayImage finds
                // item_iv inside it.
                return LayoutInflater.from(context).inflate(R.layout.item_banner, null);
            }
        });
        banner.update(tipImages);
        banner.setBannerAnimation(ZoomOutSlideTransformer.class);
        banner.setOffscreenPageLimit(3);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes tipImages directly. Event 1 hands the item to HomeActivity,
                // event 2 opens eventContent as a web page, and any other value does nothing.
                ISARTipImageInfo bannerInfo = tipImages.get(position);
                if (bannerInfo.getEvent() == 1) { // 场景Id AR
                    ((HomeActivity) getActivity()).onBannerFromRandow(bannerInfo);
                } else if (bannerInfo.getEvent() == 2) { //网页H5
                    WebViewActivity.loadUrl(getActivity(), bannerInfo.getEventContent(), "加载中...", null);
                }
            }
        });
    }

    /**
     * Opens any URL with the same loading title and web touch listener as the help page, so
     * in-page controls work the same way.
     */
    public void initActivityWebView(String url) {
        WebViewActivity.loadUrl(getActivity(),
                url,
                getResources().getString(R.string.ar_title_loading), webTouchListener);

    }

    /**
     * Shared by the help page and initActivityWebView; it forwards the touched control's id to
     * onWebAction.
     */
    OnWebTouchEventListener webTouchListener = new OnWebTouchEventListener() {
        @Override
        public void doWebTouchEvent(String controlId) {
            onWebAction(controlId);
        }
    };

    private void onWebAction(String controlId) {
        if (getActivity() == null) return;
        // Calling equals on the literal avoids a NullPointerException for a null id. "search"
        // starts a scan with a null argument, "random" enters discover mode, and other ids are
        // ignored.
        if ("search".equals(controlId)) {
            //search 扫描
            ((HomeActivity) getActivity()).scanFromWebView(null);
        } else if ("random".equals(controlId)) { //随便看看
            ((HomeActivity) getActivity()).doDiscoverMode();
        }
    }

    private void showMenuLayout() {
        // Running discover, import and settings scale sets are cancelled before the show sets
        // start. The five show sets then start together, staggered only by their own start delays.
        scaleDiscoverSet.cancel();
        scaleImportSet.cancel();
        scaleSetSet.cancel();
        // 显示菜单布局
        showMenuButtonSet.start();
        showHelpSet.start();
        showImportSet.start();
        showSetSet.start();
        showDiscoverSet.start();
    }

    /**
     * True once the help item's show animation ends; false again when the help hide animation ends
     * or hideTipMenu2 runs.
     */
    public boolean mIsShowMenuView = false;

    /**
     * The hide sets start together and are staggered by their delays. menuLayout disappears last,
     * in the menu button's end listener, 350 ms after this call (200 ms delay plus 150 ms).
     */
    public void hideMenuLayout() {
        scaleDiscoverSet.cancel();
        scaleImportSet.cancel();
        scaleSetSet.cancel();
        // 隐藏菜单布局
        hideDiscoverSet.start();
        hideSetSet.start();
        hideImportSet.start();
        hideHelpSet.start();
        hideMenuButtonSet.start();
    }

    /**
     * Called from the scale sets' end listeners. It cancels every show and hide set, then hides
     * menuLayout and the import, settings and discover items directly instead of waiting for
     * animation end listeners.
     */
    private void resetMenuState() {
        showMenuButtonSet.cancel();
        showImportSet.cancel();
        showSetSet.cancel();
        showDiscoverSet.cancel();
        hideDiscoverSet.cancel();
        hideSetSet.cancel();
        hideImportSet.cancel();
        hideMenuButtonSet.cancel();
        showHelpSet.cancel();
        hideHelpSet.cancel();
        scaleDiscoverSet.cancel();

        // Setting menuLayout to GONE here hides the whole menu at once, whatever state the
        // cancelled sets left the items in.
        menuLayout.setVisibility(View.GONE);

        importPicTv.setVisibility(View.GONE);
        setTv.setVisibility(View.GONE);
        discoverTv.setVisibility(View.GONE);
    }

    private void initShowAnimators() {
        float translationX = DensityUtil.dip2px(5);
        PropertyValuesHolder hadpvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0F, 1F);
        PropertyValuesHolder hadpvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5F, 1F);
        PropertyValuesHolder hadpvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5F, 1F);
        PropertyValuesHolder hadpvhTranslationX = PropertyValuesHolder.ofFloat("translationX", -25F, 0F);
        PropertyValuesHolder hadpvhTranslationY = PropertyValuesHolder.ofFloat("translationY", 15F, 0F);

        PropertyValuesHolder hadpvhTranslationY2 = PropertyValuesHolder.ofFloat("translationY", 50F, 0F);

        // The menu button turns from 0° to 90° while showing. The hide animation only fades it,
        // and hideTipMenu2 sets the rotation back to 0.
        PropertyValuesHolder hadpvhRotationZ = PropertyValuesHolder.ofFloat("rotation", 0F, 90F);

        ObjectAnimator importPicShowAnimator = ObjectAnimator.ofPropertyValuesHolder(importPicTv,
                hadpvhAlpha, hadpvhTranslationX);
        ObjectAnimator setShowAnimator = ObjectAnimator.ofPropertyValuesHolder(setTv,
                hadpvhAlpha, hadpvhTranslationX);
        ObjectAnimator discoverShowAnimator = ObjectAnimator.ofPropertyValuesHolder(discoverTv,
                hadpvhAlpha, hadpvhTranslationX);
        ObjectAnimator helpShowAnimator = ObjectAnimator.ofPropertyValuesHolder(helpTv,
                hadpvhAlpha, hadpvhTranslationX);

        ObjectAnimator menuButtonShowAnimator = ObjectAnimator.ofPropertyValuesHolder(menuButton,
                hadpvhRotationZ, hadpvhAlpha, hadpvhTranslationY2);

        helpShowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Help is the only show animator that sets mIsShowMenuView, and only at its end, 200 ms
        // after showMenuLayout (50 ms delay plus 150 ms).
        helpShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                helpTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowMenuView = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        importPicShowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        importPicShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                importPicTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        setShowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        setShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        discoverShowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        discoverShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                discoverTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        menuButtonShowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        menuButtonShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // menuLayout gets the blurred background and becomes visible only when the first
                // show set starts, so the background is in place before any item fades in.
                menuLayout.setBackground(new BitmapDrawable(getResources(), blurBitmap));
                menuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // setDuration on a set applies to its child animators, so every item animates for 150 ms.
        // The discover item, delayed 200 ms, finishes 350 ms after showMenuLayout.
        showMenuButtonSet = new AnimatorSet();
        showMenuButtonSet.setDuration(150);
        showMenuButtonSet.play(menuButtonShowAnimator);

        showHelpSet = new AnimatorSet();
        showHelpSet.setStartDelay(50);
        showHelpSet.setDuration(150);
        showHelpSet.play(helpShowAnimator);

        showSetSet = new AnimatorSet();
        showSetSet.setStartDelay(100);
        showSetSet.setDuration(150);
        showSetSet.play(setShowAnimator);

        showImportSet = new AnimatorSet();
        showImportSet.setStartDelay(150);
        showImportSet.setDuration(150);
        showImportSet.play(importPicShowAnimator);

        showDiscoverSet = new AnimatorSet();
        showDiscoverSet.setStartDelay(200);
        showDiscoverSet.setDuration(150);
        showDiscoverSet.play(discoverShowAnimator);
    }

    private void initHideAnimators() {
        float translationX = DensityUtil.dip2px(5);
        // Items fade from 1 to 0 and slide from 0 to -25 px, the reverse of the show animation.
        // The menu button uses only the alpha holder.
        PropertyValuesHolder hadpvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1F, 0F);
        PropertyValuesHolder hadpvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0.5F);
        PropertyValuesHolder hadpvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0.5F);
        PropertyValuesHolder hadpvhTranslationX = PropertyValuesHolder.ofFloat("translationX", 0F, -25F);
        PropertyValuesHolder hadpvhTranslationY = PropertyValuesHolder.ofFloat("translationY", 0F, 15F);

        ObjectAnimator importPicHideAnimator = ObjectAnimator.ofPropertyValuesHolder(importPicTv,
                hadpvhAlpha, hadpvhTranslationX);
        ObjectAnimator setHideAnimator = ObjectAnimator.ofPropertyValuesHolder(setTv,
                hadpvhAlpha, hadpvhTranslationX);
        ObjectAnimator discoverHideAnimator = ObjectAnimator.ofPropertyValuesHolder(discoverTv,
                hadpvhAlpha, hadpvhTranslationX);
        ObjectAnimator helpHideAnimator = ObjectAnimator.ofPropertyValuesHolder(helpTv,
                hadpvhAlpha, hadpvhTranslationX);

        ObjectAnimator menuButtonHideAnimator = ObjectAnimator.ofPropertyValuesHolder(menuButton,
                hadpvhAlpha);

        helpHideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        helpHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Help is the only hide animator that clears mIsShowMenuView; it finishes at 300
                // ms (150 ms delay plus 150 ms), before the menu button's set ends.
                helpTv.setVisibility(View.GONE);
                mIsShowMenuView = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        importPicHideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        importPicHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                importPicTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        setHideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        setHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        discoverHideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        discoverHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                discoverTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        menuButtonHideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        menuButtonHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // menuLayout goes GONE only at the end of the last hide set, after every item has
                // faded.
                menuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Hide delays run 0, 50, 100, 150 and 200 ms for discover, import, settings, help and the
        // menu button, the reverse of the show order.
        hideDiscoverSet = new AnimatorSet();
        hideDiscoverSet.setDuration(150);
        hideDiscoverSet.play(discoverHideAnimator);

        hideImportSet = new AnimatorSet();
        hideImportSet.setStartDelay(50);
        hideImportSet.setDuration(150);
        hideImportSet.play(importPicHideAnimator);

        hideSetSet = new AnimatorSet();
        hideSetSet.setStartDelay(100);
        hideSetSet.setDuration(150);
        hideSetSet.play(setHideAnimator);

        hideHelpSet = new AnimatorSet();
        hideHelpSet.setStartDelay(150);
        hideHelpSet.setDuration(150);
        hideHelpSet.play(helpHideAnimator);

        hideMenuButtonSet = new AnimatorSet();
        hideMenuButtonSet.setStartDelay(200);
        hideMenuButtonSet.setDuration(150);
        hideMenuButtonSet.play(menuButtonHideAnimator);

    }

    private void initScaleAnimators() {

        // Each item shrinks to 0.7 with an accelerating interpolator and then grows back to 1.
        PropertyValuesHolder hadpvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0.7F);
        PropertyValuesHolder hadpvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0.7F);

        ObjectAnimator discoverShrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(discoverTv,
                hadpvhScaleX,
                hadpvhScaleY);

        ObjectAnimator importPicShrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(importPicTv,
                hadpvhScaleX,
                hadpvhScaleY);

        ObjectAnimator setShrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(setTv,
                hadpvhScaleX,
                hadpvhScaleY);

        ObjectAnimator helpShrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(helpTv,
                hadpvhScaleX,
                hadpvhScaleY);

        discoverShrinkAnimator.setInterpolator(new AccelerateInterpolator());
        importPicShrinkAnimator.setInterpolator(new AccelerateInterpolator());
        setShrinkAnimator.setInterpolator(new AccelerateInterpolator());
        helpShrinkAnimator.setInterpolator(new AccelerateInterpolator());

        PropertyValuesHolder hadpvhScaleXReverse = PropertyValuesHolder.ofFloat("scaleX", 0.7F, 1F);
        PropertyValuesHolder hadpvhScaleYReverse = PropertyValuesHolder.ofFloat("scaleY", 0.7F, 1F);

        ObjectAnimator discoverReverseAnimator = ObjectAnimator.ofPropertyValuesHolder(discoverTv,
                hadpvhScaleXReverse,
                hadpvhScaleYReverse);

        ObjectAnimator importPicReverseAnimator = ObjectAnimator.ofPropertyValuesHolder(importPicTv,
                hadpvhScaleXReverse,
                hadpvhScaleYReverse);

        ObjectAnimator setReverseAnimator = ObjectAnimator.ofPropertyValuesHolder(setTv,
                hadpvhScaleXReverse,
                hadpvhScaleYReverse);

        ObjectAnimator helpHideReverseAnimator = ObjectAnimator.ofPropertyValuesHolder(helpTv,
                hadpvhScaleXReverse,
                hadpvhScaleYReverse);

        discoverReverseAnimator.setInterpolator(new AccelerateInterpolator());
        importPicReverseAnimator.setInterpolator(new AccelerateInterpolator());
        setReverseAnimator.setInterpolator(new AccelerateInterpolator());
        helpHideReverseAnimator.setInterpolator(new AccelerateInterpolator());

        discoverReverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // resetMenuState runs before the action, so the menu is gone when discover mode
                // starts. The activity is checked because the listener fires about 200 ms after
                // the set starts and the fragment may have detached by then.
                resetMenuState();
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).pauseUnityPlayer();
                    ((HomeActivity) getActivity()).doDiscoverMode();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        importPicReverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetMenuState();
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).doScanAlbum();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        setReverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Here the settings action runs before resetMenuState, the reverse of the discover
                // and import listeners.
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).doSetMode();
                }
                resetMenuState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        helpHideReverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).doSetMode();
                }
                resetMenuState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // play(...).before(...) runs the shrink and then the grow animator. Each takes the set's
        // 100 ms, so a whole scale set lasts 200 ms before its end listener acts.
        scaleDiscoverSet = new AnimatorSet();
        scaleDiscoverSet.setDuration(100);
        scaleDiscoverSet.play(discoverShrinkAnimator)
                .before(discoverReverseAnimator);

        scaleImportSet = new AnimatorSet();
        scaleImportSet.setDuration(100);
        scaleImportSet.play(importPicShrinkAnimator)
                .before(importPicReverseAnimator);

        scaleSetSet = new AnimatorSet();
        scaleSetSet.setDuration(100);
        scaleSetSet.play(setShrinkAnimator)
                .before(setReverseAnimator);

        scaleHelpSet = new AnimatorSet();
        scaleHelpSet.setDuration(100);
        scaleHelpSet.play(helpShrinkAnimator)
                .before(helpHideReverseAnimator);
    }
}
