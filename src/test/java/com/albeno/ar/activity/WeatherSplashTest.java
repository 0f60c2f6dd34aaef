/*
 * Checks the weather intro. The home page opens it when weather is picked and records that in
 * preferences. Its three pages each play a clip and turn to the next when the clip ends, and its
 * two buttons leave it. Playback is driven by clip info registered with ShadowMediaPlayer and by
 * surfaces(), which hands each page's surface callbacks a created surface as a device window
 * would.
 */
package com.albeno.ar.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.Set;

import static com.albeno.ar.frag.ARWeatherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherSplashTest {

    @Test
    public void firstWeatherVisitShowsTheIntroFirst() throws Exception {
        LocalServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home page's first requests settle before the weather tip is tapped.
        settle(3000);
        home.findViewById(R.id.rl_frag_tip_weather).performClick();
        assertEquals(WeatherSplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The flag is already set by the time the intro is started.
        assertTrue(home.getApp().getSp().getBoolean("weather_splash_shown", false));
    }

    @Test
    public void introPagesPlayOnAndGoToTheWeather() throws Exception {
        WeatherSplashActivity splash = Robolectric.buildActivity(WeatherSplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.vp_weather_splash);
        assertEquals(3, pager.getAdapter().getCount());
        for (int id : new int[]{R.raw.weather_splash_1, R.raw.weather_splash_2, R.raw.weather_splash_3}) { // one-second clips
            // Each raw clip is registered by its resource URI with a 1000 ms duration and no
            // preparation delay, so the players can prepare and reach the end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(splash, Uri.parse("android.resource://" + splash.getPackageName() + "/" + id)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        surfaces(splash); // the shown page plays, its neighbour shows its first frames
        // 1200 ms passes the first clip's 1000 ms end, so the pager has turned.
        settle(1200);
        assertEquals(1, pager.getCurrentItem()); // the second page plays its clip now
        // The next page now has a view. Its surface is created here, while the ones already
        // created are skipped.
        surfaces(splash);
        // 600 ms falls short of the second clip's 1000 ms, so the page stays.
        settle(600);
        assertEquals(1, pager.getCurrentItem());
        // This takes the second clip to 1200 ms, past its end, and the pager turns to the last
        // page.
        settle(600);
        assertEquals(2, pager.getCurrentItem());
        ViewGroup dots = splash.findViewById(R.id.ll_weather_indicator);
        // Dot 2 must be the focused one, compared by the resource each drawable was created from.
        assertEquals(shadowOf(splash.getDrawable(R.drawable.page_indicator_focused)).getCreatedFromResId(),
                shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());

        splash.findViewById(R.id.btn_weather_go_weather).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("do_weather_mode", false));
        // The default here is true, so this passes only if the extra is present and false.
        assertFalse(intent.getBooleanExtra("add_tip_fragment_first", true));
        assertTrue(splash.isFinishing());
    }

    /**
     * Holds the callbacks already given a surface. JUnit makes a fresh test instance per test, so
     * the set starts empty each time.
     */
    private final Set<SurfaceHolder.Callback> created = new HashSet<>();

    /** The window gives each page's surface as the pager lays it out */
    private void surfaces(WeatherSplashActivity splash) {
        for (Fragment page : splash.getSupportFragmentManager().getFragments()) {
            SurfaceView view = page.getView().findViewById(R.id.sv_weather_splash);
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                // add() returns false for a callback already seen, so each surface is created once
                // however often surfaces() runs.
                if (created.add(callback)) callback.surfaceCreated(view.getHolder());
            }
        }
    }

    @Test
    public void goHomeClosesTheIntro() {
        WeatherSplashActivity splash = Robolectric.buildActivity(WeatherSplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_weather_go_home).performClick();
        assertTrue(splash.isFinishing());
    }
}
