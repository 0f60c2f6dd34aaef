/*
 * Robolectric tests of CityManagerActivity, run against the local server with a fixed location.
 * Each test seeds the saved favourites in zallatia_weather_config as names joined with &, starts
 * the activity and waits for it to settle. It then drives the search box, the hot-city list or the
 * favourites list and reads the results back through the list adapters. The tests cover adding by
 * name or pinyin, refusing duplicates, the cap of twelve, drag reordering, swipe removal, choosing
 * a favourite, and the automatic location toggle.
 */
package com.albeno.ar.activity;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albeno.ar.frag.ARWeatherFragment;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;
import com.amap.api.location.AMapLocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.albeno.ar.frag.ARWeatherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {

    private CityManagerActivity manager;

    @Before
    public void server() {
        LocalServer.start();
        // The fixed location is given as latitude, longitude and city name. The toggle test
        // expects the last value to be shown as the located city.
        System.setProperty(AMapLocationClient.PROPERTY, "31.23,121.47,上海");
        // Granting location permission up front lets opening the manager keep automatic location
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void clearFix() {
        // Clearing the property stops the fixed location from leaking into later tests in the same
        // JVM.
        System.clearProperty(AMapLocationClient.PROPERTY);
    }

    private void start(String favourites) throws InterruptedException {
        // Favourites are written before the activity is built, because the activity reads them as
        // it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("zallatia_weather_config", Context.MODE_PRIVATE)
                .edit().putString("favor_city", favourites).apply();
        manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        // 2000 ms lets the server replies for the screen arrive and be shown before the test
        // begins.
        settle(2000);
    }

    /**
     * Returns an empty list if the view has no adapter yet. The items are cast to String, so this
     * only suits lists of city names.
     */
    private List<String> items(int id) {
        Adapter adapter = ((AdapterView<?>) manager.findViewById(id)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    private void pick(int id, String city) {
        AdapterView<?> list = manager.findViewById(id);
        // Clicks by position, so the city must be in the list. A missing name gives indexOf -1.
        list.performItemClick(null, items(id).indexOf(city), 0);
    }

    private void search(String text) {
        EditText box = manager.findViewById(R.id.et_city_manager_search);
        // Focus is requested before the text is set, the way a user typing into the box would do
        // it.
        box.requestFocus();
        box.setText(text);
    }

    @Test
    public void addsACityFoundByNameOrPinyin() throws Exception {
        start("杭州湾&北京&上海");
        search("杭");
        assertEquals(View.VISIBLE, manager.findViewById(R.id.fl_city_manager_query).getVisibility());
        // Typing 杭 opens the query panel with 杭州 as its only result.
        assertEquals(Arrays.asList("杭州"), items(R.id.lv_frag_query_content));
        pick(R.id.lv_frag_query_content, "杭州"); // not refused for being inside 杭州湾
        assertEquals(manager.getString(R.string.weather_city_add_ok), ShadowToast.getTextOfLatestToast());
        // A successful add toasts weather_city_add_ok and closes the query panel.
        assertEquals(View.GONE, manager.findViewById(R.id.fl_city_manager_query).getVisibility());
        // Searching again reopens the panel, and letters match cities by their pinyin.
        search("cy");
        assertEquals(Arrays.asList("朝阳"), items(R.id.lv_frag_query_content));
        pick(R.id.lv_frag_query_content, "朝阳");
        // New favourites are appended at the end in the order they were added.
        assertEquals(Arrays.asList("杭州湾", "北京", "上海", "杭州", "朝阳"), items(R.id.dslv_frag_favor_city));
        search("xyz");
        // A search with no match shows the empty view.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tv_frag_query_empty).getVisibility());
    }

    @Test
    public void hotCitiesComeFromTheServerAndAFavouriteIsNotAddedTwice() throws Exception {
        start("北京&上海");
        // An empty search shows the hot-city list. Its six entries come from the local server in
        // the order it returns them.
        search("");
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "成都", "杭州"), items(R.id.lv_frag_hot_content));
        pick(R.id.lv_frag_hot_content, "北京");
        // Picking a city that is already a favourite only toasts weather_city_add_exist, and the
        // favourites list stays as it was.
        assertEquals(manager.getString(R.string.weather_city_add_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("北京", "上海"), items(R.id.dslv_frag_favor_city));
    }

    @Test
    public void twelveFavouritesAreTheMost() throws Exception {
        // Twelve placeholder names fill the list. They need not be real cities for the limit to
        // apply.
        start("a&b&c&d&e&f&g&h&i&j&k&l");
        search("");
        pick(R.id.lv_frag_hot_content, "杭州");
        assertEquals(manager.getString(R.string.weather_city_add_full), ShadowToast.getTextOfLatestToast());
        // The list still has 12 entries after the add is refused with weather_city_add_full.
        assertEquals(12, items(R.id.dslv_frag_favor_city).size());
    }

    private void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now, with no meta state.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private float middle(ListView list, int row) {
        View v = list.getChildAt(row);
        // The vertical centre of the given visible row, in the list's own coordinates, which is
        // where dispatchTouchEvent expects positions.
        return (v.getTop() + v.getBottom()) / 2f;
    }

    @Test
    public void favouritesAreReorderedRemovedAndPicked() throws Exception {
        start("北京&上海&广州&深圳");
        ListView list = manager.findViewById(R.id.dslv_frag_favor_city);
        // The press lands a couple of pixels inside row 0's drag handle, so it starts a drag and
        // not a swipe.
        float handle = list.getChildAt(0).findViewById(R.id.drag_handle).getLeft() + 2;
        touch(list, MotionEvent.ACTION_DOWN, handle, middle(list, 0));
        // Dragging row 0 to the centre of row 2 moves 北京 to index 2 and shifts the others up. 北京
        // 上海 广州 深圳 becomes 上海 广州 北京 深圳.
        touch(list, MotionEvent.ACTION_MOVE, handle, middle(list, 2));
        touch(list, MotionEvent.ACTION_UP, handle, middle(list, 2));
        List<String> order = Arrays.asList("上海", "广州", "北京", "深圳");
        assertEquals(order, items(R.id.dslv_frag_favor_city));
        // The new order is saved back to favor_city at once, joined with &.
        assertEquals(String.join("&", order), RuntimeEnvironment.getApplication()
                .getSharedPreferences("zallatia_weather_config", Context.MODE_PRIVATE).getString("favor_city", ""));
        // A short settle between gestures so that the swipe starts from an idle list.
        settle(100);

        // Pressing at x 5, away from the handle, and moving to the right edge is a horizontal
        // swipe. It removes row 1, 广州.
        touch(list, MotionEvent.ACTION_DOWN, 5, middle(list, 1));
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 5, middle(list, 1));
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, middle(list, 1));
        assertEquals(Arrays.asList("上海", "北京", "深圳"), items(R.id.dslv_frag_favor_city));

        // Clicking position 1 (北京) stores 1 as the selected weather page and closes the manager.
        list.performItemClick(null, 1, 0);
        assertEquals(1, manager.getApp().getSp().getInt(ARWeatherFragment.KEY_SP_SELECTED_PAGE, -1));
        assertTrue(manager.isFinishing());
    }

    @Test
    public void autoLocationIsKeptOnOpeningAndSwitchedByTheBox() throws Exception {
        start("北京");
        View row = manager.findViewById(R.id.rl_frag_favor_location_city);
        // Opening the manager keeps automatic location on, because permission was granted in the
        // setup method, and the located-city row is visible.
        assertTrue(manager.getWeatherManager().getLocationPermission());
        assertEquals(View.VISIBLE, row.getVisibility());
        // Unchecking the box turns automatic location off and hides the row.
        manager.findViewById(R.id.cb_frag_favor_location_auto).performClick();
        assertFalse(manager.getWeatherManager().getLocationPermission());
        assertEquals(View.GONE, row.getVisibility());

        // The GPS provider is enabled before the box is checked again, and the test relies on that
        // to get the fixed location.
        shadowOf((LocationManager) manager.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.findViewById(R.id.cb_frag_favor_location_auto).performClick();
        // 3000 ms lets the location request finish and the city name reach the row.
        settle(3000);
        assertTrue(manager.getWeatherManager().getLocationPermission());
        // The shown name is the city part of the fixed location property.
        assertEquals("上海", ((TextView) manager.findViewById(R.id.tv_frag_favor_location_name)).getText().toString());
    }
}
