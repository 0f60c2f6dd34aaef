/*
 * Wraps the ServerRequest calls the app makes to its server and turns each HTTP reply into a model
 * object, a flag or a status string. Network and JSON errors are printed and then returned as
 * null, false or "failed". Login and registration replies carry a cookie that saveCookie puts in
 * EyegicCookieStore, and getCookieString later joins the stored cookies for calls that need a
 * signed-in user. Video sharing is a chain of callbacks: the video goes to Alibaba OSS first, its
 * success starts the thumbnail upload, and the thumbnail's success reports both object keys to the
 * server through notifyUploadResult, with the handler and key fields shared along that chain.
 */
package com.albeno.ar.server;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.DataResult;
import com.albeno.ar.util.DataTool;
import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.ar.util.EyegicLog;
import com.albeno.ar.util.ListModel;
import com.albeno.ar.util.NetworkUtil;
import com.albeno.ar.util.RetrofitHelper;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.sdk.model.ISAREditorInfo;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.model.ISARTipImageInfo;
import com.albeno.sdk.server.ISARHttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 调用服务器接口实现类
 */
public class ServerApiImpl implements ServerApi {

    private static final String TAG = "ServerApiImpl";
    /**
     * Shared request object from ServerRequest.getInstance; every server call here goes through it
     * except doGetStartupImages.
     */
    private ServerRequest request;
    private Context context;
    //VR视频上传
    private AliFileUploader.TaskCancelHandler thumbUploadHandler;  //缩略图上传
    /**
     * Cleared once the video upload succeeds, which lets cancelUploadVideo fall through to the
     * thumbnail handle.
     */
    private AliFileUploader.TaskCancelHandler sourceUploadHandler; //源视频上传
    private AliFileUploader aliFileUploader;                       //阿里上传
    private QiniuFileUploader qiniuUploader;                       //七牛上传
    /**
     * Written only by the video success callback and read by the thumbnail success callback when
     * reporting to the server; stays "" until the video stage finishes.
     */
    private String videoObjectKey = "";
    /**
     * Taken from the finished thumbnail request just before notifyUploadResult is called.
     */
    private String thumbObjectKey = "";

    /**
     * Both uploaders are built once per instance; the Alibaba one takes the context and the other
     * takes the shared request object.
     */
    public ServerApiImpl(Context context) {
        request = ServerRequest.getInstance(context);
        this.context = context;
        this.qiniuUploader = new QiniuFileUploader(request);
        this.aliFileUploader = new AliFileUploader(context);
    }

    @Override
    public void doUploadVideo(final Context context, final String videoPath,
                              final String thumbPath, final String title,
                              final String desc, final UploadProgressListener listener) {
        // Second-stage callback; it only runs after the video callback below has started the
        // thumbnail upload.
        AliFileUploader.ProgressCallback thumbProc = new AliFileUploader.ProgressCallback() {
            @Override
            public void onSuccess(Object request, Object result) {
                handleThumbUploadSuccess((PutObjectRequest) request, (PutObjectResult) result);
            }

            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                handleThumbUploadProgress((PutObjectRequest) request, currentSize, totalSize);
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                handleThumbUploadFailure((PutObjectRequest) request, clientException, serviceException);
            }

            private void handleThumbUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                // The network check comes after the upload has finished: with no connection the
                // server is never told, the listener gets a failure and the chain ends here.
                if (!NetworkUtil.isNetWorkAvaliable(context)) {
                    listener.onUploadFailed();
                    return;
                }
                thumbObjectKey = request.getObjectKey();
                // Reads the videoObjectKey field filled by the video stage, which must already
                // have succeeded because only that stage starts this upload.
                ServerApiImpl.this.notifyUploadResult(videoObjectKey, thumbObjectKey, title, desc, listener);
                thumbUploadHandler = null;
            }

            private void handleThumbUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                listener.onUploadFailed();
            }

            private void handleThumbUploadProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // currentSize is multiplied as a long before dividing, so large files do not
                // overflow; e.g. 30 MB sent of 120 MB gives 25. The thumbnail stage reports its
                // own run from 0 to 100 after the video stage's run.
                int progress = (int) (currentSize * 100 / totalSize);
                listener.onProgress(progress);
            }
        };
        // First-stage callback; its success is the only place the thumbnail upload is started.
        AliFileUploader.ProgressCallback videoProc = new AliFileUploader.ProgressCallback() {
            @Override
            public void onSuccess(Object request, Object result) {
                handleVideoUploadSuccess((PutObjectRequest) request, (PutObjectResult) result);
            }

            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                handleVideoUploadProgress((PutObjectRequest) request, currentSize, totalSize);
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                handleVideoUploadFailure((PutObjectRequest) request, clientException, serviceException);
            }

            private void handleVideoUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                if (!NetworkUtil.isNetWorkAvaliable(context)) {
                    listener.onUploadFailed();
                    return;
                }
                // The key comes back from the finished request, so the field gets the same key
                // that was chosen below when the upload was started.
                String objectKey = request.getObjectKey();
                videoObjectKey = objectKey;
                // The thumbnail key is the signature of its path with no extension, unlike the
                // video key which gets ".mp4"; this local is separate from the field, which is
                // filled in by the thumbnail success callback.
                String thumbObjectKey = AliFileUploader.aliFileSign(thumbPath);
                thumbUploadHandler = aliFileUploader.asyncPutObjectFromLocalFile(thumbPath, thumbObjectKey, thumbProc);
                // Clearing the video handle after the thumbnail handle is set makes
                // cancelUploadVideo target the thumbnail task from now on.
                sourceUploadHandler = null;
            }

            private void handleVideoUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                listener.onUploadFailed();
            }

            private void handleVideoUploadProgress(PutObjectRequest request, long currentSize, long totalSize) {
                int progress = (int) (currentSize * 100 / totalSize);
                listener.onProgress(progress);
            }
        };

        // This local key is only passed to the uploader; the field of the same name is filled from
        // the finished request in the video callback.
        String videoObjectKey = AliFileUploader.aliFileSign(videoPath) + ".mp4";
        // Returns at once; the rest of the upload proceeds in the callbacks above.
        sourceUploadHandler = aliFileUploader.asyncPutObjectFromLocalFile(videoPath, videoObjectKey, videoProc);
    }

    /*
    通知上传结果
    */
    private void notifyUploadResult(String videoObjectKey, String thumbObjectKey, String title, String desc, UploadProgressListener listener) {
        // Stays false unless every step up to onUploadSuccess completes, so a null reply, a
        // non-200 code, or an IO or JSON error all end in onUploadFailed.
        boolean success = false;
        try {
            // Blocking request, made on the thread that delivered the thumbnail success callback.
            ISARHttpResponseInfo responseInfo = request.doUploadQiNiuVideo(videoObjectKey, thumbObjectKey, title, desc);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200) {
                JSONObject data = new JSONObject(responseInfo.getRespStr());
                if (listener != null) {
                    // video_id, share_url and thumb_url are required; a missing one throws
                    // JSONException and the upload is reported as failed.
                    String id = data.getString("video_id");
                    String url = data.getString("share_url");
                    String thumb = data.getString("thumb_url");
                    JSONArray weatherTitles = null;
                    List<String> weatherTitleList = null;
                    // Optional field: if it is absent or not an array, onUploadSuccess receives a
                    // null list rather than an empty one.
                    if (data.has("weather_share_title")) {
                        try {
                            weatherTitles = data.getJSONArray("weather_share_title");
                        } catch (JSONException e) {
                        }
                        if (weatherTitles != null) {
                            final int len = weatherTitles.length();
                            weatherTitleList = new ArrayList<String>(len);
                            for (int i = 0; i < len; i++) {
                                weatherTitleList.add(weatherTitles.getString(i));
                            }
                        }
                    }
                    // Sends a final 100 before success, after the thumbnail stage's own progress
                    // run.
                    listener.onProgress(100);
                    listener.onUploadSuccess(id, url, thumb, weatherTitleList);
                    success = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!success) {
            listener.onUploadFailed();
        }
    }

    @Override
    public void cancelUploadVideo(boolean cancelUpload) {

        // Only one task is cancelled per call: the video upload while it runs, otherwise the
        // thumbnail upload; with both handles null, or with false passed, nothing happens.
        if (cancelUpload) {
            if (sourceUploadHandler != null) {
                sourceUploadHandler.cancelTask();
                return;
            }

            if (thumbUploadHandler != null) {
                thumbUploadHandler.cancelTask();
            }

        }

    }

    @Override
    public String getH5StaticUrlForARTheme(String themeId, String videoId) {
        return request.doGetARH5Url(themeId, videoId);
    }

    @Override
    public String getH5StaticUrlForHelp() {
        return request.doGetHelpH5Url();
    }

    @Override
    public boolean getPhoneRegistAuthCode(int actionType, String phone) {
        // The code is asked from the same old API that checks it (postUserRegist); the reply,
        // with the time before another code may be asked, is kept for the phone screen.
        try {
            ISARHttpResponseInfo responseInfo = request.doGetPhoneRegistCode(phone);
            if (responseInfo == null || responseInfo.getHttpRespCode() != 200)
                return false;
            // Stores the raw reply body in the app's shared preferences; apply writes
            // asynchronously, and any failed request leaves the stored value unchanged.
            IdseeARApplication.getARInstance().getSp().edit()
                    .putString("user_request_code_json", responseInfo.getRespStr()).apply();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public UserInfo postUserRegist(String user, String password, String code, int actionType) {
        UserInfo userInfo = null;
        try {
            // Null is returned for a null reply, a non-200 code, an IO or JSON error, or a body
            // without "user".
            ISARHttpResponseInfo responseInfo = request.doPostUserRegist(user, password, code, actionType);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200) {
                //保存cookie到本地
                saveCookie(responseInfo);
                // The cookie is saved before the body is parsed, so a 200 reply with an unusable
                // body still leaves the session cookie stored.
                String data = responseInfo.getRespStr();

                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("user")) {
                    userInfo = new UserInfo(jsonObject.getJSONObject("user"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public UserInfo postUserRegist(int from, String openId, String token) {
        UserInfo userInfo = null;
        try {
            // Same flow as the password registration above, for the variant keyed by from, openId
            // and token.
            ISARHttpResponseInfo responseInfo = request.doPostUserRegist(from, openId, token);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200) {
                //保存cookie到本地
                saveCookie(responseInfo);
                String data = responseInfo.getRespStr();

                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("user")) {
                    userInfo = new UserInfo(jsonObject.getJSONObject("user"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public String postUploadResultCode(String code) {
        String md5 = null;
        try {
            // Sends the stored cookies as one string; returns the "md5" value, or null when the
            // reply is not 200, has an empty body or lacks that key.
            ISARHttpResponseInfo responseInfo = request.doPostUploadResultCode(getCookieString(), code);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200 &&
                    !TextUtils.isEmpty(responseInfo.getRespStr())) {
                JSONObject object = new JSONObject(responseInfo.getRespStr());
                if (object.has("md5")) {
                    md5 = object.getString("md5");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return md5;
    }

    @Override
    public UserInfo postModifyUserInfo(String field, String name, String pwd) {
        UserInfo userInfo = null;
        try {
            //修改用户名需要进行 URL 编码
            if (!TextUtils.isEmpty(name))
                name = URLEncoder.encode(name, "UTF-8");
            // URLEncoder turns a space into "+" and other characters into percent-encoded UTF-8,
            // e.g. "a b" becomes "a+b"; its UnsupportedEncodingException is an IOException and is
            // caught below.
            EyegicLog.d("login_cookie", "postModifyUserInfo");
            ISARHttpResponseInfo responseInfo = request.doPostModifyUserInfo(getCookieString(), field, name, pwd);
            if (responseInfo != null) {
                String data = responseInfo.getRespStr();

                // The body is parsed before the status code is checked, so any reply whose body is
                // not JSON ends in null.
                JSONObject jsonObject = new JSONObject(data);
                // A 200 reply builds the user from "user_modify"; a 400 with code 40983 or 40975
                // builds one from the whole error body instead; every other case returns null.
                if (responseInfo.getHttpRespCode() == 200 &&
                        jsonObject.has("user_modify"))
                    userInfo = new UserInfo(jsonObject.getJSONObject("user_modify"));
                else if (responseInfo.getHttpRespCode() == 400 && jsonObject.has("code") && (
                        jsonObject.getInt("code") == 40983 || jsonObject.getInt("code") == 40975))
                    //判断是否有code而且 code是 40983 , 40975
                    userInfo = new UserInfo(jsonObject);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public CommentPackage getCommentPackage(CommentQueryInfo info) {
        CommentPackage packageInfo = null;
        try {
            // Returns null for a non-200 reply, a body whose status is "error", or one without
            // "comments".
            ISARHttpResponseInfo responseInfo = request.doGetCommentInfo(info);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200) {
                String data = responseInfo.getRespStr();
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("status") && jsonObject.getString("status").equals("error")) {
                    return packageInfo;
                } else if (jsonObject.has("comments")) {
                    String comment = jsonObject.getString("comments");
                    // looker_count is required once comments are present; without it JSONException
                    // makes the result null.
                    int lookerCount = jsonObject.getInt("looker_count");
                    packageInfo = new CommentPackage(comment, lookerCount);
                    return packageInfo;
                } else {
                    return packageInfo;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    @Override
    public String postComment(LocalCommentInfo commentInfo) {
        // Results: "success", the server's "msg" for any other status, "expire" for a 400 with
        // code 40975, otherwise "failed", including a 200 reply without a "status" field.
        String status = "failed";
        try {
            ISARHttpResponseInfo responseInfo = request.doPostComment(getCookieString(), commentInfo);
            if (responseInfo != null) {
                //400响应时，判断这条评论已经失效
                if (responseInfo.getHttpRespCode() == 200) {
                    JSONObject jsonObject = new JSONObject(responseInfo.getRespStr());
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equals("success")) {
                            status = "success";
                        } else {
                            status = jsonObject.getString("msg");
                        }
                    }
                } else if (responseInfo.getHttpRespCode() == 400) {
                    JSONObject jsonObject = new JSONObject(responseInfo.getRespStr());
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 40975) {
                        status = "expire";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public void postThemeLookTimes(String id, String videoId) {
        try {
            // Nothing is returned to the caller; an IO error is only printed.
            ISARHttpResponseInfo responseInfo = request.doPostLookTimes(id, videoId);
            if (responseInfo != null) {
                responseInfo.getHttpRespCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String postShareInfo(String shareType, String shareData) {
        try {
            // The raw body is returned whatever the status code; null only when no reply came back
            // or the request threw.
            ISARHttpResponseInfo responseInfo = request.doPostShareInfo(shareType, shareData);
            if (responseInfo != null) {
                return responseInfo.getRespStr();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<ISARTipImageInfo> doGetStartupImages() throws IOException {
        // Goes through Retrofit instead of ServerRequest and runs synchronously on the calling
        // thread; IOException reaches the caller, and a non-2xx reply gives null.
        Response<DataResult<ListModel<ISARTipImageInfo>>> response = RetrofitHelper.create().bannerData().execute();
        if (response.isSuccessful())
            return DataTool.getListModelDetail(response.body());
        else
            return null;
    }

    @Override
    public ISAREditorInfo doLogin(String eyegicId, String password) {
        ISAREditorInfo editorInfo = null;
        try {
            ISARHttpResponseInfo responseInfo = request.doLogin(eyegicId, password);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200) {
                //登录成功后需要保存cookie
                saveCookie(responseInfo);
                // The same cookie string is also set on the ISARHttpServer singleton.
                ISARHttpServer.INSTANCE.setCookieString(responseInfo.getmCookieString());
                String response = responseInfo.getRespStr();
                if (!TextUtils.isEmpty(response)) {
                    JSONObject head = new JSONObject(response);
                    // Android's org.json getString coerces a nested object to its JSON text, so
                    // "data" is parsed again below whether it came as text or as an object;
                    // "editor_info" inside it is required.
                    String data = head.getString("data");
                    if (data != null && !TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        editorInfo = new ISAREditorInfo(jsonObject.getJSONObject("editor_info"));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return editorInfo;
    }

    @Override
    public boolean doLogout() {
        try {
            ISARHttpResponseInfo responseInfo = request.doLogout(getCookieString());
            // A null response means the logout request failed.
            if (responseInfo == null)
                return false;
            // The cookie from the logout reply is removed from the store even when the status code
            // is not 200; only a 200 returns true.
            String cookie = responseInfo.getmCookieString();
            if (!TextUtils.isEmpty(cookie)) {
                HttpUrl httpUrl = HttpUrl.parse(responseInfo.getRequest().getUrl());
                if (httpUrl != null) {
                    Cookie humCookie = Cookie.parse(httpUrl, cookie);
                    EyegicCookieStore.getInstance(context).deleteCookie(humCookie);
                }
            }
            if (responseInfo.getHttpRespCode() == 200)
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean doPraiseTopic(String topicId) {
        try {
            // As in the cancel-praise and feedback calls, only a 200 reply gives true; other
            // codes, a null reply and IO errors give false.
            ISARHttpResponseInfo responseInfo = request.doPraiseTopic(topicId);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200)
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean doCancelPraiseTopic(String topicId) {
        try {
            ISARHttpResponseInfo responseInfo = request.doCancelPraiseTopic(topicId);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean doFeedBack(String email, String content) {
        try {
            ISARHttpResponseInfo responseInfo = request.doFeedBack(email, content);
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200)
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
    保存cookie
     */
    private void saveCookie(ISARHttpResponseInfo responseInfo) {
        // The reply's single cookie string is parsed against the request URL, which supplies the
        // default domain and path, and stored under that URL; an empty cookie or an unparsable URL
        // saves nothing.
        String cookie = responseInfo.getmCookieString();
        if (!TextUtils.isEmpty(cookie)) {
            HttpUrl httpUrl = HttpUrl.parse(responseInfo.getRequest().getUrl());
            if (httpUrl != null) {
                Cookie humCookie = Cookie.parse(httpUrl, cookie);
                EyegicCookieStore.getInstance(context).addCookie(httpUrl.toString(), humCookie);
                EyegicLog.d("login_cookie", " saveCookie");
            }
        }
    }

    /**
     * Joins the stored cookies into one string for the calls that send them; a null or empty store
     * yields "".
     */
    private String getCookieString() {
        List<Cookie> cookies = EyegicCookieStore.getInstance(context).getCookies();
        EyegicLog.d("login_cookie", " EyegicCookieStore cookie is empty " + (cookies == null || cookies.size() == 0));
        if (cookies == null || cookies.size() == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (Cookie cookie : cookies) {
            builder.append(";");
            builder.append(cookie.toString());
        }
        // Each cookie's toString form is prefixed with ";" and only the first is removed: cookies
        // a=1 and b=2 give ";a=1;b=2", then "a=1;b=2".
        String cookieString = builder.toString().replaceFirst(";", "");
        EyegicLog.d("login_cookie", " getCookieString");
        return cookieString;
    }
}
