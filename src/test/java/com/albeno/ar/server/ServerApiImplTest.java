/*
 * Tests ServerApi calls against one LocalServer started for the whole class. signIn asks for a
 * phone code, reads it from the server's phoneCodes map and registers with it; comments queries
 * resource 202 with an optional city, sinceId and maxId. The same server object is used to drop
 * every session, which turns the next answer into "expire".
 */
package com.albeno.ar.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.stub.LocalServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comments and user info through the old API (ServerApiImpl) against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiImplTest {

    /**
     * Shared by all tests in the class, so users and comments persist between them; each test
     * therefore uses its own phone number.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    private ServerApi api() {
        return IdseeARApplication.getInstance().getApi();
    }

    private UserInfo signIn(String phone) {
        assertTrue(api().getPhoneRegistAuthCode(1, phone));
        // Uses the code the server issued for this phone, read straight from the server's
        // phoneCodes map.
        return api().postUserRegist(phone, server.phoneCodes.get(phone), null, 0);
    }

    private LocalCommentInfo comment(String resourceId, String content, String city) {
        LocalCommentInfo info = new LocalCommentInfo();
        info.setResourceId(resourceId);
        info.setContent(content);
        info.setLongitude("116.4");
        info.setLatitude("39.9");
        info.setCountry("中国");
        info.setProvince(city);
        info.setCity(city);
        info.setCommentDate("1765700000");
        return info;
    }

    private CommentPackage comments(String city, String sinceId, String maxId) {
        CommentQueryInfo query = new CommentQueryInfo();
        query.setResourceId("202");
        query.setCity(city);
        query.setSinceId(sinceId);
        query.setMaxId(maxId);
        return api().getCommentPackage(query);
    }

    @Test
    public void postsACommentAndLoadsItWithTheLookerCount() throws Exception {
        UserInfo user = signIn("13800000021");
        CommentPackage before = comments(null, null, null);
        JSONArray old = new JSONArray(before.commentString);
        // Comments come newest first, so the first id is the latest one. With no comments yet, "0"
        // is used, and the later query with this sinceId returns only the two comments posted
        // here.
        String since = old.length() == 0 ? "0" : old.getJSONObject(0).getString("app_comment_id");
        assertEquals("success", api().postComment(comment("202", "Lovely tea", "北京")));
        assertEquals("success", api().postComment(comment("202", "Rainy here", "上海市")));
        // A single look raises lookerCount by one, as checked below.
        api().postThemeLookTimes("202", user.userId);

        CommentPackage mine = comments(null, since, null);
        JSONArray list = new JSONArray(mine.commentString);
        assertEquals(2, list.length());
        assertEquals("Rainy here", list.getJSONObject(0).getString("content"));
        assertEquals(before.lookerCount + 1, mine.lookerCount);
        // Filtering by 上海 finds the comment stored with city 上海市, and not the one stored with 北京.
        assertEquals(1, new JSONArray(comments("上海", since, null).commentString).length());
        String newest = list.getJSONObject(0).getString("app_comment_id");
        // A maxId equal to the newest comment returns only older comments, led by the first
        // comment posted.
        assertEquals("Lovely tea", new JSONArray(comments(null, null, newest).commentString).getJSONObject(0).getString("content"));
    }

    @Test
    public void answersExpireOnceTheSignInIsGone() {
        signIn("13800000022");
        // Clearing the server's sessions makes the next call answer "expire".
        server.sessions.clear();
        assertEquals("expire", api().postComment(comment("102", "Too late", "北京")));
    }

    @Test
    public void changesTheNameUnlessAnotherUserHasIt() {
        signIn("13800000023");
        assertEquals("Tea Lover", api().postModifyUserInfo(null, "Tea Lover", "1").name);
        signIn("13800000024");
        // A second user asking for the same name gets code 40983.
        assertEquals(40983, api().postModifyUserInfo(null, "Tea Lover", null).code);
    }
}
