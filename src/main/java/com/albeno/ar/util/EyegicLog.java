/*
 * Debug logging filtered by tag: d writes to Logcat only while enabled is true and the tag is not
 * switched off in tagEnabled. The constants are the tag names used across the app.
 */
package com.albeno.ar.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EyegicLog {

    private static boolean enabled = true;

    private static Map<String,Boolean> tagEnabled = new HashMap<>();

    public static final String LOGIN_COOKIE = "login_cookie";

    public static final String MAP_LOCATION = "map_location";

    public static final String PERMISSION_UTIL = "permission_util";

    public static final String USER_LOG = "user_log";

    public static final String FRAGMENT_NAME = "fragment_name";
    public static final String COMMENT_LOGO = "comment_logo";
    public static final String COMMENT_MESSAGE = "comment_message";
    public static final String DB_UTIL = "db_util";

    public static final String BRAND_DATA = "brand_data";
    public static final String SCAN_RETRY = "scan_retry";

    static {
        tagEnabled.put(LOGIN_COOKIE, true);
    }

    public static void d(String tag, String msg){
        if(enabled){
            // 未登记在tagEnabled中或值为true的标签才打印日志
            if(tagEnabled.get(tag) == null || tagEnabled.get(tag) == true){
                Log.d(tag, msg);
            }
        }
    }
}
