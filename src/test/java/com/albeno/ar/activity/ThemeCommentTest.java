/*
 * Drives the topic comment screens, map and list, against the local server. post() stores other
 * users' comments and signs this device's user in, AMapLocationClient.PROPERTY gives or withholds
 * a location fix, and open() starts a screen with the topic extras from topic() and lets it
 * settle. The helpers then read the map's markers by tapping each one, type into the comment
 * dialog, read the list rows' text, and fire touch events either through the window or straight at
 * a list. setUp and noFix frame every test, so no fix carries over from one test to the next.
 */
package com.albeno.ar.activity;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.ar.widget.TouchXListView;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.albeno.ar.huanxinchat.ChatTest.await;
import static com.albeno.ar.huanxinchat.ChatTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A topic's comments on the map and in the list, posting one, and sharing the topic. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCommentTest {

    /**
     * Each value holds latitude, longitude, district and city, comma-separated. The map test reads
     * 34.3 back as the user's location, and a comment posted at XIAN's fix is stored with the city
     * 西安.
     */
    static final String XIAN = "34.3,108.9,雁塔区,西安市", SHANGHAI = "31.23,121.47,黄浦区,上海市";
    /**
     * Set in setUp. It gives the API and shared preferences that post() and stored() use.
     */
    IdseeARApplication app;

    @Before
    public void setUp() {
        // Started before every test. The comments that post() writes and stored() reads are held
        // here.
        LocalServer.start();
        app = (IdseeARApplication) RuntimeEnvironment.getApplication();
        // Location permission is granted up front. Whether a fix arrives still depends on
        // AMapLocationClient.PROPERTY being set.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void noFix() {
        // Clearing the property means tests that set none, such as the zoom, drag and paging
        // tests, run without a fix even after a test that set one.
        System.clearProperty(AMapLocationClient.PROPERTY);
    }

    /** Other users' comments, stored through the app's comment API; then this device's user signs in. */
    void post(String resource, String... commentsCityLatLon) {
        // Four strings make one comment: content, city, latitude, longitude. A length that is not
        // a multiple of four throws ArrayIndexOutOfBoundsException. With no strings, nothing is
        // posted but me1 is still signed in.
        for (int i = 0; i < commentsCityLatLon.length; i += 4) {
            // A fresh poster is registered before each comment (poster0, poster4, poster8, ...),
            // so every comment is posted while a user other than me1 is registered last.
            app.getApi().postUserRegist(UserInfo.TYPE_WEIBO, "poster" + i, "");
            LocalCommentInfo c = new LocalCommentInfo();
            c.setResourceId(resource);
            c.setContent(commentsCityLatLon[i]);
            c.setCity(commentsCityLatLon[i + 1]);
            c.setLatitude(commentsCityLatLon[i + 2]);
            c.setLongitude(commentsCityLatLon[i + 3]);
            // The date is in whole seconds since the epoch, as a string.
            c.setCommentDate("" + System.currentTimeMillis() / 1000);
            assertEquals("success", app.getApi().postComment(c));
        }
        // me1 is registered after all posters. The two preference keys mark it as the logged-in
        // user; the old phone sign-in sets the same keys.
        UserInfo me = app.getApi().postUserRegist(UserInfo.TYPE_WEIBO, "me1", "");
        app.getSp().edit().putBoolean("user_login_is_login", true).putString("user_login_id", me.userId).apply();
    }

    static Intent topic(Class<?> screen, String resource) {
        // These are the extras both screens read: topic id, name, md5, share link and title. The
        // share test expects the share link back in SharedInfo.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("resource_id", resource).putExtra("theme_name", "Tea")
                .putExtra("resource_md5", "abc").putExtra("theme_share", "http://share.example/tea").putExtra("theme_title", "Tea title");
    }

    static <T extends android.app.Activity> T open(Class<T> screen, String resource) throws Exception {
        // Window focus is given as on a device. settle(1000) then lets the first comment replies
        // arrive before any assertion runs.
        T activity = Robolectric.buildActivity(screen, topic(screen, resource)).setup().windowFocusChanged(true).get();
        settle(1000);
        return activity;
    }

    static void click(android.app.Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle(500);
    }

    static AMap map(ThemeCommentMapActivity screen) {
        return ((MapView) screen.findViewById(R.id.comment_mapview)).getMap();
    }

    /** The comments behind the markers the map shows over 12 s of its time (a marker's tap opens its comment). */
    static Set<String> markersSeen(ThemeCommentMapActivity screen) throws Exception {
        Set<String> seen = new TreeSet<>();
        // This makes 24 rounds, 500 ms apart, so markers that come and go over the 12 s are all
        // collected. The set keeps each comment once.
        for (int t = 0; t < 12000; t += 500) {
            for (Marker m : map(screen).getMapScreenMarkers()) {
                // The tap goes through the screen's own listener, which for another user's comment
                // starts a chat whose comment_info names it. An own marker starts nothing, so use
                // this only on maps with no own comment.
                screen.markerClickListener.onMarkerClick(m);
                seen.add(((CommentInfo) shadowOf(screen).getNextStartedActivity().getSerializableExtra("comment_info")).content);
            }
            settle(500);
        }
        return seen;
    }

    static void send(android.app.Activity screen, String text) throws Exception {
        // The same button id opens the comment dialog on both screens.
        click(screen, R.id.rl_comment_map_bottom_weiguan);
        // The code climbs from the input field to its root view, so the send button is found in
        // that same dialog window.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_comment_input).getRootView();
        ((EditText) dialog.findViewById(R.id.et_comment_input)).setText(text);
        dialog.findViewById(R.id.tv_comment_send).performClick();
        settle(500);
    }

    static List<String> shown(TouchXListView list) {
        // Only rows with a comment text view are counted. Rows without one, such as child 0 of the
        // country list, are skipped, so indexes here differ from child indexes.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_comment_item_content);
            if (content != null) texts.add(content.getText().toString());
        }
        return texts;
    }

    JSONArray stored(String resource) throws Exception {
        CommentQueryInfo query = new CommentQueryInfo();
        query.setResourceId(resource);
        // commentString holds the topic's comments as a JSON array, newest first. The list test
        // reads the second post's city at index 0.
        return new JSONArray(app.getApi().getCommentPackage(query).commentString);
    }

    @Test
    public void mapShowsTheVisibleRegionsCommentsMyLocationAndSwitchesToTheList() throws Exception {
        // Beijing and Xi'an lie in the country view. Sydney at -33.9 does not, so only two markers
        // are expected.
        post("m1", "Great Wall", "北京", "40.4", "116.0", "Big goose", "西安", "34.2", "108.9", "Opera house", "悉尼", "-33.9", "151.2");
        System.setProperty(AMapLocationClient.PROPERTY, XIAN);
        ThemeCommentMapActivity screen = open(ThemeCommentMapActivity.class, "m1");
        // The fix's latitude becomes the map's own location.
        assertEquals(34.3, map(screen).getMyLocation().getLatitude(), 1e-6);
        // The round trip through the city tab must leave the country markers as they were before.
        click(screen, R.id.tv_comment_oval_left_tongcheng);
        click(screen, R.id.tv_comment_oval_left_quanguo); // the whole country again
        assertEquals(new TreeSet<>(Arrays.asList("Big goose", "Great Wall")), markersSeen(screen));
        // The title note shows the look count formatted with 0.
        assertEquals(screen.getString(R.string.comment_look_num, "0"), ((TextView) screen.findViewById(R.id.tv_common_title_note)).getText().toString());
        click(screen, R.id.iv_comment_switch);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(ThemeCommentActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("m1", list.getStringExtra("resource_id"));
    }

    /** The city tab asks for the fix's city only, and the country's markers are gone. */
    @Test
    public void mapCityTabShowsOnlyTheCitysComments() throws Exception {
        // Garden is filed under 苏州 but placed at Shanghai coordinates. It shows in the country
        // view around the fix, while the city tab, which asks for the fix's city only, drops it.
        post("m2", "Great Wall", "北京", "40.4", "116.0", "Bund", "上海", "31.24", "121.49", "Garden", "苏州", "31.25", "121.45");
        System.setProperty(AMapLocationClient.PROPERTY, SHANGHAI);
        ThemeCommentMapActivity screen = open(ThemeCommentMapActivity.class, "m2");
        click(screen, R.id.tv_comment_oval_left_tongcheng);
        assertEquals(Set.of("Bund"), markersSeen(screen));
        click(screen, R.id.tv_comment_oval_left_quanguo);
        assertTrue(markersSeen(screen).contains("Garden"));
        click(screen, R.id.tv_comment_oval_left_tongcheng);
        settle(3000); // the query follows the camera after 2 s
        assertEquals(Set.of("Bund"), markersSeen(screen));
    }

    /** A small move asks again only when the zoom has changed by more than a level since the last query. */
    @Test
    public void mapAsksAgainOnlyAfterAZoomOfMoreThanALevel() throws Exception {
        post("m4", "Gate", "西安", "34.3001", "108.9001");
        ThemeCommentMapActivity screen = open(ThemeCommentMapActivity.class, "m4");
        // Zoom 15 around the comment; the query made here is the last query's zoom.
        map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.3, 108.9), 15f));
        assertEquals(Set.of("Gate"), markersSeen(screen));
        post("m4", "Wall", "西安", "34.3002", "108.9002");
        // 15.5 is half a level from 15, so there is no new query. Wall, posted since, stays off
        // the map.
        map(screen).moveCamera(CameraUpdateFactory.zoomTo(15.5f));
        assertEquals(Set.of("Gate"), markersSeen(screen));
        // 17 is two levels from 15, more than one, so the map asks again and Wall appears.
        map(screen).moveCamera(CameraUpdateFactory.zoomTo(17f));
        assertEquals(Set.of("Gate", "Wall"), markersSeen(screen));
    }

    /** One's own new comment shows on the map as one's own. */
    @Test
    public void mapPostsACommentAtTheFixAndShowsItAsOwn() throws Exception {
        // This only signs me1 in. The topic starts empty, so the single marker later is the user's
        // own.
        post("m3");
        System.setProperty(AMapLocationClient.PROPERTY, XIAN);
        ThemeCommentMapActivity screen = open(ThemeCommentMapActivity.class, "m3");
        send(screen, "Bell tower");
        await(() -> screen.getString(R.string.comment_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stored city comes from the fix.
        assertEquals("西安", stored("m3").getJSONObject(0).getString("city"));
        settle(500);
        // The own comment is the only marker, so it sits at index 0.
        Marker own = map(screen).getMapScreenMarkers().get(0);
        screen.markerClickListener.onMarkerClick(own);
        assertEquals(screen.getString(R.string.msg_chat_self), ShadowToast.getTextOfLatestToast());
        // Tapping one's own marker starts no chat.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void listShowsBothTabsAndOpensTheChat() throws Exception {
        post("l1", "Great Wall", "北京", "40.4", "116.0", "Bund", "上海", "31.24", "121.49");
        System.setProperty(AMapLocationClient.PROPERTY, SHANGHAI);
        ThemeCommentActivity screen = open(ThemeCommentActivity.class, "l1");
        TouchXListView country = screen.findViewById(R.id.lv_comment_country_content), city = screen.findViewById(R.id.lv_comment_city_content);
        // The country list puts Bund, posted second, above Great Wall.
        assertEquals(Arrays.asList("Bund", "Great Wall"), shown(country));
        click(screen, R.id.tv_comment_oval_left_tongcheng);
        settle(500);
        assertEquals(View.VISIBLE, city.getVisibility());
        assertEquals(Arrays.asList("Bund"), shown(city));
        click(screen, R.id.tv_comment_oval_left_quanguo);
        // Child 0 carries no comment text, so child 2 is the second comment, Great Wall, and child
        // 1 is Bund.
        country.getChildAt(2).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Great Wall", ((CommentInfo) chat.getSerializableExtra("comment_info")).content);
    }

    /** A finger put on the middle of the view, moved by dx, dy and lifted, through the screen's window. */
    static void touch(android.app.Activity screen, View view, int dx, int dy) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This is the centre of the view in window coordinates, since the events go through the
        // activity's window rather than straight to the view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All three events share the down time. The move and the lift come 50 and 100 ms later at
        // the offset point, so a zero offset makes a tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle(500);
    }

    /** The map takes the finger (the lists lie hidden under it), and the list's first comment a tap at once. */
    @Test
    public void aDragMovesTheMapAndATapOnTheFirstCommentOpensItsChat() throws Exception {
        post("t1", "Great Wall", "北京", "40.4", "116.0", "Bund", "上海", "31.24", "121.49");
        ThemeCommentMapActivity map = open(ThemeCommentMapActivity.class, "t1");
        double lon = map(map).getCameraPosition().target.longitude;
        // Dragging 100 px to the left pulls the map east, so the camera's longitude grows.
        touch(map, map.findViewById(R.id.comment_mapview), -100, 0);
        assertTrue(map(map).getCameraPosition().target.longitude > lon);
        // On the map screen the country list is GONE, so only the map can have taken the drag.
        assertEquals(View.GONE, map.findViewById(R.id.lv_comment_country_content).getVisibility());

        ThemeCommentActivity list = open(ThemeCommentActivity.class, "t1");
        TouchXListView country = list.findViewById(R.id.lv_comment_country_content);
        // Both rows must be laid out before child 1 can be tapped.
        await(() -> shown(country).size() == 2);
        touch(list, country.getChildAt(1), 0, 0);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Bund", ((CommentInfo) chat.getSerializableExtra("comment_info")).content);
    }

    static void pullUp(TouchXListView list) {
        // Scrolling to the end first makes the upward drag a pull at the bottom of the list.
        list.scrollTo(0, 100000);
        long now = SystemClock.uptimeMillis();
        // Down at y 400, moves to 400 then 200, and up at 200: a 200 px upward drag sent straight
        // to the list's onTouchEvent, all stamped with one time.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
            list.onTouchEvent(MotionEvent.obtain(now, now, e[0], 100, e[1], 0));
    }

    @Test
    public void listLoadsOlderCommentsAndRefreshesWithNewerOnes() throws Exception {
        String[] twelve = new String[48];
        // Each pass copies four strings, so i = 3 fills slots 12 to 15 of the 48.
        for (int i = 0; i < 12; i++) System.arraycopy(new String[]{"c" + i, "北京", "40", "116"}, 0, twelve, i * 4, 4);
        post("l2", twelve);
        ThemeCommentActivity screen = open(ThemeCommentActivity.class, "l2");
        TouchXListView country = screen.findViewById(R.id.lv_comment_country_content);
        // The first page holds 10 of the 12.
        await(() -> shown(country).size() == 10);
        assertEquals(10, shown(country).size());
        pullUp(country);
        // The pull loads the remaining two.
        await(() -> shown(country).size() == 12);
        List<String> all = shown(country);
        // Newest comes first: c11, posted last, is at the top and c0 is at the bottom.
        assertEquals(Arrays.asList("c11", "c0"), Arrays.asList(all.get(0), all.get(11)));
        post("l2", "newest", "北京", "40", "116");
        // Tapping the country tab again refreshes it and brings in the comment posted since.
        click(screen, R.id.tv_comment_oval_left_quanguo);
        await(() -> shown(country).size() == 13);
        assertEquals(13, shown(country).size());
        assertEquals("newest", shown(country).get(0));
    }

    /** Without a fix the comment takes the saved place; with one, the fix's city. */
    @Test
    public void listPostsWithoutAndWithALocationFixAndShowsTheComment() throws Exception {
        post("l3");
        // Without a fix, the comment takes this saved city and position.
        app.getSp().edit().putString("user_comment_city", "杭州").putString("user_comment_lat", "30.27").putString("user_comment_lon", "120.15").apply();
        ThemeCommentActivity screen = open(ThemeCommentActivity.class, "l3");
        send(screen, "West lake");
        await(() -> stored("l3").length() == 1);
        assertEquals("杭州", stored("l3").getJSONObject(0).getString("city"));
        // From here on, the location client gives a Shanghai fix.
        System.setProperty(AMapLocationClient.PROPERTY, SHANGHAI);
        send(screen, "Bund at night");
        await(() -> stored("l3").length() == 2);
        // Index 0 is the newer comment, the one posted at the fix.
        assertEquals("上海", stored("l3").getJSONObject(0).getString("city"));
        settle(500);
        assertEquals(Arrays.asList("Bund at night", "West lake"), shown((TouchXListView) screen.findViewById(R.id.lv_comment_country_content)));
    }

    @Test
    public void bothScreensShareTheTheme() throws Exception {
        post("s1");
        // Both screens use the same share button id and pass the same checks.
        for (Class<? extends android.app.Activity> type : Arrays.asList(ThemeCommentActivity.class, ThemeCommentMapActivity.class)) {
            android.app.Activity screen = open(type, "s1");
            click(screen, R.id.rl_comment_map_bottom_share);
            Intent share = shadowOf(screen).getNextStartedActivity();
            SharedInfo info = (SharedInfo) share.getSerializableExtra("app_shared_info_haunshi");
            // The SharedInfo extra carries mode 3 and the topic's theme_share link.
            assertEquals(3, info.getmCurrentMode());
            assertEquals("http://share.example/tea", info.getmHtml5TargetUrl());
            // A ShareActivity built from this same intent stays open, so the extras are all it
            // needs.
            assertFalse(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing());
        }
    }
}
