/*
 * Static holder of server and CDN address templates. The static block picks the base URL, lets a
 * system property redirect both the base and the CDN hosts, and fills a map of API paths. Each
 * getter joins the base URL with one path, and the CDN templates carry uppercase placeholders that
 * callers or getUrlByMD5 replace. Everything is static and mutable, so later setters and
 * checkServerURL change what every getter returns.
 */
package com.albeno.sdk.server;

import java.util.HashMap;

/**
 * <p>
 * 功能描述 : [http连接的一些常量值]
 * </p>
 */
public class ISARHttpServerURL {

	/**
	 * Assigned only in the static block and by setHttpUrl; every getter below concatenates onto
	 * it.
	 */
	private static String baseUrl;

	/**
	 * 精彩预览image
	 */
	public static String CDN_PIC = "https://media-bucket.oss.example/MD5.FORMAT"
			+ "?x-oss-process=image/resize,w_SIZE,limit_1,format,FORMAT";

	/**
	 * 获取全图地址格式
	 */
	public static String CDN_PIC_FULL = "https://media-bucket.oss.example/MD5.FORMAT"
			+ "?x-oss-process=image/format,FORMAT";

	/**
	 * RI图片资源地址
	 */
	public static String CDN_RESOURCE = "https://media-bucket.oss.example/MD5.FORMAT";

	/**
	 * 裁剪图片资源地址
	 */
	public static String CDN_RES_CROP = "https://media-bucket.oss.example/MD5.FORMAT"
			+ "?x-oss-process=image/crop,x_IX,y_IY,w_IW,h_IH,format,png";

	/**
	 * 版本号
	 */
	public static String EYEGIC_VERSION = "4.0";

	/**
	 * SDK版本号
	 */
	public static String SDK_VERSION = "2.2.0";

	/**
	 * 是否支持其他模式
	 */
	public static boolean EYEGIC_MODEL;

	public static void setVersionName(String value) {

		EYEGIC_VERSION = value;
	}

	public static String getVersionName() {

		return EYEGIC_VERSION;
	}


	/**
	 * set HTTP URL
	 */
	public static void setHttpUrl(String url) {

		// Assigns only when getIsTestVersion() returns true.
		if(getIsTestVersion()) baseUrl = url;
	}

	/**
	 * set EYEGIC MODEL
	 */
	public static void setEyegicModel(boolean bool) {

		if(getIsTestVersion()) EYEGIC_MODEL = bool;
	}

	public static String getHttpUrl() {

		return baseUrl;
	}
	public static String getUpdateUrl(){
		// Each URL getter returns baseUrl plus the mapped path; an unknown key would append the
		// text null, because get returns null and string concatenation prints it.
		return baseUrl + subUrls.get("sub_url_update_version");
	}
	/**
	 * API 方法请求URL
	 *
	 * @return 获得单张图片的服务器地址
	 */
	public static String getSingleSearchUrl() {

		return baseUrl + subUrls.get("sub_url_get_search_result");
	}

	/**
	 * api 方法请求URL
	 *
	 * @return 获得动画的URL
	 */
	public static String getAnimationUrl() {

		return baseUrl + subUrls.get("sub_url_get_animation");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得主题视频信息的URL
	 */
	public static String getThemeVideoUrl() {

		return baseUrl + subUrls.get("sub_url_get_theme_videourl");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得识别H5页面的URL
	 */
	public static String getRecogniseH5Url() {

		return baseUrl + subUrls.get("sub_url_ar_h5_url");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 检查信息的URL
	 */
	public static String getCheckAppKeyUrl() {

		return baseUrl + subUrls.get("sub_url_post_check_key");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得app初始化信息的URL
	 */
	public static String getAppInitUrl() {

		return baseUrl + subUrls.get("sub_url_get_init");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得随机主题信息列表
	 */
	public static String getRandomInfoListUrl() {

		return baseUrl + subUrls.get("sub_url_get_random_data");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得账号下的图片
	 */
	public static String getAccountResourceListUrl() {

		return baseUrl + subUrls.get("sub_url_get_account_resource");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得AR信息
	 */
	public static String getARInfoUrl() {
		return baseUrl + subUrls.get("sub_url_get_ar_info");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得个人信息列表
	 */
	public static String getPersonalInfoListUrl() {

		return baseUrl + subUrls.get("sub_url_get_personal_info");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得点赞主题的信息
	 */
	public static String getPraiseTopicsUrl() {

		return baseUrl + subUrls.get("sub_url_get_praise_info");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 用户日志上传URL
	 */
	public static String getPostUserLogUrl() {

		return baseUrl + subUrls.get("sub_url_upload_log_url");
	}

	/**
	 * api方法请求URL
	 *
	 * @return 获得资源检查信息的URL
	 */
	public static String getCheckResourceInfoUrl() {

		return baseUrl + subUrls.get("sub_url_get_check_resource_info");
	}

	/**
	 * @return html页面的基础URL
	 */
	public static String getARFormUrl() {

		// Uses a literal path, not the subUrls map.
		return baseUrl + "/html";
	}

	/**
	 * Declared before the static block, so it already exists when the block fills it; static
	 * initialisers run in text order.
	 */
	private static HashMap<String, String> subUrls = new HashMap<String, String>();

	/**
	 * 内网行调试
	 */
	public static void checkServerURL() {

		// Acts only when baseUrl equals the case-2 address of the static block. The preview
		// templates then move onto that server with a different file naming pattern, and the other
		// two templates drop to plain http. Calling it again changes nothing further, since the
		// preview values are rebuilt from literals and the https check fails the second time.
		if(ISARHttpServerURL.baseUrl.equals("http://10.0.1.211:6666")){
			CDN_PIC = "/media01/MD5-SIZE.FORMAT";
			CDN_PIC = getHttpUrl() + CDN_PIC;
			CDN_PIC_FULL = "/media01/MD5-full.FORMAT";
			CDN_PIC_FULL = getHttpUrl() + CDN_PIC_FULL;

			if(CDN_RESOURCE.contains("https://")){
				CDN_RESOURCE = CDN_RESOURCE.replace("https://", "http://");
			}
			if(CDN_RES_CROP.contains("https://")){
				CDN_RES_CROP = CDN_RES_CROP.replace("https://", "http://");
			}
		}
	}

	/**
	 * @param md5 md5
	 * @return url
	 */
	public static String getUrlByMD5(String md5) {
		// Swaps the "MD5.FORMAT" part of the resource template for the given md5, so md5 "abc"
		// yields the host followed by "/abc"; null returns the template unchanged.
		if (md5 != null)
			return CDN_RESOURCE.replace("MD5.FORMAT", md5);
		else
			return CDN_RESOURCE;
	}

	/**
	 * 分享链接
	 *
	 * @param topicId topic Id
	 * @param _md5    md5
	 * @return url
	 */
	public static String getVideoShareUrl(String topicId, String _md5, String video_md5) {
		// A null topicId drops the topic_id parameter; both hashes are always included, and a null
		// one prints as "null".
		if (topicId != null) {
			return String.format(getHttpUrl() + "/html/html/video_share.html?topic_id=%s&thumb_md5=%s&video_md5=%s", topicId, _md5, video_md5);
		} else {
			return String.format(getHttpUrl() + "/html/html/video_share.html?thumb_md5=%s&video_md5=%s", _md5, video_md5);

		}
	}

	public static Object getHSUrl(String url) {
		return getHttpUrl() + "/" + url;
	}

	public static String getTopicH5Url(String topicId) {

		// A null topicId appears as the text null in the query.
		return getHttpUrl() + "/h5/preview?topic_id=" + topicId + "&fromShare=true";
	}

	public static String getTopicShareVideo(String topicId, String thumb, String thumb_md5) {
		return getHttpUrl() + "/html/html/video_share.html" + "?topic_id=" + topicId + "&thumb_md5=" + thumb + "&video_md5=" + thumb_md5;
	}

	static {

		// 选择服务器地址
		switch (0) {
			case 0:
				baseUrl = "https://developer.ar-platform.example";
				break;
			case 1:
				baseUrl = "http://203.0.113.130";
				break;

			case 2:
				baseUrl = "http://10.0.1.211:6666";
				break;

			case 3:
				baseUrl = "http://cs.developer.ar-staging.example";
				break;

			default:
				baseUrl = "https://developer.ar-platform.example";
				break;
		}
		// 本机服务器: the system property yixun.server moves the base URL and the CDN to that server
		String local = System.getProperty("yixun.server");
		// Runs after the field initialisers, so the CDN templates already hold the default host,
		// which replace swaps for the property value plus "/cdn"; for example, a property of X
		// gives X/cdn/MD5.FORMAT as the resource template.
		if (local != null) {
			baseUrl = local;
			CDN_PIC = CDN_PIC.replace("https://media-bucket.oss.example", local + "/cdn");
			CDN_PIC_FULL = CDN_PIC_FULL.replace("https://media-bucket.oss.example", local + "/cdn");
			CDN_RESOURCE = CDN_RESOURCE.replace("https://media-bucket.oss.example", local + "/cdn");
			CDN_RES_CROP = CDN_RES_CROP.replace("https://media-bucket.oss.example", local + "/cdn");
		}

		// 子链接
		subUrls.put("sub_url_post_check_key", "/api/app/appkey/check");

		subUrls.put("sub_url_get_init", "/api/app/init");

		subUrls.put("sub_url_get_search_result", "/api/resource/search");

		subUrls.put("sub_url_get_animation", "/api/resource/animation");

		subUrls.put("sub_url_get_theme_videourl", "/api/video_url/resolve");
		subUrls.put("sub_url_post_resource_init", "/api/resource/init");

		subUrls.put("sub_url_ar_h5_url", "/html/html/resource_recognize.html");

		subUrls.put("sub_url_get_random_data", "/api/topic/recommend");

		subUrls.put("sub_url_get_account_resource", "/api/sdk/resource");

		subUrls.put("sub_url_get_ar_info", "/api/resource/arinfo");

		subUrls.put("sub_url_get_praise_info", "/api/resource/collection");

		subUrls.put("sub_url_get_personal_info", "/api/editor/info");

		subUrls.put("sub_url_upload_log_url", "/api/behavior/log");


		subUrls.put("sub_url_update_version", "/html/html/changeLog.html?download_app_type=1");

		subUrls.put("sub_url_get_check_resource_info",
				"/web/sdk/resource");
	}

	public static boolean getIsTestVersion() {

		// Gate read by setHttpUrl and setEyegicModel; while it returns false, both leave their
		// fields unchanged.
		return false;
	}
}
