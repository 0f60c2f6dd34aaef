/*
 * Keeps OkHttp cookies in a name-keyed in-memory map that is mirrored to a SharedPreferences file,
 * so they survive restarts. Each cookie is persisted under "cookie_" plus its name, as its origin
 * URL and cookie text joined by "-----". A "names" entry lists the stored names, separated by ";".
 * The constructor rebuilds the map from these entries and then purges expired cookies on a
 * background thread. getInstance creates the single instance on first use; getCookies hands out
 * copies.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.albeno.sdk.util.ISARThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class EyegicCookieStore {

    /**
     * Only the Context from the first getInstance call is used; later calls ignore their argument.
     */
    private static EyegicCookieStore instance;
    private final SharedPreferences preferences;
    /**
     * Keyed by cookie name alone, so same-named cookies from different domains or paths replace
     * one another.
     */
    private final ConcurrentHashMap<String, Cookie> cookies;

    private EyegicCookieStore(Context context) {
        preferences = context.getSharedPreferences("CookieCacheFile", 0);//存放cookie的SharedPreferences文件
        cookies = new ConcurrentHashMap<>();

        String storeCookieNames = preferences.getString("names", null);//将cookie以键值对保存在sp中,这里取cookie的name
        EyegicLog.d(EyegicLog.LOGIN_COOKIE,"EyegicCookieStore storeCookieNames = " + storeCookieNames);
        // When "names" is absent or empty, nothing is loaded and no expiry sweep is scheduled.
        if (!TextUtils.isEmpty(storeCookieNames)) {
            String[] cookieNames = TextUtils.split(storeCookieNames, ";");//分割存放在一起的cookie的name
            for (String name : cookieNames) {
                String encodedCookie = preferences.getString("cookie_" + name, null);//通过name值取出cookie
                EyegicLog.d(EyegicLog.LOGIN_COOKIE,"EyegicCookieStore cookie_" + name +" encodedCookie found = " + (encodedCookie != null));
                if (encodedCookie != null) {
                    // An entry that does not decode is skipped and left in preferences.
                    Cookie decodedCookie = decodeCookie(encodedCookie);//拆分出网址与cookie并解析
                    if (decodedCookie != null) {
                        EyegicLog.d(EyegicLog.LOGIN_COOKIE,"EyegicCookieStore decodedCookie put " + decodedCookie.name());
                        cookies.put(decodedCookie.name(), decodedCookie);//将cookie放到集合当中(以cookie的name为键名)
                    }
                }
            }

            // The sweep runs on the thread pool because getCurrentDate opens a network connection;
            // until it finishes, already-expired cookies can still be returned.
            ISARThreadPool.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    removeExpiredCookies(EyegicDateUtil.getCurrentDate());
                }
            });
        }
    }

    public static synchronized EyegicCookieStore getInstance(Context context) {//单例
        if (instance == null) {
            instance = new EyegicCookieStore(context);
        }
        return instance;
    }

    public void addCookie(String uri, Cookie cookie) {
        EyegicLog.d(EyegicLog.LOGIN_COOKIE,"addCookie cookie name = " + cookie.name());
        // A cookie with an empty value is ignored completely: it is neither stored nor used to
        // remove a same-named one.
        if (TextUtils.isEmpty(cookie.value())) {
            return;
        }

        // A cookie whose expiry is not in the future acts as a deletion of any same-named entry in
        // the map.
        if(cookie.expiresAt() > System.currentTimeMillis()){
            cookies.put(cookie.name(), cookie);
        }else{
            cookies.remove(cookie.name());
        }

        SharedPreferences.Editor prefsWriter = preferences.edit();
        // The index is rebuilt from the current key set on each add, so it tracks the map.
        prefsWriter.putString("names", TextUtils.join(";", cookies.keySet()));
        prefsWriter.putString("cookie_" + cookie.name(), encodeCookie(uri, cookie));//将uri与cookie拼接后写入
        prefsWriter.apply();
    }

    /**
     * Clears the persisted entries and the in-memory map.
     */
    public void clear() {
        SharedPreferences.Editor prefsWriter = preferences.edit();
        // Keys are read before the map is cleared, because the preference keys are derived from
        // them.
        for (String name : cookies.keySet()) {
            prefsWriter.remove("cookie_" + name);
        }
        prefsWriter.remove("names");
        prefsWriter.apply();
        cookies.clear();
    }


    /**
     * nowDate is in epoch milliseconds, compared with each expiresAt. Removing entries during the
     * loop is allowed because ConcurrentHashMap's views never throw
     * ConcurrentModificationException.
     */
    private void removeExpiredCookies(long nowDate) {

        SharedPreferences.Editor prefsWriter = preferences.edit();
        Set<Map.Entry<String, Cookie>> map = cookies.entrySet();
        for(Map.Entry<String, Cookie> item:map){
            String name = item.getKey();
            long value = item.getValue().expiresAt();
            if(nowDate > value){
                cookies.remove(name);
                prefsWriter.remove("cookie_" + name);
            }
        }

        prefsWriter.putString("names", TextUtils.join(";", cookies.keySet()));

        prefsWriter.apply();
    }

    public List<Cookie> getCookies() {
        // A fresh list, so callers can delete from the store while iterating it, as CookieUtil
        // does.
        return new ArrayList<>(cookies.values());
    }

    public void deleteCookie(Cookie cookie) {
        // Only the name is used to find the entry. The "names" index is not rewritten here; on the
        // next load, a listed name with no stored entry is skipped because getString returns null.
        String uniqueCookieString = cookie.name();

        cookies.remove(uniqueCookieString);

        SharedPreferences.Editor prefsWriter = preferences.edit();
        prefsWriter.remove("cookie_" + uniqueCookieString);
        prefsWriter.apply();
    }


    private Cookie decodeCookie(String cookieString) {
        // The expected form is url-----cookieText. A string without the separator, or with an
        // empty URL part, decodes to null.
        if(cookieString.contains("-----")){
            String[] cookieInfo = cookieString.split("-----");
            if(cookieInfo.length > 1){
                String uri = cookieInfo[0];
                if(TextUtils.isEmpty(uri)) return null;
                cookieString = cookieInfo[1];
                return Cookie.parse(HttpUrl.parse(uri),cookieString);
            }
        }

        return null;
    }

    private String encodeCookie(String uri,Cookie cookie) {
        //cookie的跟域名绑定的,因此需要保存对应的网址
        return uri + "-----" + cookie;
    }

}
