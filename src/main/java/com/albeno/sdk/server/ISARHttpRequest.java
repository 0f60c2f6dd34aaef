/*
 * Holds the parts of one request. Every map may stay null, which ISARHttpServer treats as nothing
 * to send. The fields are package-private so that ISARHttpServer reads them directly. The setters
 * keep the given map itself, so later changes to that map alter this request.
 */
package com.albeno.sdk.server;

import java.util.Map;

/**
 * One request for ISARHttpServer: the URL, then headers, query, form/JSON body, files to upload
 * (field name to file path) and the Cookie header.
 */
public class ISARHttpRequest {

    private final String url;
    Map<String, String> headerParams;
    Map<String, String> urlParams;
    Map<String, String> bodyParams;
    Map<String, String> fileParams;
    String mCookieString;

    public ISARHttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    public void setUrlParams(Map<String, String> urlParams) {
        this.urlParams = urlParams;
    }

    public void setBodyParams(Map<String, String> bodyParams) {
        this.bodyParams = bodyParams;
    }

    public void setFileParams(Map<String, String> fileParams) {
        this.fileParams = fileParams;
    }

    public void setmCookieString(String cookieString) {
        this.mCookieString = cookieString;
    }
}
