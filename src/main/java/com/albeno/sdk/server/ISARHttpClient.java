/*
 * The single enum instance sends a request through ISARHttpServer.doPost and turns the body of a
 * 200 reply into ISARResourceChangeInfo with Gson.
 */
package com.albeno.sdk.server;

import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Posts the offline-resource check and reads the server's answer.
 */
public enum ISARHttpClient {

    INSTANCE;

    /** Null unless the server answers 200 with a JSON object. */
    public ISARResourceChangeInfo postResourceInfo(ISARHttpRequest request) throws IOException {
        ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doPost(request);
        // Any other status, other 2xx codes included, gives null. A failed connection still throws
        // IOException from doPost.
        if (responseInfo.getHttpRespCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try {
            return new Gson().fromJson(responseInfo.getRespStr(), ISARResourceChangeInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
