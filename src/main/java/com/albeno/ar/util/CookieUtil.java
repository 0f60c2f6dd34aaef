/*
 * Reads and deletes the "editor_id" and "AU" cookies held in EyegicCookieStore. The getters scan a
 * copy of the store's cookies and return the matching cookie's full text form, or an empty string
 * when none matches. The clear methods delete the first match through the store, which also drops
 * its persisted entry.
 */
package com.albeno.ar.util;

import java.util.List;

import okhttp3.Cookie;

public class CookieUtil {
    public static String getEditorCookieString(EyegicCookieStore cookieStore) {
        String cookie = "";
        List<Cookie> cookies = cookieStore.getCookies();

        EyegicLog.d(EyegicLog.LOGIN_COOKIE,"cookie list size = " + cookies.size());
        if (cookies == null || cookies.size() == 0) {
            return "";
        }

        // The store keys cookies by name, so at most one cookie per name is present in this list.
        for (Cookie item : cookies) {
            EyegicLog.d(EyegicLog.LOGIN_COOKIE,"cookie name = " + item.name());

            if (item.name().equals("editor_id")) {
                // toString gives the Set-Cookie style text, including attributes such as expiry
                // and path, not only name=value.
                cookie = item.toString();
            }
        }

        return cookie;
    }

    public static String getCommentCookie(EyegicCookieStore cookieStore) {
        String cookie = "";
        List<Cookie> cookies = cookieStore.getCookies();

        if (cookies == null || cookies.size() == 0) {
            return "";
        }

        for (Cookie item : cookies) {
            if (item.name().equals("AU")) {
                cookie = item.toString();
            }
        }

        return cookie;
    }

    public static void clearEditorCookie(EyegicCookieStore cookieStore) {
        List<Cookie> cookies = cookieStore.getCookies();

        if (cookies != null && cookies.size() != 0) {
            for (Cookie item : cookies) {
                if (item.name().equals("editor_id")) {
                    cookieStore.deleteCookie(item);
                    // Returning right after the delete ends the loop. The list is a copy from
                    // getCookies, so the deletion does not disturb the iteration.
                    return;
                }
            }
        }
    }

    public static void clearCommentCookie(EyegicCookieStore cookieStore) {
        List<Cookie> cookies = cookieStore.getCookies();

        if (cookies != null && cookies.size() != 0) {
            for (Cookie item : cookies) {
                if (item.name().equals("AU")) {
                    cookieStore.deleteCookie(item);
                    return;
                }
            }
        }
    }

}
