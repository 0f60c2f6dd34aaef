/*
 * Gathers a comment's text and location, uploads it on a background thread and reacts to the
 * server's reply. Each constructor fixes the text source, either a live EditText or a fixed
 * string, plus an optional location fix. doComment checks the text and takes location fields from
 * the fix when usable, otherwise from stored preferences. It then stamps a time, fills a
 * LocalCommentInfo and queues the upload on ISARThreadPool. The reply string decides whether the
 * listener fires, the login flag is cleared, or a failure toast is shown.
 */
package com.albeno.ar.util;

import android.text.TextUtils;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;

import java.util.TimeZone;

public class UserCommentUtil {

    private static final String className = UserCommentUtil.class.getName();
    private EditText commentEditText;
    private String commentContent;
    private AMapLocation location;
    /**
     * Fallback coordinates, used only when the matching keys are missing from shared preferences.
     */
    private static final LatLng defaultLocation = new LatLng(39.90403, 116.407525);
    private CommentSuccessListener successListener;
    /**
     * Only the first vararg location is kept; passing none, or a null first entry, leaves location
     * null, which sends doComment to the stored fallback.
     */
    public UserCommentUtil(EditText commentEditText, CommentSuccessListener successListener,AMapLocation... location) {
        this.commentEditText = commentEditText;
        this.successListener = successListener;
        if(location.length > 0 && location[0]!= null)this.location = location[0];
    }

    public UserCommentUtil(String commentContent, CommentSuccessListener successListener,AMapLocation... location) {
        this.commentContent = commentContent;
        this.successListener = successListener;
        if(location.length > 0 && location[0]!= null)this.location = location[0];
    }

    public interface CommentSuccessListener{
        void onCommentSuccess();
    }

    /**
     * recordLookTimes adds a view-count post after a successful comment. The method returns right
     * after queueing; the upload and its outcome run later on a pool thread.
     */
    public void doComment(final IdseeARApplication application, final String resourceId, final boolean recordLookTimes) {
        if (commentEditText == null) {
            if (TextUtils.isEmpty(commentContent)) {
                ISARTipsUtil.showShortToast(application, "请输入内容");
                return;
            }
        } else {
            // When an EditText was given, its current text replaces commentContent on every call;
            // empty text shows a toast and nothing is sent.
            commentContent = commentEditText.getEditableText().toString();
            if (TextUtils.isEmpty(commentContent)) {
                ISARTipsUtil.showShortToast(application, "请输入内容");
                return;
            }
        }

        String longitude = "";
        String latitude = "";
        String country = "";
        String province = "";
        String city = "";

        // An error code of 0 marks a successful fix; otherwise all five fields stay empty.
        if (location != null && location.getErrorCode() == 0) {
            //如果有定位就用定位位置,否则用默认位置
            longitude = "" + location.getLongitude();
            latitude = "" + location.getLatitude();
            country = location.getCountry();
            // replace removes every 省 here and every 市 below, e.g. "X省" becomes "X".
            province = location.getProvince().replace("省","");
            city = location.getCity().replace("市","");
        }

        // Coordinates from a fix are never empty strings, so this fires mainly with no usable fix
        // or an empty city. All five fields are then replaced together from preferences, each with
        // its own default, discarding any country and province taken from the fix.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(city)) {
            longitude = application.getSp().getString("user_comment_lon", "" + defaultLocation.longitude);
            latitude = application.getSp().getString("user_comment_lat", "" + defaultLocation.latitude);
            country = application.getSp().getString("user_comment_country", "中国");
            province = application.getSp().getString("user_comment_province", "北京");
            city = application.getSp().getString("user_comment_city", "北京");
        }
        // Example: with a raw offset of +8 h, 28,800,000 ms are subtracted, so the value is 28,800
        // s below UTC epoch seconds; the raw offset ignores daylight saving.
        String commentDate = "" + (System.currentTimeMillis() - TimeZone.getDefault().getRawOffset()) / 1000;//减去本地时区偏移后的秒数
        final LocalCommentInfo commentInfo = new LocalCommentInfo();
        commentInfo.setResourceId(resourceId);
        commentInfo.setContent(commentContent);
        commentInfo.setLongitude(longitude);
        commentInfo.setLatitude(latitude);
        commentInfo.setCountry(country);
        commentInfo.setProvince(province);
        commentInfo.setCity(city);
        commentInfo.setCommentDate(commentDate);

        // The body runs on a pool thread, so onCommentSuccess and the toasts are called from that
        // thread, not the caller's.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                String result = application.getApi().postComment(commentInfo);
                // "success" fires the listener and, when asked, posts the view count; "expire"
                // marks the user logged out; any other reply shows the send-failed toast.
                if (result.equals("success")) {
                    successListener.onCommentSuccess();
                    if (recordLookTimes) {//记录阅览次数
                        // An empty user id is sent when no login id is stored.
                        String userId = application.getSp().getString("user_login_id", "");
                        application.getApi().postThemeLookTimes(resourceId, userId);
                    }
                } else if (result.equals("expire")) {//登录已过期则清除登录状态
                    // commit writes the flag synchronously, so the logged-out state is stored
                    // before the toast appears.
                    application.getSp().edit().putBoolean("user_login_is_login", false).commit();
                    ISARTipsUtil.showShortToast(application, R.string.comment_login_expire);
                } else {
                    ISARTipsUtil.showShortToast(application, R.string.comment_send_failed);
                }
            }
        });
        // Cleared as soon as the upload is queued, before any reply, so the typed text is gone
        // even if posting later fails.
        if (commentEditText != null) commentEditText.getEditableText().clear();
    }

}
