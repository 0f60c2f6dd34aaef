/*
 * Sets up the process at start: restores the chosen language, stores the storage paths, device id,
 * version, user agent and manifest keys in ISARConstants, creates the folders, then builds the
 * server API, the account source and the chat helper. Other classes reach it through the static
 * instance and applicationContext, which onCreate sets first, and through getSp and getApi. The
 * in-memory contact map lives here for the whole process and is emptied here only by logout.
 */
package com.albeno.ar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.server.ServerApi;
import com.albeno.ar.server.ServerApiImpl;
import com.albeno.ar.util.YxConstants;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARDeviceUtil;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.yixun.BuildConfig;
import com.albeno.yixun.R;
import com.bumptech.glide.request.target.ViewTarget;
import com.easemob.EMCallBack;
import com.yixun.chat.db.User;

import java.io.File;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：初始化常量、缓存目录、接口与登录信息
 */
public class IdseeARApplication extends Application {

    /**
     * Null until onCreate assigns it from getApplicationContext.
     */
    public static Context applicationContext;

    /**
     * Assigned first thing in onCreate; getInstance and getARInstance both return it.
     */
    private static IdseeARApplication instance;

    /**
     * The private albeno_ar_config preferences, handed to every BaseActivity through getSp.
     */
    private SharedPreferences mSp;

    private ServerApi mApi;

    /** 聊天联系人(内存) */
    private final Map<String, User> contactList = new HashMap<String, User>();

    public static IdseeARApplication getInstance() {
        return instance;
    }

    public static IdseeARApplication getARInstance() {
        return instance;
    }

    static {
        // PersonalRandomAdapter tags the views Glide loads into with their row holder, so Glide keeps its own under an id
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        // mSp has to be set before the language lookup below and before HuanshiHXSDKHelper.onInit,
        // which reads it back through getARInstance().getSp().
        mSp = getSharedPreferences("albeno_ar_config", Context.MODE_PRIVATE);
        // 恢复设置里选择的语言（SetActivity.switchLanguage 的 0 跟随系统，1 中文，2 日文，3 英文）
        Configuration config = getResources().getConfiguration();
        // The stored index picks from this array. For example, 2 gives Locale.JAPAN, and 0 (the
        // default when nothing is stored) keeps the system locale. Only 0 to 3 map to an entry.
        config.locale = new Locale[]{Locale.getDefault(), Locale.CHINA, Locale.JAPAN, Locale.ENGLISH}[mSp.getInt("app_state_switch_language", 0)];
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // getExternalFilesDir returns null when external storage isn't available, so the internal
        // files folder is used instead. The cache, video and log folders always sit under
        // whichever root was picked.
        File root = getExternalFilesDir(null);
        ISARConstants.APP_ROOT_DIRETCORY = (root != null ? root : getFilesDir()).getAbsolutePath();
        ISARConstants.APP_CACHE_DIRECTORY = ISARConstants.APP_ROOT_DIRETCORY + File.separator + "cache";
        ISARConstants.APP_VIDEO_DIRECTORY = ISARConstants.APP_ROOT_DIRETCORY + File.separator + "video";
        ISARConstants.APP_SCAN_ERROR_LOG_DIRETCORY = ISARConstants.APP_ROOT_DIRETCORY + File.separator + "log";
        ISARConstants.APP_IMEI = ISARDeviceUtil.getDeviceId(this);
        ISARConstants.APP_VERSION_NAME = BuildConfig.VERSION_NAME;
        ISARConstants.USER_AGENT = "YiXun/" + BuildConfig.VERSION_NAME + " (Android " + android.os.Build.VERSION.RELEASE + ")";
        // The three keys come from the manifest's meta-data. If the package lookup fails, they
        // keep their previous values and start-up goes on.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            ISARConstants.APP_KEY = metaData.getString("com.zallatia.www.app_key");
            ISARConstants.APP_ID = metaData.getString("com.zallatia.www.app_id");
            ISARConstants.APP_ID_HS = metaData.getString("com.zallatia.www.hs_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // YxConstants gets the same root, and checkRootDirectory then creates every folder,
        // including those of YxConstants.
        YxConstants.init(ISARConstants.APP_ROOT_DIRETCORY);
        checkRootDirectory();

        // These are created after the paths and keys are in place. HuanshiHXSDKHelper.onInit may
        // log back into chat right away, using the preferences set above.
        mApi = new ServerApiImpl(this);
        AccountDataSource.getInstance(this).init();
        HuanshiHXSDKHelper.getInstance().onInit(this);
    }

    /**
     * 初始化缓存文件目录
     */
    public void checkRootDirectory() {
        // Relies on the path constants that onCreate assigned just before calling it.
        ISARFilesUtil.mkdirs(ISARConstants.APP_ROOT_DIRETCORY);
        ISARFilesUtil.mkdirs(ISARConstants.APP_CACHE_DIRECTORY);
        ISARFilesUtil.mkdirs(ISARConstants.APP_VIDEO_DIRECTORY);
        ISARFilesUtil.mkdirs(ISARConstants.APP_SCAN_ERROR_LOG_DIRETCORY);
        YxConstants.mkdirs();
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    public ServerApi getApi() {
        return mApi;
    }

    /** 当前登录用户的id，与评论的 userId 比较 */
    public String getUserName() {
        // Returns an empty string rather than null when nobody has logged in.
        return mSp.getString("user_login_id", "");
    }

    public Map<String, User> getContactList() {
        return contactList;
    }

    /** 加入(或更新)联系人，已有的保留 */
    public void setContactList(Map<String, User> contacts) {
        contactList.putAll(contacts);
    }

    /** 退出聊天：清空联系人缓存并退出环信 */
    public void logout(boolean unbindDeviceToken, EMCallBack callBack) {
        // The local map is cleared before the chat logout, whatever that logout's result; the
        // callback only hears about the chat logout.
        contactList.clear();
        HuanshiHXSDKHelper.getInstance().logout(callBack);
    }
}
