/*
 * Runs UserCommentUtil.doComment against LocalServer and reads the result back through
 * getCommentPackage. One test posts with a null location and expects the saved city and longitude
 * in the stored comment. The other starts with the comment cookie cleared and the login flag set,
 * and expects the flag cleared, a toast shown and nothing stored. Waiting uses await from
 * ChatTest.
 */
package com.albeno.ar.util;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.stub.LocalServer;
import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.albeno.ar.huanxinchat.ChatTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Posting a comment (the public call the comment screens and the AR screen use). */
@RunWith(RobolectricTestRunner.class)
public class UserCommentUtilTest {

    private IdseeARApplication app;

    @Before
    public void server() {
        LocalServer.start();
        app = (IdseeARApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the raw JSON text of the comments on resourceId, which the tests search as a string.
     */
    private String comments(String resourceId) {
        CommentQueryInfo query = new CommentQueryInfo();
        query.setResourceId(resourceId);
        CommentPackage reply = app.getApi().getCommentPackage(query);
        return reply.commentString;
    }

    @Test
    public void withoutAFixTheCommentTakesTheSavedPlace() throws Exception {
        app.getApi().postUserRegist(UserInfo.TYPE_WEIBO, "eve9", "");
        // With a null location, the stored comment must carry this saved city and longitude.
        app.getSp().edit().putString("user_comment_city", "上海").putString("user_comment_lat", "31.23")
                .putString("user_comment_lon", "121.47").apply();
        AtomicBoolean sent = new AtomicBoolean();
        new UserCommentUtil("nice view", () -> sent.set(true), (AMapLocation) null).doComment(app, "c1", true);
        await(sent::get);
        String stored = comments("c1");
        assertTrue(stored, stored.contains("nice view") && stored.contains("上海") && stored.contains("121.47"));
    }

    @Test
    public void anExpiredSignInIsClearedAndNothingSent() throws Exception {
        // No comment cookie but the login flag is set, so doComment must clear the flag and show
        // the expired-login toast instead of storing the comment.
        CookieUtil.clearCommentCookie(EyegicCookieStore.getInstance(app));
        app.getSp().edit().putBoolean("user_login_is_login", true).apply();
        new UserCommentUtil("lost", () -> { }, (AMapLocation) null).doComment(app, "c2", false);
        await(() -> !app.getSp().getBoolean("user_login_is_login", true));
        await(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comments("c2").contains("lost"));
    }
}
