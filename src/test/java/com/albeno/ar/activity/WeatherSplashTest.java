package com.albeno.ar.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albeno.ar.frag.WeatherSplashFragment;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        settle(3000);
        home.findViewById(R.id.rl_frag_tip_weather).performClick();
        assertEquals(WeatherSplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.getApp().getSp().getBoolean("weather_splash_shown", false));
    }

    @Test
    public void introPagesPlayOnAndGoToTheWeather() throws Exception {
        WeatherSplashActivity splash = Robolectric.buildActivity(WeatherSplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.vp_weather_splash);
        assertEquals(3, pager.getAdapter().getCount());
        WeatherSplashFragment first = (WeatherSplashFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        first.onCompletion(null); // the player finished the first video
        settle(500);
        assertEquals(1, pager.getCurrentItem());
        ViewGroup dots = splash.findViewById(R.id.ll_weather_indicator);
        assertEquals(shadowOf(splash.getDrawable(R.drawable.page_indicator_focused)).getCreatedFromResId(),
                shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        splash.findViewById(R.id.btn_weather_go_weather).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("do_weather_mode", false));
        assertFalse(intent.getBooleanExtra("add_tip_fragment_first", true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void goHomeClosesTheIntro() {
        WeatherSplashActivity splash = Robolectric.buildActivity(WeatherSplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_weather_go_home).performClick();
        assertTrue(splash.isFinishing());
    }
}
