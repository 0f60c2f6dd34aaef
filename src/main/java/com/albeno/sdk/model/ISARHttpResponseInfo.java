/*
 * Has getters only, so the fields do not change after construction. The copy constructor copies
 * the four references, so both objects share the same request. The no-argument form leaves the
 * code at 0 and the rest null.
 */
package com.albeno.sdk.model;

import com.albeno.sdk.server.ISARHttpRequest;

/**
 * A reply from ISARHttpServer: status code, body text, the first Set-Cookie and the request it
 * answers.
 */
public class ISARHttpResponseInfo {

    private ISARHttpRequest request;
    private int httpRespCode;
    private String respStr;
    private String mCookieString;

    public ISARHttpResponseInfo() {
    }

    public ISARHttpResponseInfo(ISARHttpResponseInfo resp) {
        this(resp.request, resp.httpRespCode, resp.respStr, resp.mCookieString);
    }

    public ISARHttpResponseInfo(ISARHttpRequest request, int httpRespCode, String respStr, String cookieString) {
        this.request = request;
        this.httpRespCode = httpRespCode;
        this.respStr = respStr;
        this.mCookieString = cookieString;
    }

    public ISARHttpRequest getRequest() {
        return request;
    }

    public int getHttpRespCode() {
        return httpRespCode;
    }

    public String getRespStr() {
        return respStr;
    }

    /**
     * Holds the first Set-Cookie header value only, or null when the reply had none.
     */
    public String getmCookieString() {
        return mCookieString;
    }
}
