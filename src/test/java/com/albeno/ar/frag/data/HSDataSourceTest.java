/*
 * Checks HSDataSource's callback requests against a LocalServer that is started once and shared by
 * every test in the class. Each helper creates a NetResult, hands it to one HSDataSource call as
 * the callback, then blocks on await() and returns either the value or the error string, so each
 * test reads top to bottom as if the calls were synchronous. The recommend test needs no account.
 * The collection test signs in first, and the @After hook drops the cached account afterwards.
 */
package com.albeno.ar.frag.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.activity.account.AccountDataSourceTest;
import com.albeno.ar.util.CollectionScanDetail;
import com.albeno.ar.util.Empty;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.util.ListModel;
import com.albeno.ar.util.TopicCollection;
import com.albeno.stub.LocalServer;
import com.albeno.stub.NetResult;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recommend paging and search, and collections, through HSDataSource against the local server. */
@RunWith(RobolectricTestRunner.class)
public class HSDataSourceTest {

    /**
     * Static, so every test sees the same server; tests read and change its topics and sessions
     * lists directly.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    @After
    public void forgetTheSignIn() {
        // Clears the account singleton after each test so a sign-in made in one test does not
        // carry into the next one.
        AccountDataSource.Companion.setINSTANCE(null);
    }

    private HSDataSource data() {
        // getInstance takes an Application, so the Robolectric application is cast to that type.
        return HSDataSource.getInstance((Application) RuntimeEnvironment.getApplication());
    }

    private ListModel<HSScanDetail> recommend(int page, String key) throws Exception {
        NetResult<ListModel<HSScanDetail>> result = new NetResult<>();
        data().hsRecommend(page, key, result);
        return result.await().value;
    }

    private TopicCollection collectionOf(String topicId) throws Exception {
        NetResult<TopicCollection> result = new NetResult<>();
        data().queryTopicCollection(topicId, result);
        return result.await().value;
    }

    private String toggle(String topicId, boolean collect) throws Exception {
        NetResult<Empty> result = new NetResult<>();
        if (collect) data().collection(topicId, result);
        else data().cancelCollection(topicId, result);
        // Returns the error rather than the value: null means the collect or uncollect request
        // succeeded.
        return result.await().error;
    }

    @Test
    public void pagesAndSearchesTheRecommendList() throws Exception {
        // Page 0 with no key returns every server topic, so the whole fixture fits on the first
        // page and page 1 comes back empty.
        assertEquals(server.topics.size(), recommend(0, null).getDataList().size());
        assertTrue(recommend(1, null).getDataList().isEmpty());
        // The upper-case key still matches names written with a lower-case "tea", so the search
        // ignores case.
        ListModel<HSScanDetail> tea = recommend(0, "TEA");
        assertEquals(3, tea.getDataList().size());
        assertEquals("Green tea leaf", tea.getDataList().get(0).getTopicName());
    }

    @Test
    public void collectsAndUncollectsForTheSignedInUser() throws Exception {
        String phone = "13800000031";
        AccountDataSourceTest.signInByCode(server, phone);

        // Reads the count before collecting, so the later check is relative to it and does not
        // depend on the fixture's starting count.
        int before = collectionOf("202").getHsCollectionCount();
        assertNull(toggle("202", true));
        // A second collect of the same topic is refused with an error message instead of being
        // counted a second time.
        assertEquals("已收藏", toggle("202", true));
        TopicCollection collected = collectionOf("202");
        assertTrue(collected.isCollect());
        assertEquals(before + 1, collected.getHsCollectionCount());
        NetResult<ListModel<CollectionScanDetail>> list = new NetResult<>();
        // Asks for page 1 of the user's collected topics; the topic just collected is expected
        // first.
        data().collectionTopicList(1, list);
        assertEquals("202", list.await().value.getDataList().get(0).getHsScanDetail().getTopicID());

        assertNull(toggle("202", false));
        assertFalse(collectionOf("202").isCollect());
        // Emptying the server's sessions invalidates the token the client still holds, so the next
        // collect fails with the not-signed-in message even though the local account is unchanged.
        server.sessions.clear();
        assertEquals("未登录", toggle("202", true));
    }
}
