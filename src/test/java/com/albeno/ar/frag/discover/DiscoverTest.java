/*
 * Runs the discover feed end to end: it builds a HomeActivity, opens the discover tab from the
 * home menu and then works through the fragments the activity finds by tag. Helpers read each
 * page's MultiTypeAdapter items. They fake drags on the SmartRefreshLayout to trigger refresh and
 * load-more, and they read which status view is showing. Tests put data on the LocalServer (extra
 * topics, sessions, collections) or in the scan-history database before opening the feed. They
 * switch connectivity off through the ConnectivityManager shadow to reach error pages, and they
 * undo server changes in @After or at the end of the test.
 */
package com.albeno.ar.frag.discover;

import com.albeno.stub.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.account.AccountDataSourceTest;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.Empty;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.util.ListModel;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.stub.LocalServer;
import com.albeno.stub.NetResult;
import com.albeno.yixun.R;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/** The discover feed, its search, the praised and history pages and the author page, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private LocalServer server;
    private HomeActivity home;
    private final List<JsonObject> added = new ArrayList<>();

    @Before
    public void startServer() {
        server = LocalServer.start();
        // an installed app always has a signing certificate; the old API's requests carry its md5
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
    }

    @After
    public void restoreServer() {
        // removeAll matches the very JsonObject instances that addTopics added, because deepCopy
        // gives each added topic its own object.
        server.topics.removeAll(added);
    }

    private static void settle(int ms) throws InterruptedException {
        MainLooper.settle(ms, 30);
    }

    /** Adds n more topics named "<name> i" by the first author, so lists run past one page of 20. */
    private void addTopics(String name, int n) {
        for (int i = 0; i < n; i++) {
            // deepCopy keeps the id and name changes below from altering the first fixture topic
            // itself.
            JsonObject t = server.topics.get(0).deepCopy();
            // The id is "9" plus the running count, so 25 topics get "90" through "924", and a
            // second call in the same test continues from where the first stopped.
            t.addProperty("topic_id", "9" + added.size());
            t.addProperty("topic_name", name + " " + i);
            server.topics.add(t);
            added.add(t);
        }
    }

    private DiscoverFragmentNew openDiscover() throws InterruptedException {
        // setup() takes the activity through create, start and resume before the first settle lets
        // its startup requests finish.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(2000);
        home.findViewById(R.id.tv_frag_menu_discover).performClick();
        settle(1500);
        // The activity registers the discover fragment under this tag, and page() looks other
        // pages up the same way.
        return (DiscoverFragmentNew) page("tag_discoverfragment");
    }

    private Fragment page(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static List<?> items(View root) {
        return ((MultiTypeAdapter) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter()).getItems();
    }

    /** The feed's grid section (hot list or search results). */
    private static DiscoverRandom grid(View root) {
        // Returns the first grid section, or null when the feed has none.
        for (Object o : items(root)) if (o instanceof DiscoverRandom) return (DiscoverRandom) o;
        return null;
    }

    /** A finger drag over the refresh layout: down, then dy px further (positive pulls down). */
    private static void pull(View root, int dy) throws InterruptedException {
        View v = root.findViewById(R.id.refreshLayout);
        ((RecyclerView) root.findViewById(R.id.recyclerView)).scrollBy(0, dy < 0 ? 100000 : -100000);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the middle of the layout and moves halfway, then the full dy, 10 ms
        // apart, so the layout sees the drag progress before the finger lifts.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle(1500);
    }

    private static String status(View root) {
        View status = root.findViewById(R.id.pageStatusLayout);
        // While the refresh layout is visible the page counts as "content", whatever the status
        // layout holds.
        if (root.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE) return "content";
        for (int i = 0; i < ((android.view.ViewGroup) status).getChildCount(); i++) {
            View c = ((android.view.ViewGroup) status).getChildAt(i);
            // The text of the first visible TextView child identifies which empty or error state
            // is showing.
            if (c.getVisibility() == View.VISIBLE && c instanceof TextView) return ((TextView) c).getText().toString();
        }
        // No visible text child means a state with no message, which these tests call loading.
        return "loading";
    }

    private void search(View root, String key) throws InterruptedException {
        EditText et = root.findViewById(R.id.etSearch);
        et.requestFocus();
        et.setText(key);
        // Fires the search action as the keyboard's search key would, after focus and text are
        // set.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(1500);
    }

    @Test
    public void feedShowsPraisedHistoryAndHotList() throws Exception {
        // Signs in, collects topic 201 and records the second hot item in history before the feed
        // opens, so its first load builds both of those sections.
        AccountDataSourceTest.signInByCode(server, "13800000071");
        HSDataSource data = HSDataSource.getInstance((Application) RuntimeEnvironment.getApplication());
        NetResult<Empty> collect = new NetResult<>();
        data.collection("201", collect);
        collect.await();
        NetResult<ListModel<HSScanDetail>> hot = new NetResult<>();
        data.hsRecommend(0, null, hot);
        DBUtils.updateScanHistory(RuntimeEnvironment.getApplication(), hot.await().value.getDataList().get(1));

        View root = openDiscover().getView();
        List<?> sections = items(root);
        // Praised row, history row and the hot grid, in that order.
        assertEquals(3, sections.size());
        assertEquals(home.getString(R.string.view_my_praised), ((DiscoverBrief) sections.get(0)).getTitle());
        assertEquals("201", ((DiscoverBrief) sections.get(0)).getDatas().get(0).getTopicID());
        assertEquals(home.getString(R.string.view_my_history), ((DiscoverBrief) sections.get(1)).getTitle());
        assertEquals(home.getString(R.string.view_hot_list), grid(root).getTitle());
        // The whole fixture fits on one page, so the grid shows every server topic.
        assertEquals(server.topics.size(), grid(root).getDatas().size());

        // the praised row opens the praised page with the collected topic
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Child 0 of the feed list is the praised row.
        list.getChildAt(0).performClick();
        settle(1500);
        View praised = page("tag_praisedfragment").getView();
        assertEquals("201", ((HSScanDetail) items(praised).get(0)).getTopicID());
        assertEquals(1, items(praised).size());

        // back, then the history row opens the history page; a load-more adds nothing twice
        home.onBackPressed();
        settle(500);
        list.getChildAt(1).performClick();
        settle(1500);
        View history = page("tag_historyfragment").getView();
        assertEquals(1, items(history).size());
        // A negative dy is an upward drag, which asks for the next page.
        pull(history, -400);
        assertEquals(1, items(history).size());
        // once the settings clear the history, a pull down empties the page and ends the refresh
        RuntimeEnvironment.getApplication().getContentResolver().delete(DBHelper.CONTENT_URI, null, null);
        pull(history, 400);
        assertEquals(home.getString(R.string.view_random_empty_history), status(history));
        assertFalse(((SmartRefreshLayout) history.findViewById(R.id.refreshLayout)).isRefreshing());
        // Undoes the collect so the account ends as it began; the result is not awaited, so the
        // settle gives the request time to finish.
        data.cancelCollection("201", new NetResult<Empty>());
        settle(500);
    }

    @Test
    public void refreshAndLoadMorePageTheHotList() throws Exception {
        // 25 extra topics on top of the fixture make the hot list run past one page of 20.
        addTopics("Extra", 25);
        View root = openDiscover().getView();
        // The first load stops at one page of 20.
        assertEquals(20, grid(root).getDatas().size());
        pull(root, -400);
        // Load-more brings in the remaining topics, so the grid now holds them all.
        assertEquals(server.topics.size(), grid(root).getDatas().size());
        pull(root, 400);
        // A pull down refreshes from page one, which cuts the grid back to 20.
        assertEquals(20, grid(root).getDatas().size());
    }

    @Test
    public void searchPagesItsOwnResultsAndCancelRestoresTheFeed() throws Exception {
        // Adds 25 topics whose names contain "Tea"; with the fixture's 3 tea topics the search has
        // 28 matches, so 20 show on the first page and load-more adds the other 8.
        addTopics("Tea extra", 25);
        View root = openDiscover().getView();
        search(root, "tea");
        // While a search is active the feed holds only the results grid, without the praised and
        // history rows.
        assertEquals(1, items(root).size());
        assertEquals(home.getString(R.string.view_search_result), grid(root).getTitle());
        assertEquals(20, grid(root).getDatas().size());
        pull(root, -400);
        assertEquals(28, grid(root).getDatas().size());
        // back cancels the search first and the feed comes back
        home.onBackPressed();
        settle(1500);
        assertEquals(home.getString(R.string.view_hot_list), grid(root).getTitle());
        assertTrue(page("tag_discoverfragment").isVisible());
    }

    @Test
    public void emptySearchAndOfflineErrorWithRetry() throws Exception {
        View root = openDiscover().getView();
        search(root, "no such topic");
        // A search that matches nothing shows the empty-search message rather than the content.
        assertEquals(home.getString(R.string.view_random_empty_search), status(root));

        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the next search goes to the error state instead of the empty one.
        shadowOf(cm).setActiveNetworkInfo(null);
        search(root, "still nothing");
        assertEquals(home.getString(R.string.page_status_error), status(root));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored before the retry, so the retry reruns "still nothing" and lands
        // on the empty-search message again.
        clickStatus(root, home.getString(R.string.page_status_error));
        assertEquals(home.getString(R.string.view_random_empty_search), status(root));
    }

    private static void clickStatus(View root, String text) throws InterruptedException {
        android.view.ViewGroup status = root.findViewById(R.id.pageStatusLayout);
        for (int i = 0; i < status.getChildCount(); i++) {
            View c = status.getChildAt(i);
            // contentEquals compares with the CharSequence from getText without converting it to a
            // String first.
            if (c instanceof TextView && text.contentEquals(((TextView) c).getText())) c.performClick();
        }
        settle(1500);
    }

    @Test
    public void praisedPageShowsTheErrorPageOfflineAndRetries() throws Exception {
        // With no server sessions the praised page cannot rely on a sign-in.
        server.sessions.clear();
        openDiscover();
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Opens the praised page straight from the activity with a null item and 3002, while the
        // network is off.
        home.onPraisedItemClicked(null, 3002);
        settle(1500);
        View praised = page("tag_praisedfragment").getView();
        assertEquals(home.getString(R.string.page_status_error), status(praised));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The sign-in and the collect of topic 102 happen while the error page is showing, so the
        // retry loads a praised list that starts with 102.
        AccountDataSourceTest.signInByCode(server, "13800000072");
        HSDataSource.getInstance((Application) RuntimeEnvironment.getApplication()).collection("102", new NetResult<Empty>());
        settle(500);
        clickStatus(praised, home.getString(R.string.page_status_error));
        assertEquals("content", status(praised));
        assertEquals("102", ((HSScanDetail) items(praised).get(0)).getTopicID());
        // Removes the collect again so later tests do not see topic 102 as praised.
        HSDataSource.getInstance((Application) RuntimeEnvironment.getApplication()).cancelCollection("102", new NetResult<Empty>());
        settle(500);
    }

    @Test
    public void cellOpensItsTopicAndTheAuthorPageShowsTheAuthor() throws Exception {
        View root = openDiscover().getView();
        RecyclerView cells = root.findViewById(R.id.rvContent);
        // Tapping the first cell's image opens the topic's page and records its author on the
        // activity.
        cells.getChildAt(0).findViewById(R.id.ivContent).performClick();
        settle(1000);
        assertTrue(page("tag_arfragment").isVisible());
        assertEquals("e1", home.getAuthorId());

        // With no argument, onAuthorClicked opens the author stored by the cell tap.
        home.onAuthorClicked();
        settle(2000);
        View brand = page("tag_personalfragment").getView();
        List<?> rows = items(brand);
        BrandBrief header = (BrandBrief) rows.get(0);
        assertEquals("Mountain Tea", header.getTitle());
        assertEquals("010-5550101", header.getTel());
        // The author's three topics come after two other rows.
        assertEquals(2 + 3, rows.size());

        RecyclerView list = brand.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.tvTelDetail).performClick();
        // The phone tap starts an ACTION_DIAL intent with a tel: URI, which opens the dialer
        // without placing a call.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-5550101", dial.getDataString());
        // The address tap opens WebViewActivity with a map search URL that ends in the author's
        // address.
        list.getChildAt(0).findViewById(R.id.tvAddrDetail).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("https://m.amap.com/search/mapview/keywords=1 Hill Road, Beijing", web.getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL));
    }
}
