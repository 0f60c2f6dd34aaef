package com.albeno.ar.activity;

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

import com.albeno.ar.frag.BaseFragment;
import com.albeno.ar.frag.TipFragment;
import com.albeno.ar.receiver.NetworkBroadCastReceiver;
import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.util.HistoryController;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARTipImageInfo;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;
import com.unity3d.player.UnityPlayer;

import java.util.List;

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

    private String locationLon;
    private String locationLat;
    private String albumPicPath;
    private String activityPageUrl;     // 活动弹窗点击后打开的网页
    private String authorId = "";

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
        // issues 5, 7: ARFragment's image view, PersonalFragment's web view and DiscoverFragmentNew's search close here first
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
        mUnityPlayer.quit();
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
        // by name until SetActivity joins the build (issue 10); then new Intent(this, SetActivity.class)
        startActivity(new Intent().setClassName(this, "com.albeno.ar.activity.SetActivity"));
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

    public void doStopAllAudio(String path) {
        UnityMessageManager.stopAllAudioRender(path);
    }

    /* ---------- members filled by the area issues ---------- */

    public void doScanMode() {
        // issue 5: ARFragment in SCANNING, doStartARSearch
    }

    public void scanFromWebView(String url) {
        // issue 5: scan started from the help page
    }

    public void onBannerFromRandow(ISARTipImageInfo tipImageInfo) {
        // issue 5: ARFragment in PREPARE_DISCOVER with tipImageInfo.getISARScanDetail()
    }

    public void onTargetFromRandom(HSScanDetail scanDetail, int mode) {
        // issue 5: ARFragment in PREPARE_DISCOVER with scanDetail
    }

    public void doStartARSearch() {
        // issue 5
    }

    public void doStopARThemeDefault() {
        // issue 5
    }

    public void doStopARThemeRescan() {
        // issue 5
    }

    public void setIsScanning(boolean isScanning) {
        // issue 5
    }

    public void setFreeMode(boolean freeMode) {
        // issue 5
    }

    public void rescanFromAlbum() {
        // issue 5: searches albumPicPath in ARFragment (SCANNING_FILE)
    }

    public void reUploadFromAlbum() {
        // issue 5: uploads albumPicPath again
    }

    public void doHomeOpenFlash() {
        // issue 5
    }

    public void doHomeCloseFlash() {
        // issue 5
    }

    public String getArCameraImagePath() {
        return null; // issue 5
    }

    public boolean getIsOfflineRecognized() {
        return false; // issue 5
    }

    public void doStartRecordVideo(int source) {
        // issue 5 (source 0 AR), issue 6 (source 1 weather)
    }

    public void doStopRecordVideo() {
        // issue 5, issue 6
    }

    public String getResourceId() {
        return null; // issue 5
    }

    public String getThemePicMD5() {
        return null; // issue 5
    }

    public String getH5ShareTargetUrl() {
        return null; // issue 5
    }

    public String getH5ShareTitle() {
        return null; // issue 5
    }

    public void PlayFloatMovie(String videoKey) {
        // issue 5
    }

    public void playVideoByFullScreen(String url) {
        // issue 5
    }

    // issue 5: ISARFloatButtonUtil getFloatBtnUtil() joins with the ISARFloatButtonUtil class
    // issue 8: doShareActivity(SharedInfo) joins with SharedInfo

    public void doWeatherMode() {
        // issue 6: ARWeatherFragment
    }

    public void doDiscoverMode() {
        // issue 7: DiscoverFragmentNew
    }

    public void onAuthorClicked() {
        // issue 7: BrandFragment / PersonalFragment for authorId
    }

    public String getAuthorId() {
        return authorId; // issue 7
    }

    public void onPraisedItemClicked(HSScanDetail item, int mode) {
        // issue 7: PraisedFragmentNew (3002) / HistoryFragmentNew (3003)
    }

    public List<Object> getEditorInfoList(int position, int count, String authorId, String language, boolean fromCache) {
        return null; // issue 7
    }

    public List<ISARRandomInfo> getPraiseTopics(int position, int count, String imei, String language, boolean fromCache) {
        return null; // issue 7
    }

    public void updateUnreadLabel() {
        // issue 9: EaseMob unread count into tipFragment.mTipBottomUnreadMsgTv
    }
}
