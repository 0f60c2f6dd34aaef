/*
 * Drives HomeActivity's weather screen against the local server, with a fixed location fix passed
 * in through a system property. The start method marks the weather splash as shown and settles
 * before each test. openWeather presses the weather tip and returns the ARWeatherFragment. The
 * tests then swipe the city pager with synthetic touches, cut the network and run photo and video
 * capture, checking views, toasts, preferences, files and started intents.
 */
package com.albeno.ar.frag;

import com.albeno.stub.MainLooper;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeno.ar.activity.CityManagerActivity;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.util.ModelDownload;
import com.albeno.ar.util.YxConstants;
import com.albeno.ar.vo.SharedInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ARWeatherTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // Started before the activity so its startup requests reach a live server.
        LocalServer.start();
        // The fix is given as latitude, longitude and place name. The first page shows that place
        // as the located city.
        System.setProperty(AMapLocationClient.PROPERTY, "31.23,121.47,上海");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Stored before the weather screen is opened, which every test does later through
        // openWeather.
        home.getApp().getSp().edit().putBoolean("weather_splash_shown", true).apply();
        // Five seconds of app time let the start-up requests finish before any test acts.
        settle(5000);
    }

    @After
    public void clearFix() {
        // Cleared after each test so the next one sets its own location fix.
        System.clearProperty(AMapLocationClient.PROPERTY);
    }

    public static void settle(int ms) throws InterruptedException {
        // Every wait in this class passes 30 to MainLooper.settle, unlike the 20 used by the scan
        // tests.
        MainLooper.settle(ms, 30);
    }

    private ARWeatherFragment openWeather() throws InterruptedException {
        Thread.sleep(250); // BtnUtil drops a second click within 200 ms of real time
        home.findViewById(R.id.rl_frag_tip_weather).performClick();
        // Four seconds of app time cover loading the city pages and the first city's weather.
        settle(4000);
        return (ARWeatherFragment) home.getSupportFragmentManager().findFragmentByTag(ARWeatherFragment.TAG_FRAGMENT);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View root, int id) throws InterruptedException {
        Thread.sleep(250); // BtnUtil drops a second click within 200 ms of real time
        root.findViewById(id).performClick();
        settle(300);
    }

    /** A finger moved twice by (dx, dy) over the weather screen */
    private void drag(View root, int dx, int dy) {
        // The gesture starts at the centre. It then makes two moves of (dx, dy) and lifts at the
        // last point. For (-50, 0) on a 480-wide view, the events are down at 240, moves at 190
        // and 140, and up at 140.
        int[] p = {root.getWidth() / 2, root.getHeight() / 2};
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (i == 1 || i == 2) {
                p[0] += dx;
                p[1] += dy;
            }
            // Dispatched at the root, so the pager and the detail panel receive the touches as
            // they would a finger.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
        }
    }

    private File model() {
        // The weather model's unpacked file in the Unity directory. Its existence shows the
        // download and unpacking finished.
        return new File(YxConstants.APP_U3D_DIRECTORY, "weather.unity3d");
    }

    @Test
    public void pagesForTheLocatedAndFavouriteCitiesWithTheModelDownloaded() throws Exception {
        // Six favourites plus the located city give seven pages. 上海 appears twice, as the located
        // page 0 and as favourite page 2.
        home.getSharedPreferences("zallatia_weather_config", Context.MODE_PRIVATE).edit()
                .putString("favor_city", "北京&上海&广州&深圳&成都&拉萨").apply();
        View root = openWeather().getView();
        ViewPager pager = root.findViewById(R.id.vp_weather_city_name);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("上海", text(root, R.id.tv_weather_page_location));
        assertEquals("9℃", text(root, R.id.tv_weather_tmp));
        // The hourly row holds the current hour, labelled with weather_ui_now, plus one more hour.
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.ll_hourly_weather)).getChildCount());
        assertEquals(home.getString(R.string.weather_ui_now), text(((ViewGroup) root.findViewById(R.id.ll_hourly_weather)).getChildAt(0), R.id.tv_hourly_time));
        // One indicator dot per pager page.
        assertEquals(7, ((ViewGroup) root.findViewById(R.id.ci_weather_page_indicator)).getChildCount());
        // the weather model came from the CDN, passed its MD5 and was unpacked for Unity
        assertTrue(model().exists());
        ModelDownload download = HSDataSource.getInstance(home.getApplication()).getWeatherModel();
        // The stored weather URL ends with the model's MD5, which ties the saved model to the
        // entry HSDataSource lists.
        assertTrue(home.getApp().getSp().getString("app_init_weather_url", "").endsWith(download.getModelMd5()));

        drag(root, -50, 0); // swipe left: the next city
        settle(1500);
        // The swipe moves the pager from page 0 to page 1, 北京.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("-2℃", text(root, R.id.tv_weather_tmp));
        drag(root, 0, -60); // drag up: the detail panel opens
        settle(1000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.sv_weather_detail).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tgv_daily_day).getVisibility());
        pager.setCurrentItem(4);
        settle(1500);
        assertEquals("21℃", text(root, R.id.tv_weather_tmp)); // 深圳
        pager.setCurrentItem(6); // 拉萨: the server has no weather for it
        settle(1500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_weather_empty).getVisibility());
        // A city the server has no weather for shows the empty view and the weather_error_weather
        // toast.
        assertEquals(home.getString(R.string.weather_error_weather), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailPanelShowsEachDaysConditionAndScrollsToTheLastHour() throws Exception {
        View root = openWeather().getView();
        ((ViewPager) root.findViewById(R.id.vp_weather_city_name)).setCurrentItem(1); // 北京
        settle(1500);
        drag(root, 0, -60);
        settle(1000);
        ViewGroup daily = root.findViewById(R.id.ll_daily_weather);
        assertEquals("晴", text(daily.getChildAt(0), R.id.tv_daily_weather));
        assertEquals("小雪", text(daily.getChildAt(1), R.id.tv_daily_weather));
        ViewGroup hourly = root.findViewById(R.id.ll_hourly_weather);
        assertEquals(3, hourly.getChildCount()); // now and two hours, each half the row wide
        // Dragging the hourly row's parent to the left scrolls it. The last hour is then fully on
        // screen, so its visible width equals its full width.
        drag((View) hourly.getParent(), -100, 0);
        settle(500);
        View last = hourly.getChildAt(2);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(last.getGlobalVisibleRect(shown));
        assertEquals(last.getWidth(), shown.width());
    }

    @Test
    public void offlineShowsTheCachedWeather() throws Exception {
        View root = openWeather().getView();
        ViewPager pager = root.findViewById(R.id.vp_weather_city_name);
        pager.setCurrentItem(1);
        settle(1500);
        // The network is cut only after page 1 has been fetched once, so a cached result exists
        // for it.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pager.setCurrentItem(0);
        settle(500);
        pager.setCurrentItem(1);
        settle(500);
        // Page 1 shows the cached temperature even though the network is gone.
        assertEquals("-2℃", text(root, R.id.tv_weather_tmp));
        pager.setCurrentItem(3); // 广州 was never fetched
        settle(500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_weather_empty).getVisibility());
    }

    @Test
    public void failedModelDownloadLeavesNoModel() throws Exception {
        ModelDownload missing = new com.google.gson.Gson().fromJson(
                "{\"model_type\":2,\"model_name\":\"weather.zip\",\"model_md5\":\"0123456789abcdef0123456789abcdef\"}", ModelDownload.class);
        // The model list is replaced before the weather screen opens, so this entry is the only
        // model tried.
        HSDataSource.getInstance(home.getApplication()).setModelDownloads(Collections.singletonList(missing));
        openWeather();
        assertFalse(model().exists());
        // When no model is saved, the weather URL preference stays empty.
        assertEquals("", home.getApp().getSp().getString("app_init_weather_url", ""));
        assertEquals(home.getString(R.string.weather_refresh_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surpriseSwitchIsKeptAcrossRestarts() throws Exception {
        View root = openWeather().getView();
        for (int i = 0; i < 8; i++) {
            // Eight taps on the brief reveal the switch. Each tap goes through click, which waits
            // past BtnUtil's window.
            click(root, R.id.inc_weather_content_brief);
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_frag_weather_switch).getVisibility());
        click(root, R.id.btn_weather_close);
        // The switch is still shown after the screen is closed and reopened, so its state was
        // stored.
        root = openWeather().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_frag_weather_switch).getVisibility());
    }

    @Test
    public void photoCaptureThenShare() throws Exception {
        View root = openWeather().getView();
        click(root, R.id.btn_frag_weather_photo);
        settle(1500);
        View share = root.findViewById(R.id.btn_frag_weather_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        // After the capture the share button is shown and enabled.
        assertTrue(share.isEnabled());
        click(root, R.id.btn_frag_weather_share);
        SharedInfo info = (SharedInfo) shadowOf(home).getNextStartedActivity().getSerializableExtra("app_shared_info_haunshi");
        // A weather photo is shared in mode 6, and its file exists.
        assertEquals(6, info.getmCurrentMode());
        assertTrue(new File(info.getmResourceItemPath()).exists());
    }

    @Test
    public void captureThatNeverAppearsGivesThePhotoButtonBack() throws Exception {
        View root = openWeather().getView();
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < 5; i++) { // the pool's threads held, so the capture is gone before it is looked for
            // Each task blocks on the latch until countDown. The loop assumes five tasks fill
            // every thread of ISARThreadPool.
            com.albeno.sdk.util.ISARThreadPool.INSTANCE.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        click(root, R.id.btn_frag_weather_photo);
        assertFalse(root.findViewById(R.id.btn_frag_weather_photo).isEnabled());
        // The capture file is deleted while the worker is still queued, so the worker never finds
        // it.
        assertTrue(new File(home.getExternalFilesDir(null), "capture.jpg").delete());
        hold.countDown();
        Thread.sleep(2500); // the worker looks for the capture for 2 s of real time
        settle(300);
        // Once the worker gives up, the photo button is enabled again and no share button is
        // shown.
        assertTrue(root.findViewById(R.id.btn_frag_weather_photo).isEnabled());
        assertEquals(View.GONE, root.findViewById(R.id.btn_frag_weather_share).getVisibility());
    }

    @Test
    public void locatedPlaceTheServerDoesNotNameGetsWeatherByItsCoordinates() {
        zallatia.yixun.weather.model.CityInfo place = new zallatia.yixun.weather.model.CityInfo();
        place.setArea("浦东新区");
        place.setLat("31.22");
        place.setLon("121.54");
        // The place has an area and coordinates but no name the server knows, so its weather is
        // found from the coordinates.
        assertEquals("9", String.valueOf(home.getWeatherManager().getWeather(place).getNow().getTemperature()));
    }

    @Test
    public void fifteenSecondVideoThenShare() throws Exception {
        View root = openWeather().getView();
        settle(300);
        // Removes any intent queued while the screen opened, so the next one read is the share.
        shadowOf(home).getNextStartedActivity();
        click(root, R.id.iv_frag_weather_record);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rpv_frag_weather_record_progress).getVisibility());
        // 16.5 s of app time passes the 15 s limit, so the recording stops and the progress is
        // hidden.
        settle(16500);
        assertEquals(View.GONE, root.findViewById(R.id.rpv_frag_weather_record_progress).getVisibility());
        Intent share = shadowOf(home).getNextStartedActivity();
        SharedInfo info = (SharedInfo) share.getSerializableExtra("app_shared_info_haunshi");
        // A weather video is shared in mode 9, and its file exists.
        assertEquals(9, info.getmCurrentMode());
        assertTrue(new File(info.getmResourceItemPath()).exists());
    }

    @Test
    public void clipsUnderThreeSecondsAreThrownAway() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        View root = openWeather().getView();
        click(root, R.id.iv_frag_weather_record);
        settle(2000);
        Thread.sleep(1000); // BtnUtil drops a second long click within 1 s of real time
        // Pressing the progress view stops a clip of about 2 s, which is under three seconds. The
        // clip is dropped with a toast and the record directory stays empty.
        click(root, R.id.rpv_frag_weather_record_progress);
        settle(1000);
        assertEquals(home.getString(R.string.toast_share_record_time_short), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(com.albeno.sdk.util.ISARConstants.APP_ROOT_DIRETCORY, "record").list().length);
    }

    @Test
    public void addButtonOpensTheCityManagerAndItsPickShowsThatPage() throws Exception {
        View root = openWeather().getView();
        click(root, R.id.btn_weather_add);
        assertEquals(CityManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // Pausing and resuming makes the fragment read KEY_SP_SELECTED_PAGE again. Favourite index
        // 1 becomes pager item 2, because the located city takes item 0.
        home.getApp().getSp().edit().putInt(ARWeatherFragment.KEY_SP_SELECTED_PAGE, 1).apply(); // the manager's pick: 上海 among the favourites
        controller.resume();
        settle(1500);
        assertEquals(2, ((ViewPager) root.findViewById(R.id.vp_weather_city_name)).getCurrentItem());
    }
}
