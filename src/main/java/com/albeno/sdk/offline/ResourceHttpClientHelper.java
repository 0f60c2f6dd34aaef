/*
 * Checks a remote server for resource updates on a shared thread pool and reports the answer
 * through a callback. getInstance must run before any post, because it fills the static pool field
 * that starts as null. Each post builds a request with common headers and form parameters. It
 * treats a null reply or an IOException as failure.
 */
package com.albeno.sdk.offline;

import com.albeno.sdk.server.ISARHttpClient;
import com.albeno.sdk.server.ISARHttpRequest;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.server.ISARResourceChangeInfo;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARThreadPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ResourceHttpClientHelper {
    private static final String TAG = "ResourceHttpClientHelper";

    /**
     * Assigned in getInstance only while still null, so a value already placed here by a subclass
     * is kept.
     */
    protected static ISARThreadPool mISARThreadPool = null;

    private static ResourceHttpClientHelper sharedInstance;

    /**
     * Synchronized so that concurrent first calls set up the pool and the helper once.
     */
    public static synchronized ResourceHttpClientHelper getInstance() {
        if (null == mISARThreadPool) {
            mISARThreadPool = ISARThreadPool.INSTANCE;
        }

        if(sharedInstance == null) {
            sharedInstance = new ResourceHttpClientHelper();
        }

        return sharedInstance;
    }

    public Map<String, String> getHttpHeaderPrams(){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("imei", ISARConstants.APP_IMEI);
        headers.put("User-Agent", ISARConstants.USER_AGENT);
        headers.put("version", ISARConstants.APP_VERSION_NAME);
        // When EYEGIC_MODEL is true, the appKey and appid headers are left out.
        if (!ISARHttpServerURL.EYEGIC_MODEL) {
            headers.put("appKey", ISARConstants.APP_KEY);
            headers.put("appid", ISARConstants.APP_ID);
        }
        return headers;
    }
    /**
     * 发送检测远程服务端是否有资源更新
     */
    public void doPostCheckResouceInfo(final String md5s, final String opDatetime, final PostResourceInfoCallBack callBack) {
        // The request runs on a pool thread, so the callback is also invoked on that thread rather
        // than the caller's.
        mISARThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getCheckResourceInfoUrl());
                request.setHeaderParams(getHttpHeaderPrams());
                Map<String, String> params = new HashMap<String, String>(1);
                params.put("ctype", "android");
                params.put("md5s", md5s);
                params.put("op_datetime", opDatetime);
                request.setBodyParams(params);

                ISARResourceChangeInfo changeInfo;
                try {
                    changeInfo = ISARHttpClient.INSTANCE.postResourceInfo(request);
                } catch (IOException e) {
                    // An IOException is mapped to null so it reaches onFailed like an empty reply.
                    changeInfo = null;
                    e.printStackTrace();
                }

                if(changeInfo == null) {
                    callBack.onFailed();
                } else {
                    callBack.onSuccess(changeInfo);
                }
            }
        });
    }

    public interface PostResourceInfoCallBack {
        void onSuccess(ISARResourceChangeInfo changeInfo);
        void onFailed();
    }
}
