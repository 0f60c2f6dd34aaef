/*
 * Wraps the local_userinfo SharedPreferences as a store of string values by key. getInstance
 * builds a new wrapper on every call, but every wrapper reads and writes the same preferences
 * file.
 */
package com.yixun.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的聊天资料：本人的 hxid、nick、avatar、sex，以及对方的 &lt;id&gt;user_*
 */
public class LocalUserInfo {
    private final SharedPreferences sp;

    private LocalUserInfo(Context context) {
        sp = context.getSharedPreferences("local_userinfo", Context.MODE_PRIVATE);
    }

    public static LocalUserInfo getInstance(Context context) {
        return new LocalUserInfo(context);
    }

    public void setUserInfo(String key, String value) {
        // apply writes to disk asynchronously. A later getUserInfo in the same process already
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getUserInfo(String key) {
        // Missing keys return an empty string instead of null.
        return sp.getString(key, "");
    }
}
