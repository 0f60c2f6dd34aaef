/*
 * Wraps the app's server API and Qiniu uploads behind one shared object created on first use. Each
 * request method turns a key into a full URL through buildUrl, which joins the base from
 * ISARHttpServerURL with a path from the urlPaths table. It then attaches the common headers from
 * buildHeaders, fills URL, body or file parameters and sometimes a cookie, and hands the request
 * to ISARHttpServer.INSTANCE. The response comes back as the method's result, and IOException from
 * the call reaches the caller. Two methods only build URL strings, and both Qiniu upload methods
 * share one UploadManager.
 */
package com.albeno.ar.server;

import android.content.Context;
import android.text.TextUtils;

import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.server.ISARHttpRequest;
import com.albeno.sdk.server.ISARHttpServer;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARConstants;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ServerRequest {

    /**
     * Built by the first getInstance call and returned unchanged by every later call.
     */
    private static ServerRequest instance;
    /**
     * Maps endpoint keys to path suffixes. The constructor fills it and buildUrl only reads it
     * afterwards, so a key must be registered here before any method can name it.
     */
    private HashMap<String, String> urlPaths;
    /**
     * Stays null until the first Qiniu upload call creates it; after that, both upload methods
     * reuse the same manager.
     */
    private UploadManager uploadManager;

    private ServerRequest(Context context){
        // Request methods reach paths only through these keys. The stats and collection paths end
        // in a slash so that callers can append a resource id directly.
        urlPaths = new HashMap<>();
        // 获取七牛token
        urlPaths.put("sub_url_qiniu_get_token",                 "/api/token/qiniu");
        // 上传七牛视频
        urlPaths.put("sub_url_qiniu_upload_video",              "/api/uploadqiniu/video");
        // 根据key获取视频地址
        urlPaths.put("sub_url_get_theme_videourl",              "/api/video_url/resolve");
        // 获取升级相关信息
        urlPaths.put("sub_url_get_update_info",                 "/api/app/version");
        // AR识别页面
        urlPaths.put("sub_url_ar_h5_url",                       "/api/resource/recognize");
        // 帮助H5
        urlPaths.put("sub_url_help_h5_url",                     "/html/html/app_help.html");
        // 用户相关接口：用户注册（获取手机验证码）
        urlPaths.put("sub_url_user_regist",                     "/api/app_user/registogin");
        // 用户相关接口：文件上传，POST请求
        urlPaths.put("sub_url_upload",                          "/api/app_user/upload");
        // 用户相关接口：修改用户信息
        urlPaths.put("sub_url_modify_user_info",                "/api/app_user/modify");
        // 用户相关接口：评论接口，获取评论GET 请求，发表评论POST请求
        urlPaths.put("sub_url_user_comment",                    "/api/app_user/comment");
        // 用户相关接口：提交创意被查看情况
        urlPaths.put("sub_url_post_look_times",                 "/api/looker/push/data");
        // 用户相关接口：联系人文件
        urlPaths.put("sub_url_user_conversations",              "/api/communication/linkman/file");
        // 提交分享信息的URL
        urlPaths.put("sub_url_post_share_info",                 "/api/resource/stats/");
        // 启动页相关接口
        urlPaths.put("sub_url_get_start_image",                 "/yixun/api/banner");
        // 点赞的主题列表
        urlPaths.put("sub_url_get_priase_topics",               "/api/resource/collection");
        // 获取个人主题信息
        urlPaths.put("sub_url_get_personal_info",               "/api/editor/info");
        // 获取个人主题的搜索信息
        urlPaths.put("sub_url_get_random_data",                 "/api/resource/random");
        // 主题点赞
        urlPaths.put("sub_url_post_praise_topic",               "/api/resource/collection/");
        // 后台登录
        urlPaths.put("sub_url_post_urer_login",                 "/api/editor/login");
        // 后台登出
        urlPaths.put("sub_url_get_user_logout",                 "/api/editor/logout");
        // 意见反馈
        urlPaths.put("sub_url_post_feed_back",                  "/api/feedback");
    }

    /**
     * Creates the instance on the first call. The context is only handed to the constructor then;
     * later calls return the existing object whatever context they pass.
     */
    public static ServerRequest getInstance(Context context){
        if(instance == null){
            instance = new ServerRequest(context);
        }
        return instance;
    }

    /**
     * Joins the base URL with the registered path, so sub_url_qiniu_get_token gives the base
     * followed by /api/token/qiniu. An unregistered key makes the map lookup return null, and
     * string concatenation then appends the text null to the base.
     */
    private String buildUrl(String path){
        return ISARHttpServerURL.getHttpUrl() + urlPaths.get(path);
    }

    /**
     * Creates the shared manager on first use, then passes key, token, handler and options
     * straight to UploadManager.put with null in the second position. The outcome is reported
     * through the handler, not as a return value.
     */
    public void doUploadVideo2QiNiu(String token, String key, UpCompletionHandler handler , UploadOptions options) {
        if (uploadManager == null){
            uploadManager = new UploadManager();
        }
        uploadManager.put(key,null,token,handler,options);
    }

    /**
     * Does the same as doUploadVideo2QiNiu, including the lazy creation of the shared manager;
     * only the method name differs.
     */
    public void doUploadThumb2QiNiu(String token, String key, UpCompletionHandler handler , UploadOptions options) {
        if (uploadManager == null){
            uploadManager = new UploadManager();
        }
        uploadManager.put(key,null,token,handler,options);
    }

    /**
     * Sends a GET to the token path with the file name as the filename query parameter, and
     * returns the response without parsing it.
     */
    public ISARHttpResponseInfo getQiNiuUploadToken(String filename) throws IOException{
        String method = buildUrl("sub_url_qiniu_get_token");
        ISARHttpRequest request = new ISARHttpRequest(method);
        Map<String,String> urlParams = new HashMap<>();
        urlParams.put("filename",filename);
        request.setUrlParams(urlParams);
        request.setHeaderParams(buildHeaders());
        return ISARHttpServer.INSTANCE.doGet(request);
    }

   /**
    * Sends a POST whose body carries the two upload keys under video and thumb and the two
    * checksums under md5 and ar_weather_video.
    */
   public ISARHttpResponseInfo doUploadQiNiuVideo(String videoKey, String thumdKey, String md5, String arInfoVideoMd5) throws IOException{
       String url = buildUrl("sub_url_qiniu_upload_video");
       ISARHttpRequest request = new ISARHttpRequest(url);
       Map<String,String> bodyParams =new HashMap<>();
       bodyParams.put("video",videoKey);
       bodyParams.put("thumb",thumdKey);
       bodyParams.put("md5",md5);
       bodyParams.put("ar_weather_video",arInfoVideoMd5);
       request.setHeaderParams(buildHeaders());
       request.setBodyParams(bodyParams);
       return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * Sends a GET that passes the given key as the key query parameter, so the server can resolve
     * it to a video address.
     */
    public ISARHttpResponseInfo doGetThemeVideoUrl(String key) throws IOException {
        String url = buildUrl("sub_url_get_theme_videourl");
        ISARHttpRequest request = new ISARHttpRequest(url);
        Map<String,String> urlParam = new HashMap<>();
        urlParam.put("key",key);
        request.setUrlParams(urlParam);
        request.setHeaderParams(buildHeaders());
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * Builds a string only and sends no request. Values are appended as given, without escaping.
     * With md5 a and similar b the result is base?md5=a&similar_md5=b; with only similar b it is
     * base?similar_md5=b; with both empty it is the bare path.
     */
    public String doGetARH5Url(String md5, String similar) {
        StringBuilder urlBuilder = new StringBuilder(buildUrl("sub_url_ar_h5_url"));
        if (!TextUtils.isEmpty(md5)){
            urlBuilder.append("?md5="+md5);
        }
        if (!TextUtils.isEmpty(similar)){
            // 若前面没有查询参数，则以"?"开头
            urlBuilder.append((TextUtils.isEmpty(md5) ? "?" : "&") + "similar_md5="+similar);
        }
        return urlBuilder.toString();
    }

    public String doGetHelpH5Url(){
        return buildUrl("sub_url_help_h5_url");
    }

    /**
     * Sends a GET on the same path that doPostUserRegist posts to, with the number as the tel
     * query parameter.
     */
    public ISARHttpResponseInfo doGetPhoneRegistCode(String phoneNum) throws IOException {
        String url = buildUrl("sub_url_user_regist");
        ISARHttpRequest request = new ISARHttpRequest(url);
        Map<String,String> urlParam = new HashMap<>();
        urlParam.put("tel", phoneNum);
        request.setUrlParams(urlParam);
        request.setHeaderParams(buildHeaders());
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * Chooses the body from the first non-empty identifier, and tel takes priority. If tel and sa
     * are both given, only tel and sc are sent and st is ignored. If only sa is given, sa and the
     * decimal text of st are sent. If both are empty, it returns null without a request.
     */
    public ISARHttpResponseInfo doPostUserRegist(String tel, String sc, String sa, int st) throws IOException {
        String url = buildUrl("sub_url_user_regist");
        ISARHttpRequest request = new ISARHttpRequest(url);
        Map<String,String> bodyParams = new HashMap<>();
        // Headers are set before the branch so that both posting paths carry them.
        request.setHeaderParams(buildHeaders());
        if (!TextUtils.isEmpty(tel)){
            bodyParams.put("tel",tel);
            bodyParams.put("sc",sc);
            request.setBodyParams(bodyParams);
            return ISARHttpServer.INSTANCE.doPost(request);
        }
        else if (!TextUtils.isEmpty(sa)){
            bodyParams.put("sa",sa);
            bodyParams.put("st",String.valueOf(st));
            request.setBodyParams(bodyParams);
            return ISARHttpServer.INSTANCE.doPost(request);
        }
        return null;
    }

    /**
     * Always posts all three fields: the type goes as decimal text under st, openId under sa and
     * nickname under uid. Unlike the other overload, empty values still go out.
     */
    public ISARHttpResponseInfo doPostUserRegist(int type,String openId,String nickname) throws IOException {
        String url = buildUrl("sub_url_user_regist");
        ISARHttpRequest request = new ISARHttpRequest(url);
        Map<String,String> bodyParams = new HashMap<>();
        request.setHeaderParams(buildHeaders());
        bodyParams.put("st",String.valueOf(type));
        bodyParams.put("sa",openId);
        bodyParams.put("uid",nickname);
        request.setBodyParams(bodyParams);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * 上传验证码图片
     *
     * @param filePath 图片路径
     * @return 服务器返回码
     */
    public ISARHttpResponseInfo doPostUploadResultCode(String cookie, String filePath) throws IOException {
        // Delegates to doPostUpload with the field name file, so the server receives the image
        // under that file parameter.
        String subUrl = buildUrl("sub_url_upload");
        String fieldName = "file";
        return doPostUpload(cookie, fieldName, filePath, subUrl);
    }

    /**
     * 修改用户信息
     *
     * @param logoUrl 用户头像地址
     * @param nickName 昵称
     * @param gender 性别
     * @param cookie cookie数据
     * @return 服务器返回码
     */
    public ISARHttpResponseInfo doPostModifyUserInfo(String cookie, String logoUrl, String nickName, String gender) throws IOException {
        String subUrl = buildUrl("sub_url_modify_user_info");
        // Returns null without a request when all three values are empty, so callers must handle a
        // null response.
        if (TextUtils.isEmpty(logoUrl) && TextUtils.isEmpty(nickName) && TextUtils.isEmpty(gender)){
            return null;
        }
        else {
            ISARHttpRequest request = new ISARHttpRequest(subUrl);
            request.setHeaderParams(buildHeaders());
            // The cookie is attached to this request only; the shared cookie on ISARHttpServer is
            // not changed.
            request.setmCookieString(cookie);
            // The avatar wins: if logoUrl is set, only logo is sent and any name or gender is
            // dropped. For example, logo plus nickname posts logo alone, and a second call is
            // needed for the name.
            if (!TextUtils.isEmpty(logoUrl)){
                Map<String,String> bodyParams = new HashMap<>();
                bodyParams.put("logo",logoUrl);
                request.setBodyParams(bodyParams);
                return ISARHttpServer.INSTANCE.doPost(request);
            }
            else if (!TextUtils.isEmpty(nickName)&&!TextUtils.isEmpty(gender)){
                Map<String,String> bodyParams = new HashMap<>();
                bodyParams.put("name",nickName);
                bodyParams.put("sex",gender);
                request.setBodyParams(bodyParams);
                return ISARHttpServer.INSTANCE.doPost(request);
            }
            else if (!TextUtils.isEmpty(nickName) && TextUtils.isEmpty(gender)){
                Map<String,String> bodyParams = new HashMap<>();
                bodyParams.put("name",nickName);
                request.setBodyParams(bodyParams);
                return ISARHttpServer.INSTANCE.doPost(request);
            }
            else if (TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(gender)){
                Map<String,String> bodyParams = new HashMap<>();
                bodyParams.put("sex",gender);
                request.setBodyParams(bodyParams);
                return ISARHttpServer.INSTANCE.doPost(request);
            }
            else{
                return null;
            }

        }
    }

    /**
     * 根据创意id获取创意评论
     *
     * @param commentInfo 请求参数
     * @return 服务器的返回内容
     */
    public ISARHttpResponseInfo doGetCommentInfo(CommentQueryInfo commentInfo) throws IOException {
        String url = buildUrl("sub_url_user_comment");
        ISARHttpRequest request = new ISARHttpRequest(url);
        Map<String,String> urlParam = new HashMap<>();
        // resource_id is always put, even when it is empty. The filters and paging values below
        // are added only when they are non-empty, so the server defaults apply to any that are
        // missing.
        urlParam.put("resource_id",commentInfo.getResourceId());
        if (!TextUtils.isEmpty(commentInfo.getLocation())){
            urlParam.put("location",commentInfo.getLocation());
        }
        if (!TextUtils.isEmpty(commentInfo.getCity())){
            urlParam.put("city",commentInfo.getCity());
        }
        if (!TextUtils.isEmpty(commentInfo.getSinceId())){
            urlParam.put("since_id",commentInfo.getSinceId());
        }
        if (!TextUtils.isEmpty(commentInfo.getMaxId())){
            urlParam.put("max_id",commentInfo.getMaxId());
        }
        if (!TextUtils.isEmpty(commentInfo.getNeedCount())){
            urlParam.put("need_count",commentInfo.getNeedCount());
        }
        if (!TextUtils.isEmpty(commentInfo.getSkip())){
            urlParam.put("skip",commentInfo.getSkip());
        }
        request.setUrlParams(urlParam);
        request.setHeaderParams(buildHeaders());
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * 发表评论
     *
     * @param localCommentInfo 评论参数
     * @return 返回服务器相关内容
     */
    public ISARHttpResponseInfo doPostComment(String cookie, LocalCommentInfo localCommentInfo) throws IOException {
        // Uses the same path as doGetCommentInfo; the server tells reading from posting by the
        // HTTP method.
        String url = buildUrl("sub_url_user_comment");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        request.setmCookieString(cookie);
        Map<String,String> bodyParams = new HashMap<>();
        bodyParams.put("resource_id",localCommentInfo.getResourceId());
        bodyParams.put("content",localCommentInfo.getContent());
        bodyParams.put("lon",localCommentInfo.getLongitude());
        bodyParams.put("lat",localCommentInfo.getLatitude());
        bodyParams.put("country",localCommentInfo.getCountry());
        bodyParams.put("province",localCommentInfo.getProvince());
        bodyParams.put("city",localCommentInfo.getCity());
        bodyParams.put("comment_date",localCommentInfo.getCommentDate());
        request.setBodyParams(bodyParams);
        // This is the only request here sent through doPostJson; the other posts use doPost with
        // the same body map.
        return ISARHttpServer.INSTANCE.doPostJson(request);
    }

    /**
     * 上传文件
     *
     * @param fieldName 上传的field字段名字
     * @param filePath 文件路径
     * @param url 请求的地址
     * @param cookie cookie数据
     * @return 返回上传后的返回码
     */
    protected ISARHttpResponseInfo doPostUpload(String cookie, String fieldName, String filePath, String url) throws IOException {
        // Shared by upload callers such as doPostUploadResultCode. The file map ties the field
        // name to a local path, and the request carries the given cookie.
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String,String> fileParams =new HashMap<>();
        fileParams.put(fieldName,filePath);
        request.setFileParams(fileParams);
        request.setmCookieString(cookie);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * Sends a POST with the resource id and the app user id in the body.
     */
    public ISARHttpResponseInfo doPostLookTimes(String resourceId,String appUserId) throws IOException{
        String url = buildUrl("sub_url_post_look_times");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String,String> bodyParams = new HashMap<>();
        bodyParams.put("resource_id",resourceId);
        bodyParams.put("app_user_id",appUserId);
        request.setBodyParams(bodyParams);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    public ISARHttpResponseInfo doPostShareInfo(String stats_type,String resourceId) throws IOException{
        // The id goes straight after the path's trailing slash, so resource 42 gives
        // /api/resource/stats/42. The device id comes from APP_IMEI, not from the caller.
        String url = buildUrl("sub_url_post_share_info")+resourceId;
        ISARHttpRequest request = new ISARHttpRequest(url);
        Map<String,String> bodyParams = new HashMap<>();
        bodyParams.put("imei", ISARConstants.APP_IMEI);
        bodyParams.put("stats_type",stats_type);
        request.setHeaderParams(buildHeaders());
        request.setBodyParams(bodyParams);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * 获取启动页图
     *
     * @return 服务器请求相关内容
     */
    public ISARHttpResponseInfo doGetStartupImages() throws IOException {
        // Sends the request with an empty URL parameter map, so the URL carries no query values.
        String url = buildUrl("sub_url_get_start_image");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String,String> urlParams = new HashMap<>();
        request.setUrlParams(urlParams);
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * 请求被点赞的主题信息
     *
     * @param pos 当前页
     * @param count 请求数量
     * @param imei 手机imei
     * @param language 语言类型
     * @return 返回主题信息
     */
    public ISARHttpResponseInfo doGetPraiseTopics(int pos, int count, String imei, String language) throws IOException {
        String url =  buildUrl("sub_url_get_priase_topics");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String, String> urlParams = new HashMap<>();
        // Unlike most methods here, the imei comes from the caller instead of
        // ISARConstants.APP_IMEI.
        urlParams.put("imei", imei);
        urlParams.put("pos", String.valueOf(pos));
        urlParams.put("count", String.valueOf(count));
        urlParams.put("language", language);
        request.setUrlParams(urlParams);
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * 请求个人主页的主题列表数据
     *
     * @param pos 当前页
     * @param count 条数
     * @param userId 个人主页的ID
     * @param language 语言类型
     * @return 服务器返回的内容
     */
    public ISARHttpResponseInfo doGetPersonalInfo(int pos, int count, String userId, String language) throws IOException {
        // Despite the Get in its name, this sends a POST with the paging values in the body, and
        // the user id goes under editor_id.
        String url = buildUrl("sub_url_get_personal_info");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("imei", ISARConstants.APP_IMEI);
        bodyParams.put("pos", String.valueOf(pos));
        bodyParams.put("count", String.valueOf(count));
        bodyParams.put("editor_id", userId);
        bodyParams.put("language", language);
        request.setBodyParams(bodyParams);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * 请求搜索主题
     *
     * @param small_theme_id 图id，非空时拼接到地址后
     * @param pos 当前页数
     * @param count 每页条数
     * @param search_key 查询key
     * @param language 语言类型
     */
    public ISARHttpResponseInfo doGetSearchTheme(String small_theme_id, int pos, int count, String search_key, String language) throws IOException {
        String url = buildUrl("sub_url_get_random_data");
        // A non-empty id becomes an extra path segment, so id 7 gives /api/resource/random/7;
        // otherwise the bare path is used.
        if (!TextUtils.isEmpty(small_theme_id)) {
            url += "/" + small_theme_id;
        }
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("imei", ISARConstants.APP_IMEI);
        urlParams.put("pos", String.valueOf(pos));
        urlParams.put("count", String.valueOf(count));
        urlParams.put("language", language);
        // The search key is added only when it is non-empty, so the request can run with just the
        // paging and language values.
        if (!TextUtils.isEmpty(search_key)) {
            urlParams.put("search_key", search_key);
        }
        request.setUrlParams(urlParams);
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * 登录服务器
     *
     * @param userName 用户名
     * @param password 用户密码
     * @return ISARHttpResponseInfo instance
     */
    public ISARHttpResponseInfo doLogin(String userName, String password) throws IOException {
        // Sends the user name and password as the body fields editor_name and editor_password.
        String url = buildUrl("sub_url_post_urer_login");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("editor_name", userName);
        bodyParams.put("editor_password", password);
        request.setBodyParams(bodyParams);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * 登出服务器
     *
     * @param cookie cookie
     * @return 服务器返回的内容
     */
    public ISARHttpResponseInfo doLogout(String cookie) throws IOException {
        String url = buildUrl("sub_url_get_user_logout");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setmCookieString(cookie);
        request.setHeaderParams(buildHeaders());
        // Clears the cookie shared by ISARHttpServer before this GET is sent. This request still
        // carries the cookie passed in through setmCookieString, and later requests start with the
        // cleared value.
        ISARHttpServer.INSTANCE.setCookieString("");
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    public ISARHttpResponseInfo doPraiseTopic(String resourceId) throws IOException {
        // Builds the same URL as doCancelPraiseTopic: the id is appended after the trailing slash
        // of the collection path. A POST adds the praise, and the device id goes in the body.
        String url = buildUrl("sub_url_post_praise_topic")+resourceId;
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String,String> bodyParams = new HashMap<>();
        bodyParams.put("imei",ISARConstants.APP_IMEI);
        request.setBodyParams(bodyParams);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    public ISARHttpResponseInfo doCancelPraiseTopic(String resourceId) throws IOException {
        // Uses the same URL as doPraiseTopic but sends a DELETE, and the device id goes in the URL
        // parameters instead of the body.
        String url = buildUrl("sub_url_post_praise_topic")+resourceId;
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String,String> urlParams = new HashMap<>();
        urlParams.put("imei",ISARConstants.APP_IMEI);
        request.setUrlParams(urlParams);
        return ISARHttpServer.INSTANCE.doDelete(request);
    }

    /**
     * 反馈
     * @param email  邮箱
     * @param content 文字内容
     */
    public ISARHttpResponseInfo doFeedBack(String email, String content) throws IOException {
        String url = buildUrl("sub_url_post_feed_back");
        ISARHttpRequest request = new ISARHttpRequest(url);
        request.setHeaderParams(buildHeaders());
        Map<String,String> params = new HashMap<>();
        params.put("email",email);
        params.put("content",content);
        // The app version from the constants is added to the body, next to the version header that
        // buildHeaders also sends.
        params.put("version",ISARConstants.APP_VERSION_NAME);
        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * 创建统一的HttpHeaders
     *
     * @return 返回统一的HttpHeaders
     */
    private Map<String, String> buildHeaders(){
        // A new map is built on every call so that no request shares a header map with another.
        // Every request receives the same five values.
        Map<String,String> headers = new HashMap<>();
        headers.put("imei",ISARConstants.APP_IMEI);
        headers.put("User-Agent",ISARConstants.USER_AGENT);
        headers.put("version",ISARConstants.APP_VERSION_NAME);
        headers.put("appKey",ISARConstants.APP_KEY);
        headers.put("appid",ISARConstants.APP_ID_HS);
        return headers;
    }
}
