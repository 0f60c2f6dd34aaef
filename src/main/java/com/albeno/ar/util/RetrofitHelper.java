package com.albeno.ar.util;

import com.albeno.ar.IdseeARApplication;
import com.albeno.sdk.server.ISARHttpServerURL;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds DataServiceInterface on the same host as the old API, with the app's cookie store, so the
 * sign-in session goes with every call.
 */
public class RetrofitHelper {

    private static OkHttpClient client;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static synchronized DataServiceInterface create() {
        if (client == null) {
            final EyegicCookieStore store = EyegicCookieStore.getInstance(IdseeARApplication.applicationContext);
            client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    for (Cookie cookie : cookies) {
                        store.addCookie(url.toString(), cookie);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = new ArrayList<>();
                    for (Cookie cookie : store.getCookies()) {
                        if (cookie.matches(url)) cookies.add(cookie);
                    }
                    return cookies;
                }
            }).build();
        }
        return new Retrofit.Builder()
                .baseUrl(ISARHttpServerURL.getHttpUrl())
                .client(client)
                // 回调在主线程执行（与 Android 上的 Retrofit 默认一致）
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        MAIN.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DataServiceInterface.class);
    }
}
