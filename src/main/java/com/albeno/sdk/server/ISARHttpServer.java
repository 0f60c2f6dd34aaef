/*
 * Builds OkHttp requests from ISARHttpRequest and runs them, blocking the caller's thread, through
 * one shared OkHttpClient. Every verb first goes through builder, which parses the URL, appends
 * query parameters, sets headers and picks the cookie. Every verb ends in execute, which reads the
 * whole body and closes the response. The shared cookieString is singleton state, used by every
 * request whose own cookie is empty.
 */
package com.albeno.sdk.server;

import android.text.TextUtils;

import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP client (OkHttp). Every reply is returned with its status code, body and
 * Set-Cookie, whatever the code; only a failed connection throws. A request without its own
 * cookie sends the one given to setCookieString (the signed-in editor's session).
 */
public enum ISARHttpServer {

    INSTANCE;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    private String cookieString;

    public void setCookieString(String cookieString) {
        this.cookieString = cookieString;
    }

    public ISARHttpResponseInfo doGet(ISARHttpRequest request) throws IOException {
        return execute(request, builder(request).get());
    }

    /** Form post; with file params a multipart post carrying the files and the body params. */
    public ISARHttpResponseInfo doPost(ISARHttpRequest request) throws IOException {
        RequestBody body;
        // Multipart is used only when at least one file is given. An empty fileParams map falls
        // back to a URL-encoded form.
        if (request.fileParams != null && !request.fileParams.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : request.fileParams.entrySet()) {
                // Each value is a local path, and the part's file name is its last segment:
                // /sdcard/a/photo.jpg is sent as photo.jpg under its field name.
                File file = new File(e.getValue());
                multipart.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            if (request.bodyParams != null) {
                for (Map.Entry<String, String> e : request.bodyParams.entrySet()) {
                    // Null values are skipped rather than sent as empty fields, as in form bodies
                    // and headers too.
                    if (e.getValue() != null) {
                        multipart.addFormDataPart(e.getKey(), e.getValue());
                    }
                }
            }
            body = multipart.build();
        } else {
            body = formBody(request);
        }
        return execute(request, builder(request).post(body));
    }

    /** Posts the body params as one JSON object. */
    public ISARHttpResponseInfo doPostJson(ISARHttpRequest request) throws IOException {
        String json = new Gson().toJson(request.bodyParams);
        return execute(request, builder(request).post(RequestBody.create(JSON, json)));
    }

    public ISARHttpResponseInfo doDelete(ISARHttpRequest request) throws IOException {
        Request.Builder builder = builder(request);
        // Without body params the DELETE has no body. With them it carries a URL-encoded form.
        return execute(request, request.bodyParams == null ? builder.delete() : builder.delete(formBody(request)));
    }

    private RequestBody formBody(ISARHttpRequest request) {
        FormBody.Builder form = new FormBody.Builder();
        if (request.bodyParams != null) {
            for (Map.Entry<String, String> e : request.bodyParams.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        return form.build();
    }

    private Request.Builder builder(ISARHttpRequest request) throws IOException {
        HttpUrl url = HttpUrl.parse(request.getUrl());
        // HttpUrl.parse returns null for text it cannot read as an http or https URL. A bad URL
        // therefore fails with IOException before any network call.
        if (url == null) {
            throw new IOException("Bad URL " + request.getUrl());
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        if (request.urlParams != null) {
            for (Map.Entry<String, String> e : request.urlParams.entrySet()) {
                // addQueryParameter encodes both key and value and keeps any query already in the
                // URL: ?a=1 plus b=2 gives ?a=1&b=2.
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (request.headerParams != null) {
            for (Map.Entry<String, String> e : request.headerParams.entrySet()) {
                if (e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        // A non-empty cookie on the request wins; otherwise the shared one is sent. When both are
        // empty, no Cookie header is sent.
        String cookie = TextUtils.isEmpty(request.mCookieString) ? cookieString : request.mCookieString;
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        return builder;
    }

    private ISARHttpResponseInfo execute(ISARHttpRequest request, Request.Builder builder) throws IOException {
        // try-with-resources closes the response, so body.string() must run inside it. The body is
        // read fully into memory whatever the status code.
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            List<String> cookies = response.headers("Set-Cookie");
            return new ISARHttpResponseInfo(request, response.code(), body == null ? null : body.string(),
                    cookies.isEmpty() ? null : cookies.get(0));
        }
    }
}
