/*
 * Returns the current time in epoch milliseconds, read from an HTTP server's Date header; the
 * server comes from the yixun.server system property or a built-in default. It falls back to the
 * device clock on any exception, and it blocks on the network.
 */
package com.albeno.ar.util;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class EyegicDateUtil {

    public static long getCurrentDate(){
        long currentTime = 0;
        try {
            URL url = new URL(System.getProperty("yixun.server", "http://www.baidu.com"));//百度
            URLConnection urlc = url.openConnection();
            urlc.connect();
            // URLConnection.getDate returns 0 when the response has no Date header, and that 0 is
            // returned unchanged.
            currentTime =  urlc.getDate();
        } catch (Exception e) {
            e.printStackTrace();
            currentTime = new Date().getTime();
        }

        return currentTime;
    }
}
