/*
 * Single entry point to the chat SDK. onInit initializes it at start and logs back in when the
 * preference user_login_is_login_hx records an earlier successful chat login. The public login
 * stores the user's profile in LocalUserInfo and logs in with the app's user id and password, and
 * logout forwards to the SDK. Both logins go through the private login, whose success sets that
 * preference so the next start signs in again.
 */
package com.albeno.ar.huanxinchat;

import android.content.Context;
import android.content.SharedPreferences;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.EyegicLog;
import com.albeno.ar.vo.UserInfo;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.yixun.chat.utils.LocalUserInfo;

/**
 * 环信的初始化、登录与退出
 */
public class HuanshiHXSDKHelper {

    private static final HuanshiHXSDKHelper instance = new HuanshiHXSDKHelper();

    public static HuanshiHXSDKHelper getInstance() {
        return instance;
    }

    /**
     * 应用启动时初始化环信；上次登录过聊天的用户自动重新登录
     */
    public void onInit(Context context) {
        // EMChat is initialized before any login call below.
        EMChat.getInstance().init(context);
        // Needs IdseeARApplication.onCreate to have set the instance and its preferences first,
        // which it does before calling this.
        SharedPreferences sp = IdseeARApplication.getARInstance().getSp();
        if (sp.getBoolean("user_login_is_login_hx", false)) {
            // The chat id comes from LocalUserInfo, as stored by the public login; the password
            // comes from user_login_pwd in the app preferences.
            login(LocalUserInfo.getInstance(context).getUserInfo("hxid"), sp.getString("user_login_pwd", ""));
        }
    }

    public boolean isLogined() {
        return EMChat.getInstance().isLoggedIn();
    }

    /**
     * 应用登录成功后：写入聊天读取的本人资料，再以应用的用户 id 登录环信
     */
    public void login(Context context, UserInfo userInfo) {
        LocalUserInfo info = LocalUserInfo.getInstance(context);
        // The profile is written before logging in; hxid is the value onInit reads on the next
        // start.
        info.setUserInfo("hxid", userInfo.userId);
        info.setUserInfo("nick", userInfo.name);
        info.setUserInfo("avatar", userInfo.logo);
        info.setUserInfo("sex", String.valueOf(userInfo.sex));
        login(userInfo.userId, userInfo.passwd);
    }

    private void login(String hxId, String password) {
        EMChatManager.getInstance().login(hxId, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Only a success sets the flag; a failure is logged and leaves the flag as it was.
                IdseeARApplication.getARInstance().getSp().edit().putBoolean("user_login_is_login_hx", true).apply();
            }

            @Override
            public void onError(int code, String error) {
                EyegicLog.d("HuanshiHXSDKHelper", "login failed: " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void logout(EMCallBack callBack) {
        EMChatManager.getInstance().logout(callBack);
    }
}
