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

    private CommentPackage comments(String resourceId, String city, String sinceId) {
        CommentQueryInfo query = new CommentQueryInfo();
        query.setResourceId(resourceId);
        query.setCity(city);
        query.setSinceId(sinceId);
        return api().getCommentPackage(query);
    }

    @Test
    public void postsACommentAndLoadsItWithTheLookerCount() throws Exception {
        UserInfo user = signIn("13800000021");
        assertEquals("success", api().postComment(comment("101", "Lovely tea", "北京")));
        assertEquals("success", api().postComment(comment("101", "Rainy here", "上海")));
        api().postThemeLookTimes("101", user.userId);

        CommentPackage all = comments("101", null, null);
        JSONArray list = new JSONArray(all.commentString);
        assertEquals(2, list.length());
        assertEquals("Rainy here", list.getJSONObject(0).getString("content"));
        assertEquals(1, all.lookerCount);
        assertEquals(1, new JSONArray(comments("101", "北京", null).commentString).length());
        String newest = list.getJSONObject(0).getString("app_comment_id");
        assertEquals(0, new JSONArray(comments("101", null, newest).commentString).length());
    }

    @Test
    public void answersExpireOnceTheSignInIsGone() {
        signIn("13800000022");
        server.sessions.clear();
        assertEquals("expire", api().postComment(comment("102", "Too late", "北京")));
    }

    @Test
    public void changesTheNameUnlessAnotherUserHasIt() {
        signIn("13800000023");
        assertEquals("Tea Lover", api().postModifyUserInfo(null, "Tea Lover", "1").name);
        signIn("13800000024");
        assertEquals(40983, api().postModifyUserInfo(null, "Tea Lover", null).code);
    }
}
