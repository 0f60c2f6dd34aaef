package com.albeno.ar.frag;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.devices.CameraDevice;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The AR scan: camera frame or imported picture → image search on the local server → the topic's AR screen. */
@RunWith(RobolectricTestRunner.class)
public class ARScanTest {

    static final String TOPIC = "Green tea leaf";
    HomeActivity home;
    ActivityController<HomeActivity> controller;
    LocalServer server;

    @Before
    public void setUp() {
        server = LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void clearFrame() {
        System.clearProperty(CameraDevice.FRAME_PROPERTY);
    }

    /** Runs the main looper for ms of its time while the app's worker threads (HTTP) go on. */
    static void settle(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The picture of a topic (0: Green tea leaf, 2: Tea garden map, without AR) as the server serves it. */
    File topicPicture(int index) throws Exception {
        File file = File.createTempFile("topic", ".png");
        try (InputStream in = new URL(server.url + "/cdn/" + server.topics.get(index).get("md5").getAsString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    void start() throws InterruptedException {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        settle(1000);
    }

    void click(int id) throws InterruptedException {
        settle(300); // BtnUtil drops a second click within 200 ms
        home.findViewById(id).performClick();
        settle(1500);
    }

    /** Points the camera at the topic's picture and presses the home page's scan button. */
    ARFragment scanTopic() throws Exception {
        System.setProperty(CameraDevice.FRAME_PROPERTY, topicPicture(0).getPath());
        start();
        click(R.id.iv_frag_tip_camera_click);
        return (ARFragment) home.getSupportFragmentManager().findFragmentByTag("tag_arfragment");
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return home.findViewById(id).isShown();
    }

    @Test
    public void scanningATopicsPictureShowsItsARScreen() throws Exception {
        ARFragment ar = scanTopic();
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
        assertEquals(true, shown(R.id.rl_frag_ar_bottom_rl));
        assertEquals(true, shown(R.id.csm_frag_ar_page_number)); // two pages
        assertEquals(2, ((android.view.ViewGroup) home.getFloatBtnUtil().getFloatButtonsLayout()).getChildCount());
        assertEquals(true, ar.isScanVisible());
        assertEquals("101", home.getResourceId());
    }

    @Test
    public void noMatchShowsTheFailureAndRescanFindsTheTopic() throws Exception {
        start();
        click(R.id.iv_frag_tip_camera_click); // blank camera frame
        assertEquals(true, shown(R.id.inc_frag_ar_scan_failed));
        assertEquals(home.getString(R.string.view_home_tip_search_failed), text(R.id.iv_frag_tip_top_text_result));

        System.setProperty(CameraDevice.FRAME_PROPERTY, topicPicture(0).getPath());
        click(R.id.btn_frag_tip_top_text_rescan);
        assertEquals(false, shown(R.id.inc_frag_ar_scan_failed));
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
    }

    @Test
    public void importedPictureShowsTheTopic() throws Exception {
        start();
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("album_is_album", true)
                .putExtra("album_canceled", false).putExtra("album_pic_path", topicPicture(0).getPath()));
        settle(1500);
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
        assertEquals(true, shown(R.id.iv_frag_ar_bottom_fullscreen));
    }

    @Test
    public void topicWithoutARSaysNoContent() throws Exception {
        System.setProperty(CameraDevice.FRAME_PROPERTY, topicPicture(2).getPath());
        start();
        click(R.id.iv_frag_tip_camera_click);
        assertEquals(home.getString(R.string.view_home_tip_no_content), text(R.id.iv_frag_tip_top_text_result));
    }

    @Test
    public void withoutNetworkTheScanFailsAndRescanWorksOnceBack() throws Exception {
        System.setProperty(CameraDevice.FRAME_PROPERTY, topicPicture(0).getPath());
        start();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.iv_frag_tip_camera_click);
        assertEquals(home.getString(R.string.view_home_tip_network_failed), text(R.id.iv_frag_tip_top_text_result));

        shadowOf(cm).setActiveNetworkInfo(network);
        click(R.id.btn_frag_tip_top_text_rescan);
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
    }
}
