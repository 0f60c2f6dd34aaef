/*
 * Exercises the share screen in each of its modes under Robolectric, against a stub server started
 * before every test with camera, audio and storage permissions granted. open() builds
 * ShareActivity from an intent or a SharedInfo and waits for its title, click() spaces clicks out
 * and lets posted work finish, and sentToWeChat() picks the start aimed at WeChat's package out of
 * everything the screen started. WeChat itself is simulated: installWeChat() registers a package
 * signed the way the SDK expects, and weChatAnswers() delivers a response to WXEntryActivity as
 * the real app would. The server's stats endpoint and the md5 of uploaded files show what actually
 * reached the server.
 */
package com.albeno.ar.activity;

import com.albeno.stub.MainLooper;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albeno.ar.gallery.ViewPagerGallery;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.YxConstants;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.share.FullScreenDialog;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.devices.CameraDevice;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.stub.LocalServer;
import com.albeno.share.platform.WeixinShareApi;
import com.albeno.yixun.R;
import com.albeno.yixun.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen: each share mode's gallery, preview and save, the video upload, and WeChat handed the content. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    LocalServer server;
    Application app;
    /**
     * Rebuilt for every test; the controller is kept so a test can move the share screen through
     * pause, stop, start and resume.
     */
    ActivityController<ShareActivity> controller;
    ShareActivity share;

    @Before
    public void setUp() {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BtnUtil.isClickInvalid(View.NO_ID); // BtnUtil drops a click on the last test's button within 3 s
    }

    @After
    public void clearFrame() {
        // The camera's frame source is a system property, so it is cleared after each test to keep
        // one test's picture out of the next.
        System.clearProperty(CameraDevice.FRAME_PROPERTY);
    }

    static void settle(int ms) throws InterruptedException {
        // Called after each action so results posted to the main thread reach the views before a
        // test asserts on them.
        MainLooper.settle(ms, 20);
    }

    /** WeChat as the device would have it installed, with its signing certificate. */
    void installWeChat() throws Exception {
        // The signature value is read by reflection from the SDK's own constant, so the fake
        // package carries exactly the certificate the SDK expects of WeChat.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    void open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        share = controller.get();
        // Polls at most 50 times, 100 ms apart (about 5 s), until the title is set, then settles
        // once more for the gallery.
        for (int t = 0; t < 50 && title().isEmpty(); t++) settle(100); // modes 2, 3 download the picture first
        settle(500);
    }

    void open(SharedInfo info) throws InterruptedException {
        Bundle bundle = new Bundle();
        // ShareActivity reads its SharedInfo from this key, so the key must match exactly or the
        // screen opens without content.
        bundle.putSerializable("app_shared_info_haunshi", info);
        open(new Intent(app, ShareActivity.class).putExtras(bundle));
    }

    void click(View view) throws InterruptedException {
        Thread.sleep(250); // BtnUtil drops a second click within 200 ms
        view.performClick();
        settle(1500);
    }

    void click(int id) throws InterruptedException {
        click(share.findViewById(id));
    }

    /** The gallery's picture on the current page. */
    View galleryItem(int id) {
        ViewPagerGallery gallery = share.findViewById(R.id.vp_shared_gallery);
        // Every page holds views with the same ids, so the lookup is made inside the current page
        // rather than in the whole screen.
        return gallery.getChildAt(gallery.getCurrentItem()).findViewById(id);
    }

    String title() {
        return ((TextView) share.findViewById(R.id.tv_shared_title)).getText().toString();
    }

    int pages() {
        return ((ViewPagerGallery) share.findViewById(R.id.vp_shared_gallery)).getAdapter().getCount();
    }

    /** The request WeChat was handed, if any. */
    SendMessageToWX.Req sentToWeChat() {
        Intent sent = shadowOf(share).getNextStartedActivity();
        // Skips starts aimed at other packages, such as a web page, until one targets WeChat; the
        // skipped starts are consumed along the way.
        while (sent != null && !"com.tencent.mm".equals(sent.getComponent().getPackageName())) {
            sent = shadowOf(share).getNextStartedActivity();
        }
        // Rebuilds the request from the extras WeChat would receive, so a test can read its scene,
        // title and media object.
        return sent == null ? null : new SendMessageToWX.Req(sent.getExtras());
    }

    /** WeChat answers the share the way it does: an intent to the app's WXEntryActivity. */
    void weChatAnswers(SendMessageToWX.Req req, int errCode) throws InterruptedException {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // The transaction is copied from the request so the answer matches the share that was
        // made.
        resp.transaction = req.transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send() starts an activity in the app's own package; that intent is taken, given the
        // token extra, and used to build WXEntryActivity.
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        settle(500);
    }

    /** How many shares of the resource the server has counted (this query counts one more). */
    int statsCount(String resourceId, String type) throws Exception {
        // Each call is itself counted by the server, so two reads around one share differ by 2.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url + "/api/resource/stats/" + resourceId
                + "?stats_type=" + type).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // With \A as the delimiter, next() returns the whole response body as one token.
            String body = s.useDelimiter("\\A").next();
            // The regex keeps only the digits after "count": and parseInt turns them into the
            // result; a body of {"count":5} gives 5.
            return Integer.parseInt(body.replaceAll(".*\"count\":(\\d+).*", "$1"));
        }
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lower-case hex, two digits per byte, 32 characters in all, the same form the screen puts
        // into share URLs.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    File png(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 x 30 bitmap written as PNG, so the file is a real image the screen can
            // decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A recording and its thumbnail folder, as HomeActivity and ARFragment leave them. */
    SharedInfo video(int mode, File mp4) throws Exception {
        // A new temp folder on every call, so thumbnails from other tests never show up.
        File thumbs = Files.createTempDirectory("thumb").toFile();
        png(thumbs, "1.png");
        SharedInfo info = new SharedInfo();
        info.setmCurrentMode(mode);
        info.setThumbPath(thumbs.getPath());
        info.setmResourceItemPath(mp4.getPath());
        // Topic 101 reappears in the expected video share URL.
        info.setTopicId("101");
        return info;
    }

    @Test
    public void themePictureFromTheARScreenGoesToWeChatAndIsCounted() throws Exception {
        // topic 102 (Black tea cup) shares its picture (mode 2): its H5 switch is off
        File picture = File.createTempFile("topic", ".png");
        // Downloads topic 102's picture from the stub CDN by its md5 so the fake camera frame
        // shows that topic.
        try (java.io.InputStream in = new URL(server.url + "/cdn/" + server.topics.get(1).get("md5").getAsString()).openStream()) {
            Files.copy(in, picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty(CameraDevice.FRAME_PROPERTY, picture.getPath());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(1000);
        // The pauses before clicks keep BtnUtil from dropping a click as too soon after the
        // previous one.
        Thread.sleep(250);
        home.findViewById(R.id.iv_frag_tip_camera_click).performClick();
        settle(1500);
        Thread.sleep(250);
        home.findViewById(R.id.iv_frag_ar_bottom_default_share).performClick();
        settle(300);
        // The share button starts ShareActivity; that same intent then opens the screen, as on a
        // device.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());

        open(started);
        assertEquals(share.getString(R.string.tv_share_title_image_theme), title());
        assertEquals("Black tea cup", ((TextView) galleryItem(R.id.tv_shared_img_txt)).getText().toString());
        // The topic picture is stored under its md5 with a .png suffix in the AR share image
        // folder.
        assertTrue(new File(YxConstants.APP_SHARE_IMAGE_AR, server.topics.get(1).get("md5").getAsString() + ".png").exists());

        installWeChat();
        // Taken before sharing; afterwards the count must be before + 2, one for the share and one
        // for the second query.
        int before = statsCount("102", "1");
        click(R.id.iv_shared_share_weixin);
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Black tea cup", req.message.title);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertTrue(new File(YxConstants.APP_COMBINED_AR_PIC_DIRECTORY).list().length > 0); // the composed card

        weChatAnswers(req, 0);
        // Error code 0 in the answer shows the success toast.
        assertTrue(ShadowToast.showedToast("分享成功"));
        // The share is counted on the server after the answer, so the test waits briefly before
        // reading the count.
        Thread.sleep(500);
        assertEquals(before + 2, statsCount("102", "1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capturesArePreviewedSavedToTheAlbumAndAnswerNotInstalled() throws Exception {
        // Two captures in the cache folder, one of them named as the current item, so the gallery
        // shows two pages.
        File dir = new File(YxConstants.APP_CACHE_IMAGE_AR);
        png(dir, "1md5-a.jpg");
        SharedInfo info = new SharedInfo();
        info.setmCurrentMode(1);
        info.setmResourceItemPath(png(dir, "2md5-a.jpg").getPath());
        open(info);
        assertEquals(share.getString(R.string.tv_share_title_image), title());
        assertEquals(2, pages());

        click(galleryItem(R.id.iv_share_gallery_icon_single));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof FullScreenDialog && preview.isShowing());
        assertTrue(preview.findViewById(R.id.iv_shared_fullscreen_touchview).isShown());
        click(preview.findViewById(R.id.iv_shared_fullscreen_save));
        assertEquals(share.getString(R.string.view_share_img_saved_album), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(YxConstants.APP_SCREEN_AR_PIC_DIRECTORY).list().length > 0);
        // Once write permission is revoked, saving is refused with the missing-permission toast.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(preview.findViewById(R.id.iv_shared_fullscreen_save));
        assertEquals(share.getString(R.string.toast_miss_write_primission_tip), ShadowToast.getTextOfLatestToast());
        click(preview.findViewById(R.id.iv_shared_fullscreen_close));
        assertFalse(preview.isShowing());

        // WeChat is not installed in this test, so both buttons answer with their not-installed
        // toasts and nothing is sent.
        click(R.id.iv_shared_share_weixin);
        assertEquals(share.getString(R.string.view_home_wx_no_install), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_shared_share_weibo);
        assertEquals(share.getString(R.string.view_home_weibo_no_install), ShadowToast.getTextOfLatestToast());
        assertNull(sentToWeChat());
    }

    @Test
    public void linkOpensThePageAndIsHandedToWeChat() throws Exception {
        SharedInfo info = new SharedInfo();
        info.setmCurrentMode(3);
        // Mode 3 is a link share: picture md5, title and H5 URL are all given up front.
        info.setmSharePicMD5(server.topics.get(0).get("md5").getAsString());
        info.setmShareTitle("Green tea leaf");
        info.setmHtml5TargetUrl(ISARHttpServerURL.getTopicH5Url("101"));
        open(info);
        assertEquals(share.getString(R.string.tv_share_title_link), title());

        click(galleryItem(R.id.iv_share_gallery_icon));
        Intent page = shadowOf(share).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Fetches the URL handed to WebViewActivity from the stub server, to check it serves this
        // topic's page.
        try (Scanner in = new Scanner(new URL(page.getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL)).openStream(), "UTF-8")) {
            String html = in.useDelimiter("\\A").next(); // the topic's page: its name and picture
            assertTrue(html.contains("<h1>Green tea leaf</h1>") && html.contains(info.getmSharePicMD5()));
        }

        installWeChat();
        click(R.id.iv_shared_share_pyq);
        SendMessageToWX.Req req = sentToWeChat();
        // The moments button uses the timeline scene, and the media is a web page carrying the
        // topic's H5 URL.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(ISARHttpServerURL.getTopicH5Url("101"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        weChatAnswers(req, -2); // the user went back without sharing
        assertTrue(ShadowToast.showedToast("分享取消"));
    }

    @Test
    public void arVideoIsPreviewedUploadedAndItsLinkShared() throws Exception {
        File mp4 = new File(Files.createTempDirectory("record").toFile(), "1.mp4");
        // The content's md5 is what the expected share URL must contain.
        byte[] bytes = new byte[300000];
        Files.write(mp4.toPath(), bytes);
        open(video(4, mp4));
        assertEquals(share.getString(R.string.tv_share_title_video), title());

        click(galleryItem(R.id.iv_share_gallery_icon_single));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.findViewById(R.id.sf_shared_fullscreen_video).isShown());
        click(preview.findViewById(R.id.iv_shared_fullscreen_close));
        assertFalse(preview.isShowing());

        installWeChat();
        Thread.sleep(250);
        // A plain click with no settle, so the next assertion sees the screen while the upload is
        // still running, with the other share button disabled.
        share.findViewById(R.id.iv_shared_share_weixin).performClick();
        assertFalse(share.findViewById(R.id.iv_shared_share_pyq).isEnabled());
        controller.pause().stop(); // the upload ends while the screen is away
        Thread.sleep(1500);
        settle(500);
        // Nothing is handed to WeChat while the screen is stopped; the share waits until the
        // screen resumes.
        assertNull(sentToWeChat());
        controller.start().resume();
        settle(500);

        SendMessageToWX.Req req = sentToWeChat();
        String md5 = md5(bytes);
        // The expected URL is built from topic 101, an empty middle argument and the file's md5.
        assertEquals(ISARHttpServerURL.getVideoShareUrl("101", "", md5), ((WXVideoObject) req.message.mediaObject).videoUrl);
        // The progress view keeps its value in a private field named progress, read by reflection
        // to check it reached 100.
        Field progress = galleryItem(R.id.iv_shared_video_progress).getClass().getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(100, progress.get(galleryItem(R.id.iv_shared_video_progress)));
        assertTrue(share.findViewById(R.id.iv_shared_share_pyq).isEnabled());
    }

    @Test
    public void weatherVideoUploadFailsThenRetrySucceeds() throws Exception {
        File dir = Files.createTempDirectory("record").toFile();
        Files.write(new File(dir, "0.mp4").toPath(), new byte[100]);
        File mp4 = new File(dir, "1.mp4"); // not written yet: the upload fails
        // The folder already holds 0.mp4, while 1.mp4, the file named in the info, is missing.
        open(video(9, mp4));
        installWeChat();
        click(R.id.iv_shared_share_pyq);
        // A failed upload shows the connection toast, leaves the other share button enabled and
        // leaves a retry dialog fragment under the tag below.
        assertEquals(share.getString(R.string.connect_failuer_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(share.findViewById(R.id.iv_shared_share_weixin).isEnabled());
        DialogFragment retry = (DialogFragment) share.getFragmentManager().findFragmentByTag("upaloadErrorFrag");

        // The file now exists, so the retry uploads it and the share goes to the timeline with the
        // email text as its title.
        Files.write(mp4.toPath(), "weather".getBytes(StandardCharsets.UTF_8));
        click(retry.getDialog().findViewById(R.id.tv_dlg_upload_video_error_retry));
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(share.getString(R.string.view_share_email_text), req.message.title);
        assertTrue(((WXVideoObject) req.message.mediaObject).videoUrl.contains(md5("weather".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void weChatRefreshRegistersTheAppWithIt() throws Exception {
        installWeChat();
        // WeChat's refresh broadcast makes the app register again; the test finds that register
        // broadcast and checks it carries the app id.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        settle(200);
        Intent register = shadowOf(app).getBroadcastIntents().stream().filter(i ->
                "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())).findFirst().get();
        assertTrue(register.getStringExtra("_mmessage_content").contains(WeixinShareApi.WEIXIN_APP_ID));
    }
}
