package com.albeno.ar.activity;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeno.ar.frag.ActivityImgDialogFragment;
import com.albeno.ar.frag.BaseFragment;
import com.albeno.ar.frag.PersonalFragment;
import com.albeno.ar.frag.TipFragment;
import com.albeno.ar.frag.discover.BrandFragment;
import com.albeno.ar.frag.discover.DiscoverFragmentNew;
import com.albeno.ar.frag.discover.HistoryFragmentNew;
import com.albeno.ar.frag.discover.PraisedFragmentNew;
import com.albeno.ar.huanxinchat.ChatMessageListActivity;
import com.albeno.ar.huanxinchat.HXInitHelper;
import com.albeno.ar.receiver.NetworkBroadCastReceiver;
import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.util.HistoryController;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARTipImageInfo;
import com.albeno.sdk.util.ISARResourceUtil;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.unity3d.player.UnityPlayer;

import android.net.Uri;
import com.albeno.ar.frag.ARFragment;
import com.albeno.ar.frag.ARWeatherFragment;
import com.albeno.ar.unity.ISARCamera;
import com.albeno.ar.unity.ISARUnityPath;
import com.albeno.ar.util.NetworkUtil;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.devices.ScreenRecorder;
import com.albeno.sdk.model.DataResult;
import com.albeno.sdk.model.ISARAnimDownloadRespInfo;
import com.albeno.sdk.model.ISARAppInitInfo;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.model.ISARScanDetail;
import com.albeno.sdk.model.ISARSearchImageInfo;
import com.albeno.sdk.model.ISARSingleSearchResponseInfo;
import com.albeno.sdk.model.PageBean;
import com.albeno.sdk.offline.progress.PDManager;
import com.albeno.sdk.server.ISARHttpRequest;
import com.albeno.sdk.server.ISARHttpServer;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARFloatButtonUtil;
import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zallatia.yixun.weather.WeatherManager;

/**
 * 首页：承载 Unity 视图与各个界面（在 fl_home_tip_page 中由 HistoryController 管理的回退栈），
 * 负责定位、网络提示，以及打开设置、相册等界面。
 */
public class HomeActivity extends BaseActivity {

    private UnityPlayer mUnityPlayer;
    private WeatherManager weatherManager;
    private TipFragment tipFragment;
    private NetworkBroadCastReceiver networkReceiver;
    private HXInitHelper hxInitHelper;
    private BroadcastReceiver chatMessageReceiver;

    private String locationLon;
    private String locationLat;
    private String albumPicPath;
    private String activityPageUrl;     // 活动弹窗点击后打开的网页
    private String authorId = "";
    private ISARResourceUtil resourceUtil;

    private ARFragment arFragment;
    private ARWeatherFragment weatherFragment;
    private ISARFloatButtonUtil floatBtnUtil;
    private final ScreenRecorder screenRecorder = new ScreenRecorder();
    private ISARScanDetail scanDetail;
    private ISARRandomInfo randomInfo;
    private boolean isScanning;
    private int recordSource;
    private String recordVideoPath;
    private final Gson gson = new Gson();

    /**
     * 非 WiFi 下用户确认继续后回调
     */
    public interface ConnectionDialogCallBack {
        void onConnectionContinue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mUnityPlayer = new UnityPlayer(this);
        ((ViewGroup) findViewById(R.id.fl_home_unity)).addView(mUnityPlayer);

        // 定位只在这里初始化，首页天气的 startLocation 依赖它
        weatherManager = new WeatherManager(this);
        weatherManager.initLocation();

        networkReceiver = new NetworkBroadCastReceiver(this, new NetworkBroadCastReceiver.MyNetworkCallback() {
            @Override
            public void onSuccess(Context context, NetworkInfo networkInfo) {
                // 网络恢复后补取首页 banner（已绑定则不再请求）
                if (tipFragment.getView() != null) {
                    tipFragment.getImagesFromServer();
                }
            }

            @Override
            public void onFailed() {
                ISARTipsUtil.showShortToast(HomeActivity.this, R.string.network_unavailable);
            }
        });
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // 应用内的新消息通知（当前聊天之外的消息），并刷新未读数
        hxInitHelper = HXInitHelper.newInstance();
        chatMessageReceiver = new HXInitHelper.MessageBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                updateUnreadLabel();
            }
        };
        hxInitHelper.registerHuanxinReceiver(this, chatMessageReceiver, new EMConnectionListener() {
            @Override
            public void onConnected() {
                runOnUiThread(() -> updateUnreadLabel());
            }

            @Override
            public void onDisconnected(int error) {
                runOnUiThread(() -> updateUnreadLabel());
            }
        });

        // 新的首页从空的回退栈开始；重建时取回已恢复的首页
        HistoryController.getInstance().onDestroy();
        tipFragment = (TipFragment) getSupportFragmentManager().findFragmentByTag(BaseFragment.TAG_TIP_FRAGMENT);
        if (tipFragment == null) {
            tipFragment = new TipFragment();
        }
        if (getIntent().getBooleanExtra("add_tip_fragment_first", true)) {
            addToHistory(tipFragment);
        }
        readIntent(getIntent());
        loadAppInit();
    }

    /**
     * 获得 app 初始化信息: 有活动图片与活动页时记下活动页, 弹出活动图片
     */
    private void loadAppInit() {
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                DataResult<ISARAppInitInfo> result = null;
                try {
                    result = gson.fromJson(ISARHttpServer.INSTANCE.doGet(new ISARHttpRequest(ISARHttpServerURL.getAppInitUrl())).getRespStr(),
                            new TypeToken<DataResult<ISARAppInitInfo>>() {}.getType());
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
                final ISARAppInitInfo info = result == null ? null : result.getData();
                if (info == null || TextUtils.isEmpty(info.getActivityImg()) || TextUtils.isEmpty(info.getActivityUrl())) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
                            return;
                        }
                        activityPageUrl = info.getActivityUrl();
                        ActivityImgDialogFragment dialog = new ActivityImgDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("activity_img_bmp", info.getActivityImg());
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), "tag_activity_img");
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    /**
     * 相册选图（ViewAlbumActivity）与天气引导页（WeatherSplashActivity）带回的参数
     */
    private void readIntent(Intent intent) {
        if (intent.getBooleanExtra("album_is_album", false)) {
            albumPicPath = intent.getStringExtra("album_pic_path");
            if (!intent.getBooleanExtra("album_canceled", true)) {
                rescanFromAlbum();
            }
        }
        if (intent.getBooleanExtra("do_weather_mode", false)) {
            doWeatherMode();
        }
    }

    private void addToHistory(BaseFragment fragment) {
        HistoryController.getInstance().addToHistory(getSupportFragmentManager(), fragment);
    }

    public void removeTopFragment() {
        HistoryController.getInstance().removeTop(getSupportFragmentManager());
    }

    /**
     * 先让当前界面收起自己的面板，再弹出回退栈；只剩首页时退出。
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentByTag(HistoryController.getInstance().getCurFragmentTagName());
        if (top == tipFragment && tipFragment.mIsShowMenuView) {
            tipFragment.hideMenuLayout();
            return;
        }
        if (top == arFragment && arFragment.isImageViewVisible()) {
            arFragment.hideImageView();
            return;
        }
        if (top instanceof DiscoverFragmentNew && ((DiscoverFragmentNew) top).isNeedCancelSearch()) {
            return;
        }
        // 作者页内嵌的网页先后退，退到头再关闭
        if (top instanceof PersonalFragment && ((PersonalFragment) top).isWebViewVisible()) {
            if (!((PersonalFragment) top).isWebViewCanGoBack()) {
                ((PersonalFragment) top).closeWebView();
            }
            return;
        }
        if (HistoryController.getInstance().getHistoryCount() > 1) {
            removeTopFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        updateUnreadLabel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        weatherManager.destroyLocation();
        unregisterReceiver(networkReceiver);
        hxInitHelper.unRegister(this);
        unregisterReceiver(chatMessageReceiver);
        mUnityPlayer.quit();
        ISARCamera.getInstance().closeCamera();
        HistoryController.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * 设置了“仅 WiFi 下载”时弹框询问，返回 true 表示已弹框、由回调继续；否则调用者直接继续。
     */
    public boolean showConnectionDialog(final ConnectionDialogCallBack callBack) {
        if (!mSp.getBoolean("app_state_use_wifi_download", false)) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_dialog_connection_title)
                .setMessage(R.string.home_dialog_connection_content)
                .setPositiveButton(R.string.home_dialog_connection_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onConnectionContinue();
                    }
                })
                .setNegativeButton(R.string.home_dialog_connection_cancel, null)
                .show();
        return true;
    }

    public void doSetMode() {
        startActivity(new Intent(this, SetActivity.class));
    }

    public void doScanAlbum() {
        startActivity(new Intent(this, ViewAlbumActivity.class));
    }

    public void initActivityWebView() {
        tipFragment.initActivityWebView(activityPageUrl);
    }

    public WeatherManager getWeatherManager() {
        return weatherManager;
    }

    public void setLocationArea(String lon, String lat) {
        locationLon = lon;
        locationLat = lat;
    }

    public double getLatitude() {
        return TextUtils.isEmpty(locationLat) ? 0 : Double.parseDouble(locationLat);
    }

    public double getLongitude() {
        return TextUtils.isEmpty(locationLon) ? 0 : Double.parseDouble(locationLon);
    }

    public int[] getScreenPicSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 在界面树中找到 Unity 视图
     */
    public View findUnityView(View view) {
        if (view instanceof UnityPlayer) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findUnityView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void pauseUnityPlayer() {
        mUnityPlayer.pause();
    }

    public void resumeUnitPlayer() {
        mUnityPlayer.resume();
    }

    /**
     * 当前界面不显示 Unity（首页、AR、天气之外）时暂停它
     */
    public void isNeedPauseUnityPlayer() {
        String tag = HistoryController.getInstance().getCurFragmentTagName();
        if (!BaseFragment.TAG_TIP_FRAGMENT.equals(tag) && !BaseFragment.TAG_AR_FRAGMENT.equals(tag)
                && !BaseFragment.TAG_WEATHER_FRAGMENT.equals(tag)) {
            pauseUnityPlayer();
        }
    }

    /** 停止 ("true") 或放开 ("false") AR 主题的声音; 设置里关了 AR 声效时一直停止 */
    public void doStopAllAudio(String stop) {
        UnityMessageManager.stopAllAudioRender(mSp.getBoolean("app_state_use_ar_audio_effect", true) ? stop : "true");
    }

    public void doScanMode() {
        showARFragment(ARFragment.ARFragmentState.SCANNING);
        doStartARSearch();
    }

    public void scanFromWebView(String url) {
        doScanMode();
    }

    /** banner 的图片与主题的侧图片 md5 相同 */
    public void onBannerFromRandow(ISARTipImageInfo tipImageInfo) {
        openTopic(tipImageInfo.getSimilarMd5());
    }

    public void onTargetFromRandom(HSScanDetail scanDetail, int mode) {
        openTopic(scanDetail.getMd5());
    }

    /** 发现、banner 进入: 按图片 md5 取得主题的 AR 内容 */
    private void openTopic(String md5) {
        showARFragment(ARFragment.ARFragmentState.PREPARE_DISCOVER);
        searchImage(new ISARSearchImageInfo(), md5);
    }

    /** AR 页面在回退栈顶, 相机打开 */
    private void showARFragment(ARFragment.ARFragmentState state) {
        if (arFragment == null) {
            arFragment = new ARFragment();
            floatBtnUtil = new ISARFloatButtonUtil(this, (ViewGroup) findViewById(R.id.fl_home_unity),
                    new ISARFloatButtonUtil.OnFloatButtonClickListener() {
                        @Override
                        public void onFloatButtonClick(String actionJson, String name) {
                            arFragment.doFloatTouchEvent(actionJson, name);
                        }
                    });
            arFragment.setFloatButtonUtil(floatBtnUtil);
            ISARCamera.getInstance().setCameraChangeListener(new ISARCamera.CameraChangeListener() {
                @Override
                public void onCameraChanged() {
                    arFragment.cameraChangeEnd();
                    arFragment.doReScanSearch();
                }
            });
        }
        ISARCamera.getInstance().openCamera();
        addToHistory(arFragment);
        isScanning = true;
        arFragment.fromScanMode(state);
    }

    /** 识别相机当前的画面 */
    public void doStartARSearch() {
        ISARSearchImageInfo imageInfo = new ISARSearchImageInfo();
        imageInfo.iamgePath = getArCameraImagePath();
        if (!ISARCamera.getInstance().saveFrame(imageInfo.iamgePath)) {
            arFragment.doScanFailed(R.string.view_home_tip_search_failed, R.string.view_home_tip_search_failed_more, false);
            return;
        }
        searchImage(imageInfo, null);
    }

    /**
     * 图片搜索: 上传图片(或已知的图片 md5)与位置, 服务器返回匹配的主题, 再取该主题的 AR 内容;
     * 结果回到 UI 线程交给 onSearchResult。
     */
    private void searchImage(final ISARSearchImageInfo imageInfo, final String md5) {
        if (!NetworkUtil.isNetWorkAvaliable(this)) {
            onSearchResult(new ISARSingleSearchResponseInfo(), null, null);
            return;
        }
        imageInfo.longitudeString = locationLon;
        imageInfo.latitudeString = locationLat;
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getSingleSearchUrl());
                Map<String, String> bodyParams = new HashMap<>();
                bodyParams.put("md5", md5);
                bodyParams.put("longitude", imageInfo.longitudeString);
                bodyParams.put("latitude", imageInfo.latitudeString);
                bodyParams.put("city", imageInfo.cityName);
                request.setBodyParams(bodyParams);
                if (imageInfo.iamgePath != null) {
                    request.setFileParams(Collections.singletonMap("image", imageInfo.iamgePath));
                }
                final ISARSingleSearchResponseInfo responseInfo = new ISARSingleSearchResponseInfo();
                ISARScanDetail detail = null;
                ISARAnimDownloadRespInfo animInfo = null;
                try {
                    ISARHttpResponseInfo response = ISARHttpServer.INSTANCE.doPost(request);
                    responseInfo.status = response.getHttpRespCode();
                    responseInfo.entityString = response.getRespStr();
                    DataResult<ISARScanDetail> result = gson.fromJson(responseInfo.entityString,
                            new TypeToken<DataResult<ISARScanDetail>>() {}.getType());
                    if (result != null && result.isSuccess() && result.getData() != null) {
                        detail = result.getData();
                        ISARHttpRequest animRequest = new ISARHttpRequest(ISARHttpServerURL.getAnimationUrl());
                        animRequest.setUrlParams(Collections.singletonMap("md5", detail.getMd5()));
                        animInfo = new ISARAnimDownloadRespInfo(ISARHttpServer.INSTANCE.doGet(animRequest));
                        DataResult<ISARRandomInfo> anim = gson.fromJson(animInfo.getRespStr(),
                                new TypeToken<DataResult<ISARRandomInfo>>() {}.getType());
                        animInfo.setRandomInfo(anim == null ? null : anim.getData());
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    responseInfo.entityString = null;
                }
                final ISARScanDetail foundDetail = detail;
                final ISARAnimDownloadRespInfo foundAnim = animInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSearchResult(responseInfo, foundDetail, foundAnim);
                    }
                });
            }
        });
    }

    /** 匹配到主题: 先 onIdealScanDetail 再 setARRandomInfo, 然后下载 AR 包 */
    private void onSearchResult(ISARSingleSearchResponseInfo responseInfo, ISARScanDetail detail, ISARAnimDownloadRespInfo animInfo) {
        if (!isScanning) {
            return;
        }
        isScanning = false;
        if (responseInfo.entityString == null || (detail != null && (animInfo == null || animInfo.getRandomInfo() == null))) {
            arFragment.doScanFailed(R.string.view_home_tip_network_failed, R.string.view_home_tip_network_failed_more, false);
            return;
        }
        if (detail == null) {
            arFragment.doScanFailed(R.string.view_home_tip_search_failed, R.string.view_home_tip_search_failed_more, false);
            return;
        }
        if (!detail.isAr()) {
            arFragment.doScanFailed(R.string.view_home_tip_no_content, R.string.view_home_tip_no_content_more, false);
            return;
        }
        scanDetail = detail;
        randomInfo = animInfo.getRandomInfo();
        // 记下所显示主题的作者，作者页（onAuthorClicked）据此加载
        authorId = randomInfo.getUserId() == null ? "" : randomInfo.getUserId();
        arFragment.onIdealScanDetail(scanDetail);
        arFragment.setARRandomInfo(randomInfo);
        arFragment.setSimilarMd5(scanDetail.getSimilarMd5());
        arFragment.doStartDownloadAR();
        downloadAR(scanDetail.getTemplateZipSrc());
    }

    /** 从 CDN 下载 AR 包(已下载的直接使用), 显示下载进度 */
    private void downloadAR(final String zipUrl) {
        final String zipPath = ISARConstants.APP_CACHE_DIRECTORY + File.separator + ISARStringUtil.getMD5(zipUrl) + ".zip";
        if (new File(zipPath).exists()) {
            startAR(zipPath);
            return;
        }
        final PDManager downloadDialog = PDManager.create(this).setStyle(PDManager.Style.PROGRESS_DETERMINATE)
                .setMaxProgress(100).setAutoDismiss(true).show();
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                final boolean done = download(zipUrl, zipPath, downloadDialog);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.dismiss();
                        if (done) {
                            startAR(zipPath);
                        } else {
                            arFragment.doScanFailed(R.string.view_home_tip_download_failed, R.string.view_home_tip_network_failed_more, true);
                        }
                    }
                });
            }
        });
    }

    /** 下载到 path (先写临时文件); progress 不为空时报告百分比 */
    private boolean download(String url, String path, final PDManager progress) {
        File tmp = new File(path + ".tmp");
        try {
            tmp.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int count = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                count += n;
                final int percent = total > 0 ? count * 100 / total : 0;
                if (progress != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(percent);
                        }
                    });
                }
            }
            out.close();
            in.close();
            return tmp.renameTo(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
    }

    /** 解压 AR 包交给 Unity 加载, 显示 AR 界面、页码、浮动按钮和评论 */
    private void startAR(String zipPath) {
        String themeDir = zipPath.substring(0, zipPath.length() - ".zip".length());
        try {
            ISARFilesUtil.upZipFile(zipPath, themeDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("ISARCamera", "LoadARTheme", themeDir);
        doStopAllAudio("false");
        arFragment.doStartAR();
        List<PageBean> pages = randomInfo.getPages();
        arFragment.setPagesCount(pages == null ? 0 : pages.size());
        if (pages != null && !pages.isEmpty()) {
            arFragment.showPageIndex(0);
            floatBtnUtil.showFloatButtons(pages.get(0).getFixedButtons());
        }
        arFragment.doGetComments();
    }

    public void doStopARThemeDefault() {
        isScanning = false;
        UnityPlayer.UnitySendMessage("ISARCamera", "DestroyARTheme", "");
        floatBtnUtil.showFloatButtons(null);
        arFragment.doStopAR();
    }

    public void doStopARThemeRescan() {
        doStopARThemeDefault();
        arFragment.doReScanSearch();
    }

    public void setIsScanning(boolean isScanning) {
        this.isScanning = isScanning;
    }

    /** 自由模式: AR 内容不跟随识别图 (发现、相册) */
    public void setFreeMode(boolean freeMode) {
        UnityPlayer.UnitySendMessage("ISARCamera", "SetFreeMode", String.valueOf(freeMode));
    }

    public void rescanFromAlbum() {
        showARFragment(ARFragment.ARFragmentState.SCANNING_FILE);
        reUploadFromAlbum();
    }

    public void reUploadFromAlbum() {
        ISARSearchImageInfo imageInfo = new ISARSearchImageInfo();
        imageInfo.iamgePath = albumPicPath;
        searchImage(imageInfo, null);
    }

    public void doHomeOpenFlash() {
        arFragment.updateFlashLightState(ISARCamera.getInstance().setFlashLight(true));
    }

    public void doHomeCloseFlash() {
        arFragment.updateFlashLightState(ISARCamera.getInstance().setFlashLight(false));
    }

    public String getArCameraImagePath() {
        return ISARConstants.APP_ROOT_DIRETCORY + File.separator + "camera.jpg";
    }

    /** 识别都在服务器上完成, 没有离线识别 */
    public boolean getIsOfflineRecognized() {
        return false;
    }

    public void doStartRecordVideo(int source) {
        recordSource = source;
        screenRecorder.start(ISARConstants.APP_ROOT_DIRETCORY + File.separator + "record" + File.separator
                + System.currentTimeMillis() + ".mp4");
        if (source == 0) {
            arFragment.videoRecordStarted();
        } else {
            weatherFragment.videoRecordStarted();
        }
    }

    public void doStopRecordVideo() {
        String path = null;
        try {
            path = screenRecorder.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recordVideoPath = path;
        if (recordSource == 0) {
            arFragment.videoRecordStoped(path);
        } else {
            weatherFragment.videoRecordStopped(path);
        }
    }

    public String getResourceId() {
        return randomInfo == null ? null : randomInfo.resourceId;
    }

    public String getThemePicMD5() {
        return randomInfo == null ? null : randomInfo.getThemePicMd5();
    }

    public String getH5ShareTargetUrl() {
        return ISARHttpServerURL.getTopicH5Url(scanDetail.getTopicID());
    }

    public String getH5ShareTitle() {
        return randomInfo.getTopicName();
    }

    /** 浮动视频: 先缓存到本地 (ISARUnityPath), 再交给 Unity 播放 */
    public void PlayFloatMovie(final String videoKey) {
        final String localPath = ISARUnityPath.getLocalVideoPath(videoKey);
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                if (new File(localPath).exists() || download(videoKey, localPath, null)) {
                    UnityPlayer.UnitySendMessage("ARTheme(Clone)", "PlayFloatMovie", localPath);
                }
            }
        });
    }

    /** 全屏播放视频 (也是 Unity 的请求): 录制中先确认离开录制 */
    public void playVideoByFullScreen(final String url) {
        if (arFragment != null && arFragment.mIsRecording) {
            runOnUiThread(() -> arFragment.showLeaveRecordDialogForFullVideo(url));
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    /* Unity AR 场景的回调, 转给 AR 页: 点击评论 icon, 点击场景内容 */
    public void onThemeCommentClick() {
        arFragment.onThemeCommentClick();
    }

    public void doARTouchEvent(String touchActionJson) {
        arFragment.doARTouchEvent(touchActionJson);
    }

    public ISARFloatButtonUtil getFloatBtnUtil() {
        return floatBtnUtil;
    }

    /** 分享页: 先补全 ShareActivity 读取的图片 md5、标题、链接、主题与录制的视频 */
    public void doShareActivity(SharedInfo sharedInfo) {
        // the weather shares (modes 6, 9) carry no AR topic
        if (randomInfo != null && sharedInfo.getmCurrentMode() < 6) {
            sharedInfo.setmSharePicMD5(randomInfo.getThemePicMd5());
            sharedInfo.setmShareTitle(randomInfo.getTopicName());
            sharedInfo.setmHtml5TargetUrl(getH5ShareTargetUrl());
            sharedInfo.setTopicId(scanDetail.getTopicID());
            sharedInfo.setmActivityResourceId(randomInfo.resourceId);
        }
        if (sharedInfo.getmCurrentMode() == 4 || sharedInfo.getmCurrentMode() == 9) {
            sharedInfo.setmResourceItemPath(recordVideoPath);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("app_shared_info_haunshi", sharedInfo);
        startActivity(new Intent(this, ShareActivity.class).putExtras(bundle));
    }

    /** 天气: 第一次先看天气引导页, 它的“看天气”按钮再回到这里 */
    public void doWeatherMode() {
        if (!mSp.getBoolean("weather_splash_shown", false)) {
            mSp.edit().putBoolean("weather_splash_shown", true).apply();
            startActivity(new Intent(this, WeatherSplashActivity.class));
            return;
        }
        if (weatherFragment == null || !weatherFragment.isAdded()) {
            weatherFragment = new ARWeatherFragment();
        }
        addToHistory(weatherFragment);
    }

    /* Unity 天气场景的回调, 转给天气页 */
    public void onWeatherGetUpDown(boolean up) {
        weatherFragment.onWeatherGetUpDown(up);
    }

    public void onWeatherGetLeftRight(boolean isLeft) {
        weatherFragment.onWeatherGetLeftRight(isLeft);
    }

    public void onWeatherU3DDownloadComplete() {
        weatherFragment.onWeatherU3DDownloadComplete();
    }

    public void destroyWeatherEffect() {
        weatherFragment.destroyWeatherEffect();
    }

    public void doDiscoverMode() {
        addToHistory(DiscoverFragmentNew.Companion.newInstance(getString(R.string.discover_title)));
    }

    /**
     * 作者页：最近打开的主题的作者（authorId）
     */
    public void onAuthorClicked() {
        addToHistory(BrandFragment.Companion.newInstance(getString(R.string.view_personal_page_title)));
    }

    /**
     * 列表中点了作者头像：打开这位作者的作者页
     */
    public void onAuthorClicked(String userId) {
        authorId = userId == null ? "" : userId;
        onAuthorClicked();
    }

    public String getAuthorId() {
        return authorId;
    }

    /**
     * 发现页的“我的收藏”（3002）与“我的历史”（3003）行
     */
    public void onPraisedItemClicked(HSScanDetail item, int mode) {
        if (mode == BaseFragment.MODE_RANDOM_LIST_FAVORITE) {
            addToHistory(PraisedFragmentNew.Companion.newInstance(getString(R.string.view_my_praised)));
        } else if (mode == BaseFragment.MODE_RANDOM_LIST_HISTORY) {
            addToHistory(HistoryFragmentNew.Companion.newInstance(getString(R.string.view_my_history)));
        }
    }

    private ISARResourceUtil getResourceUtil() {
        if (resourceUtil == null) {
            resourceUtil = new ISARResourceUtil(getApplicationContext());
        }
        return resourceUtil;
    }

    /**
     * 作者信息与其资源列表：[ISARPersonalInfo, List&lt;HSScanDetail&gt;]，在工作线程调用
     */
    public List<Object> getEditorInfoList(int position, int count, String authorId, String language, boolean fromCache) {
        return getResourceUtil().getPersonalInfoList(position, count, authorId, language, fromCache);
    }

    public List<ISARRandomInfo> getPraiseTopics(int position, int count, String imei, String language, boolean fromCache) {
        return getResourceUtil().getPraiseTopics(position, count, imei, language, fromCache);
    }

    /**
     * 首页消息图标上的未读数，点击打开会话列表
     */
    public void updateUnreadLabel() {
        TextView label = tipFragment.mTipBottomUnreadMsgTv;
        if (label == null) {
            return;
        }
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        label.setText(String.valueOf(count));
        label.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        label.setOnClickListener(v -> startActivity(new Intent(this, ChatMessageListActivity.class)));
    }
}
