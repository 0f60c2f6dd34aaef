/*
 * Robolectric tests of HomeActivity against the local server. start builds the activity, waits for
 * the looper and worker threads to settle, and returns the TipFragment found by its tag. click
 * waits past the double-click guard before clicking and then settles again. The tests check
 * weather for a located or fallback city, banners and the promo dialog from the server, menu
 * navigation, the wifi-only confirmation, the album picker round trip, and what the back button
 * does in turn.
 */
package com.albeno.ar.activity;

import com.albeno.stub.MainLooper;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.activity.account.sign_in.SignInActivity;
import com.albeno.ar.frag.BaseFragment;
import com.albeno.ar.frag.TipFragment;
import com.albeno.ar.util.HistoryController;
import com.albeno.ar.widget.webview.WebViewActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HomeActivity home;

    @Before
    public void server() {
        LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void clearFix() {
        System.clearProperty(AMapLocationClient.PROPERTY);
    }

    /** Runs the main looper for ms of its time while the app's worker threads (HTTP) go on. */
    private static void settle(int ms) throws InterruptedException {
        MainLooper.settle(ms, 30);
    }

    private TipFragment start() throws InterruptedException {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 6000 ms gives location, weather, banner and promo requests time to finish. The fragment
        // lookup returns null if no fragment has that tag.
        settle(6000);
        return (TipFragment) home.getSupportFragmentManager().findFragmentByTag("tag_tipfragment");
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        settle(300); // BtnUtil drops a second click within 200 ms (of the wall clock)
        // The 210 ms of real sleep guarantees the guard's 200 ms window has passed whatever time
        // the settle took.
        Thread.sleep(210);
        home.findViewById(id).performClick();
        // Settling after the click lets the screen record the activity it started before the test
        // reads it.
        settle(500);
    }

    @Test
    public void weatherForTheLocatedCity() throws Exception {
        // The fixed location must be set before start. Without it, as in the next test, location
        // fails.
        System.setProperty(AMapLocationClient.PROPERTY, "31.23,121.47,上海");
        start();
        assertEquals("上海", text(R.id.tv_frag_tip_city_name));
        // Only the ℃ suffix is checked, because the temperature value comes from the server.
        assertTrue(text(R.id.tv_frag_tip_weather_tmp).endsWith("℃"));
        assertEquals(31.23, home.getLatitude(), 1e-6);
        // The default is true, so this assertion fails if location_error was never written.
        assertFalse(home.getApp().getSp().getBoolean("location_error", true));
    }

    @Test
    public void weatherFallsBackToBeijingWhenLocationFails() throws Exception {
        // No fixed location is set, so the activity shows 北京, writes location_error as true and
        // toasts weather_error_tip.
        start();
        assertEquals("北京", text(R.id.tv_frag_tip_city_name));
        // The default is false here, so the flag must really have been stored as true.
        assertTrue(home.getApp().getSp().getBoolean("location_error", false));
        assertEquals(home.getString(R.string.weather_error_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsTheServersBanners() throws Exception {
        start();
        // The banner view's first child is its ViewPager, and the server supplies two banners.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(1).performClick(); // the second banner opens the help page on the server
        String url = shadowOf(home).getNextStartedActivity().getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL);
        // The URL is fetched from the local server and read as a single token with the \A
        // delimiter, so the test checks the whole page body.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("<h1>Help</h1>"));
        }
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        start();
        click(R.id.tv_frag_menu_import_pic);
        // Each getNextStartedActivity call consumes one started intent, so every assertion sees
        // only the screen opened by the preceding click.
        assertEquals(ViewAlbumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tv_frag_menu_set);
        assertEquals("com.albeno.ar.activity.SetActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tv_frag_menu_help);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help entry opens the web view on the API's static help URL.
        assertEquals(home.getApp().getApi().getH5StaticUrlForHelp(), help.getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL));
        AccountDataSource.getInstance(home.getApplication()).clearInfo(); // signed out
        // With no sign-in, tapping the message icon opens SignInActivity.
        click(R.id.iv_frag_tip_message);
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoShowsAtStartAndItsTapOpensItsPage() throws Exception {
        start();
        // getView is null if the promo dialog was never shown, in which case the test fails with a
        // NullPointerException.
        ImageView promo = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag_activity_img"))
                .getView().findViewById(R.id.iv_activity_img_img);
        // The promo dialog's image holds a drawable, the picture served by the local server.
        assertNotNull(promo.getDrawable()); // the server's promo picture
        promo.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        // LocalServer.start() is called here only to read the url of the server started in the
        // setup method.
        assertEquals(LocalServer.start().url + "/html/html/app_help.html", page.getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL));
    }

    @Test
    public void wifiOnlySettingAsksBeforeGoingOn() throws Exception {
        start();
        // The wifi-only setting is switched on after start, so the next help click has to ask
        // first.
        home.getApp().getSp().edit().putBoolean("app_state_use_wifi_download", true).apply();
        click(R.id.tv_frag_menu_help);
        // No activity has started yet, because the dialog holds the navigation back.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Pressing the positive button confirms, and the web view then opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumPickerOpensOnceAndReturnsThePicture() {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "gallery";
        picker.activityInfo.name = "Pick";
        // Registers a resolver for the pick intent so that it resolves in the shadow package
        // manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, picker);
        ActivityController<ViewAlbumActivity> album = Robolectric.buildActivity(ViewAlbumActivity.class).setup();
        // The first request for a result is the picker. Its intent is kept so the result can be
        // matched to it later.
        Intent started = shadowOf(album.get()).getNextStartedActivityForResult().intent;
        // Running the lifecycle back to resume imitates returning from the picker.
        album.pause().stop().restart().start().resume(); // back from the picker: no second picker
        // No second picker request appears after resuming.
        assertNull(shadowOf(album.get()).getNextStartedActivityForResult());
        // The result carries a file uri, and its path part is what HomeActivity should receive.
        shadowOf(album.get()).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        Intent back = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", back.getStringExtra("album_pic_path"));
        assertFalse(back.getBooleanExtra("album_canceled", true));
        // The album screen hands the path to HomeActivity with album_canceled false, and then
        // finishes.
        assertTrue(album.get().isFinishing());
    }

    /**
     * A minimal fragment that reports the history tag, so HistoryController treats it as the
     * pushed page.
     */
    public static class PushedFragment extends BaseFragment {
        @Override
        public String getFragmentTagName() {
            return TAG_HISTORY_FRAGMENT;
        }
    }

    @Test
    public void backClosesTheMenuThenThePushedPageThenTheApp() throws Exception {
        TipFragment tip = start();
        click(R.id.iv_frag_tip_menu);
        // mIsShowMenuView is read directly to see whether the menu is open.
        assertTrue(tip.mIsShowMenuView);
        home.onBackPressed();
        settle(500);
        // The first back press closes the menu and leaves the activity running.
        assertFalse(tip.mIsShowMenuView);

        HistoryController.getInstance().addToHistory(home.getSupportFragmentManager(), new PushedFragment());
        // Pushing the page hides the tip fragment.
        assertTrue(tip.isHidden());
        home.onBackPressed();
        settle(100);
        // The second back press pops the pushed page. The tip fragment shows again, the pushed
        // fragment is removed, and the activity keeps running.
        assertFalse(tip.isHidden());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(BaseFragment.TAG_HISTORY_FRAGMENT));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The third back press has nothing left to close, so the activity finishes.
        assertTrue(home.isFinishing());
    }
}
