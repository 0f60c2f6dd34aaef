/*
 * Drives HomeActivity under Robolectric through the scan flow against a LocalServer started for
 * each test. The camera frame comes from a file path held in a system property, and a scan button
 * click sends that frame to the server's image search. The tests then read the AR title bar,
 * bottom bar, dialogs, toasts and started intents. Each test first arranges the frame, the network
 * or the sign-in state, then calls start or scanTopic. The main looper is settled after every
 * action because the HTTP work runs on other threads.
 */
package com.albeno.ar.frag;

import com.albeno.stub.MainLooper;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.PhoneRegistActivity;
import com.albeno.ar.activity.SetActivity;
import com.albeno.ar.activity.ThemeCommentMapActivity;
import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.activity.account.AccountDataSourceTest;
import com.albeno.ar.activity.account.sign_in.SignInActivity;
import com.albeno.ar.activity.account.sign_in.SignInActivityTest;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.frag.discover.BrandBrief;
import com.albeno.ar.util.YxConstants;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.devices.CameraDevice;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The AR scan: camera frame or imported picture → image search on the local server → the topic's AR screen. */
@RunWith(RobolectricTestRunner.class)
public class ARScanTest {

    /**
     * The title of the server's topic at index 0. Once it is scanned, the app reports that topic
     * under resource id 101.
     */
    static final String TOPIC = "Green tea leaf";
    /**
     * Set by start and null before it, so every helper that reads views must run after start or
     * scanTopic.
     */
    HomeActivity home;
    ActivityController<HomeActivity> controller;
    /**
     * Started fresh in setUp. Its url and topics list supply the pictures, URLs and md5 values the
     * tests compare against.
     */
    LocalServer server;

    @Before
    public void setUp() {
        // Started before anything else so that every URL built from server.url points at a live
        // server.
        server = LocalServer.start();
        // Granted up front so the app's permission checks for camera, audio and storage succeed
        // during scanning, recording and saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounted external storage lets the capture, recording and album tests write their files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // an installed app always has a signing certificate; the author page's requests carry its md5
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("00")};
    }

    @After
    public void clearFrame() {
        // A test that sets no frame, such as the blank-frame failure test, depends on this
        // property being cleared after the previous test.
        System.clearProperty(CameraDevice.FRAME_PROPERTY);
    }

    /** Runs the main looper for ms of its time while the app's worker threads (HTTP) go on. */
    static void settle(int ms) throws InterruptedException {
        // All waiting in this class goes through here, so a change to the step affects every test.
        MainLooper.settle(ms, 20);
    }

    /** The picture of a topic (0: Green tea leaf, 2: Tea garden map, without AR) as the server serves it. */
    File topicPicture(int index) throws Exception {
        // Each call makes a new temp file, filled with the picture the server serves at /cdn/
        // under the topic's md5, so a scan of it matches that topic.
        File file = File.createTempFile("topic", ".png");
        try (InputStream in = new URL(server.url + "/cdn/" + server.topics.get(index).get("md5").getAsString()).openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already made the empty file.
            // Without it, Files.copy throws FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    void start() throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible, so the home page exists
        // before the first settle.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        settle(1000);
    }

    void click(int id) throws InterruptedException {
        Thread.sleep(250); // BtnUtil drops a second click within 200 ms (of real time)
        home.findViewById(id).performClick();
        // 1.5 s of app time covers one request and its reply being shown. Waits that may take
        // longer use waitFor instead.
        settle(1500);
    }

    /** Points the camera at the topic's picture and presses the home page's scan button. */
    ARFragment scanTopic() throws Exception {
        // The property is read when the scan runs, not at start. The rescan tests rely on this by
        // setting it after a failure.
        System.setProperty(CameraDevice.FRAME_PROPERTY, topicPicture(0).getPath());
        start();
        click(R.id.iv_frag_tip_camera_click);
        // The theme title turns non-empty only when the search result is shown, so this waits for
        // the AR screen rather than a fixed time.
        waitFor(() -> !text(R.id.tv_frag_ar_title_theme).isEmpty());
        // Returns null if no fragment was added under that tag.
        return (ARFragment) home.getSupportFragmentManager().findFragmentByTag("tag_arfragment");
    }

    /** Settles until the condition holds (at most 5 s of the app's time). */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms of app time and gives up after 5000 ms without failing. The caller's
        // next assertion then reports the timeout.
        for (int t = 0; t < 5000 && !condition.getAsBoolean(); t += 100) {
            settle(100);
        }
    }

    String text(int id) {
        // The id must name a TextView. Any other view throws ClassCastException, and a missing one
        // throws NullPointerException.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        // isShown is false if the view or any of its ancestors is not VISIBLE, so a hidden parent
        // panel also gives false.
        return home.findViewById(id).isShown();
    }

    @Test
    public void scanningATopicsPictureShowsItsARScreen() throws Exception {
        ARFragment ar = scanTopic();
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
        assertEquals(true, shown(R.id.rl_frag_ar_bottom_rl));
        assertEquals(true, shown(R.id.csm_frag_ar_page_number)); // two pages
        // The scanned topic brings two float buttons, each added as a child of the float button
        // layout.
        assertEquals(2, ((android.view.ViewGroup) home.getFloatBtnUtil().getFloatButtonsLayout()).getChildCount());
        assertEquals(true, ar.isScanVisible());
        // After the scan, the activity holds the matched topic's resource id.
        assertEquals("101", home.getResourceId());
    }

    @Test
    public void arSoundSwitchedOffInSettingsKeepsTheThemeSilent() throws Exception {
        // The setting is changed in its own SetActivity before HomeActivity is built. The change
        // must therefore persist for the theme to see it.
        Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.cb_set_ar_audio_effect).performClick();
        scanTopic();
        // The message sent to Unity for the theme's StopAllRenderSound must carry "true".
        assertEquals("true", UnityPlayer.messages.get("ARTheme(Clone).StopAllRenderSound"));
    }

    @Test
    public void noMatchShowsTheFailureAndRescanFindsTheTopic() throws Exception {
        start();
        click(R.id.iv_frag_tip_camera_click); // blank camera frame
        assertEquals(true, shown(R.id.inc_frag_ar_scan_failed));
        assertEquals(home.getString(R.string.view_home_tip_search_failed), text(R.id.iv_frag_tip_top_text_result));

        // Setting the frame only now, after a failed scan, shows that each rescan reads the
        // property again.
        System.setProperty(CameraDevice.FRAME_PROPERTY, topicPicture(0).getPath());
        click(R.id.btn_frag_tip_top_text_rescan);
        assertEquals(false, shown(R.id.inc_frag_ar_scan_failed));
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
    }

    @Test
    public void importedPictureShowsTheTopic() throws Exception {
        start();
        // newIntent delivers what the album picker would return. album_is_album true and
        // album_canceled false make HomeActivity search the picture at album_pic_path instead of a
        // camera frame.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("album_is_album", true)
                .putExtra("album_canceled", false).putExtra("album_pic_path", topicPicture(0).getPath()));
        settle(1500);
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
        assertEquals(true, shown(R.id.iv_frag_ar_bottom_fullscreen));
    }

    @Test
    public void topicWithoutARSaysNoContent() throws Exception {
        // Topic index 2 is matched by the server but has no AR. The result line shows the
        // no-content message instead of opening the AR screen.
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
        // The current network info is kept so the same object can be restored after the offline
        // scan.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the scan stops with the network failure message before the
        // search gives any result.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.iv_frag_tip_camera_click);
        assertEquals(home.getString(R.string.view_home_tip_network_failed), text(R.id.iv_frag_tip_top_text_result));

        shadowOf(cm).setActiveNetworkInfo(network);
        click(R.id.btn_frag_tip_top_text_rescan);
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
    }

    /**
     * Each call removes the next queued intent from the shadow, and returns null when none is
     * queued. A test can therefore check that nothing was started.
     */
    Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    int imageRes(int id) {
        // Reads the resource id the ImageView's drawable was created from, which is how an icon's
        // toggle state is checked.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Signed in but not on the comment API: Unity's comment icon, then the dialog's choice opens the old phone sign-in, which signs in. */
    void commentSignIn(int choice, String phone) throws Exception {
        // Calls the same handler that Unity's comment icon reaches, then waits for the dialog that
        // asks how to comment.
        home.onThemeCommentClick();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Intent next = nextStarted();
        // A signed-in account that is not yet on the comment API is routed to PhoneRegistActivity,
        // whichever choice was clicked.
        assertEquals(PhoneRegistActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is passed to the new activity so it receives the dialog's extras.
        SignInActivityTest.phoneSignIn(server, Robolectric.buildActivity(PhoneRegistActivity.class, next).setup().get(), phone);
        // Sign-in is complete once the preference user_login_is_login_hx is true.
        SignInActivityTest.waitFor(() -> IdseeARApplication.getInstance().getSp().getBoolean("user_login_is_login_hx", false));
    }

    @Test
    public void authorIconOpensTheScannedTopicsAuthorAfterADiscoverTopic() throws Exception {
        System.setProperty(CameraDevice.FRAME_PROPERTY, topicPicture(3).getPath()); // Sea story book, by Harbour Books
        start();
        click(R.id.tv_frag_menu_discover);
        ((RecyclerView) home.findViewById(R.id.rvContent)).getChildAt(0).findViewById(R.id.ivContent).performClick();
        waitFor(() -> TOPIC.equals(text(R.id.tv_frag_ar_title_theme))); // by Mountain Tea
        // Two back presses return to the page that holds the scan button, which the next click
        // needs.
        home.onBackPressed();
        home.onBackPressed();
        click(R.id.iv_frag_tip_camera_click);
        waitFor(() -> "Sea story book".equals(text(R.id.tv_frag_ar_title_theme)));
        click(R.id.iv_frag_ar_title_author_icon);
        settle(1500);
        View brand = home.getSupportFragmentManager().findFragmentByTag("tag_personalfragment").getView();
        // The brand page's list begins with its BrandBrief header, whose title names the author of
        // the scanned topic.
        Object header = ((MultiTypeAdapter) ((RecyclerView) brand.findViewById(R.id.recyclerView)).getAdapter()).getItems().get(0);
        assertEquals("Harbour Books", ((BrandBrief) header).getTitle());
    }

    @Test
    public void titleBarFlashSwitchAndThemePage() throws Exception {
        scanTopic();
        // Each click toggles the flash and swaps the icon between its pressed and normal
        // drawables.
        click(R.id.iv_frag_ar_title_flashlight);
        assertEquals(R.drawable.btn_ar_flashlight_pressed, imageRes(R.id.iv_frag_ar_title_flashlight));
        click(R.id.iv_frag_ar_title_flashlight);
        assertEquals(R.drawable.btn_ar_flashlight_normal, imageRes(R.id.iv_frag_ar_title_flashlight));

        click(R.id.iv_frag_ar_title_switch); // the front camera, then the scan goes on
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
        click(R.id.iv_frag_ar_title_flashlight); // the front camera has no flash
        assertEquals(R.drawable.btn_ar_flashlight_normal, imageRes(R.id.iv_frag_ar_title_flashlight));

        click(R.id.tv_frag_ar_title_theme);
        // The theme title opens a WebViewActivity on the recognize page, with the scanned topic's
        // id in the query.
        assertEquals(ISARHttpServerURL.getHttpUrl() + "/html/html/resource_recognize.html?topic_id=101",
                nextStarted().getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the composed picture's pixels
    public void captureShowsAThumbnailThatOpensTheShare() throws Exception {
        scanTopic();
        click(R.id.iv_frag_ar_bottom_capscreen);
        // Writing the capture takes longer than one click's settle, so the test waits for the
        // thumbnail.
        waitFor(() -> shown(R.id.oiv_frag_ar_bottom_share));
        assertEquals(true, shown(R.id.oiv_frag_ar_bottom_share));
        // the float button stands in the picture where it shows over the Unity view
        View call = home.getFloatBtnUtil().getFloatButtonsLayout().findViewWithTag("call");
        // Both locations are in window coordinates. The button's offset from the Unity view gives
        // its spot in the picture, which starts at the Unity view's origin.
        int[] at = new int[2], unity = new int[2];
        call.getLocationInWindow(at);
        home.findViewById(R.id.fl_home_unity).getLocationInWindow(unity);
        // The cache directory is taken to hold only this capture, so its first file is the
        // picture.
        Bitmap picture = BitmapFactory.decodeFile(new File(YxConstants.APP_CACHE_IMAGE_AR).listFiles()[0].getPath());
        // Reads the button's centre. For example, a 100 x 100 button at window (300, 500) over a
        // Unity view at (0, 80) is read at picture pixel (350, 470).
        assertEquals(0xFFFA61A2, picture.getPixel(at[0] - unity[0] + call.getWidth() / 2, at[1] - unity[1] + call.getHeight() / 2));
        click(R.id.oiv_frag_ar_bottom_share);
        SharedInfo shared = (SharedInfo) nextStarted().getSerializableExtra("app_shared_info_haunshi");
        // A captured picture is shared in mode 1, with the cached file as the resource path.
        assertEquals(1, shared.getmCurrentMode());
        assertEquals(true, shared.getmResourceItemPath().endsWith(new File(YxConstants.APP_CACHE_IMAGE_AR).list()[0]));
    }

    @Test
    public void defaultShareSharesTheThemeAsALink() throws Exception {
        scanTopic();
        click(R.id.iv_frag_ar_bottom_default_share);
        SharedInfo shared = (SharedInfo) nextStarted().getSerializableExtra("app_shared_info_haunshi");
        assertEquals(3, shared.getmCurrentMode()); // the topic's H5 share switch is on
        assertEquals(server.topics.get(0).get("md5").getAsString(), shared.getmSharePicMD5());
        // The link shared is the topic's H5 page for resource 101.
        assertEquals(ISARHttpServerURL.getTopicH5Url("101"), shared.getmHtml5TargetUrl());
    }

    @Test
    public void recordingStopsAfterFifteenSecondsAndOpensTheShare() throws Exception {
        scanTopic();
        click(R.id.iv_frag_ar_bottom_record);
        assertEquals(true, shown(R.id.rpv_frag_ar_bottom_record_progress));
        // 16 s of app time passes the 15 s limit, so the recording stops by itself and hides the
        // progress.
        settle(16000);
        assertEquals(false, shown(R.id.rpv_frag_ar_bottom_record_progress));
        SharedInfo shared = (SharedInfo) nextStarted().getSerializableExtra("app_shared_info_haunshi");
        // A recorded video is shared in mode 4, with an .mp4 file as the resource.
        assertEquals(4, shared.getmCurrentMode());
        assertEquals(true, shared.getmResourceItemPath().endsWith(".mp4"));
    }

    @Test
    public void favouriteCollectsTheTopicAndTheScanIsInTheHistory() throws Exception {
        AccountDataSourceTest.signInByCode(server, "13800000051");
        scanTopic();
        commentSignIn(R.id.tv_dlg_comment_way_comment, "13800000051"); // then a favourite also posts a praise comment
        click(R.id.iv_frag_ar_bottom_favor);
        assertEquals(R.drawable.btn_ar_favor_pressed, imageRes(R.id.iv_frag_ar_bottom_favor));
        // The favourite count goes from 0 to 1 on the first click and back to 0 on the second.
        assertEquals("1", text(R.id.tv_frag_ar_bottom_favor_num));
        // The newest comment is kept so the test can show that un-favouring adds none.
        String praise = newestComment();
        assertEquals(true, praise.contains(home.getString(R.string.ar_praise_comment)));
        click(R.id.iv_frag_ar_bottom_favor);
        assertEquals("0", text(R.id.tv_frag_ar_bottom_favor_num));
        assertEquals(praise, newestComment()); // un-favouring posts none
        // The scan itself put topic 101 into the history table. Nothing in this test deletes it.
        try (Cursor history = home.getContentResolver().query(DBHelper.CONTENT_URI, null, null, null, null)) {
            assertEquals(true, history.moveToFirst());
            assertEquals("101", history.getString(history.getColumnIndex(DBHelper.TableColumns.SCAN_DETAIL_topicID)));
        }
    }

    /** The newest comment on topic 101, as the server lists it. */
    static String newestComment() throws Exception {
        CommentQueryInfo query = new CommentQueryInfo();
        query.setResourceId("101");
        // optString(0) returns the first comment's JSON text, or an empty string when the topic
        // has no comments.
        return new JSONArray(IdseeARApplication.getInstance().getApi().getCommentPackage(query).commentString).optString(0);
    }

    @Test
    public void floatButtonsCallAndShowTheirText() throws Exception {
        scanTopic();
        ViewGroup buttons = (ViewGroup) home.getFloatBtnUtil().getFloatButtonsLayout();
        // Float buttons are found by tag. The call button starts an intent whose data is a tel:
        // URI with the topic's number.
        buttons.findViewWithTag("call").performClick();
        settle(500);
        assertEquals("tel:4000000000", nextStarted().getDataString());
        // The note button shows the topic's text in the home content text view.
        buttons.findViewWithTag("note").performClick();
        settle(500);
        TextView note = home.findViewById(R.id.tv_home_content_text);
        assertEquals("Green tea grows on hills.", note.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the album insert decodes the picture
    public void fullPictureOpensAndSavesToTheAlbum() throws Exception {
        start();
        // Sends the same album result as importedPictureShowsTheTopic, then opens the full picture
        // from the bottom bar.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("album_is_album", true)
                .putExtra("album_canceled", false).putExtra("album_pic_path", topicPicture(0).getPath()));
        settle(1500);
        click(R.id.iv_frag_ar_bottom_fullscreen);
        assertEquals(true, shown(R.id.inc_frag_ar_image_view));
        click(R.id.iv_frag_ar_image_save);
        // The expected count of 1 assumes the AR picture directory was empty before this save.
        assertEquals(1, new File(YxConstants.APP_SCREEN_AR_PIC_DIRECTORY).list().length);
        home.onBackPressed();
        // Back closes the full picture view before it does anything else.
        assertEquals(false, shown(R.id.inc_frag_ar_image_view));
    }

    @Test
    public void commentWhenSignedOutOpensTheSignIn() throws Exception {
        // With the stored account cleared, the comment choice leads to SignInActivity instead of
        // the phone sign-in.
        AccountDataSource.getInstance(RuntimeEnvironment.getApplication()).clearInfo();
        scanTopic();
        home.onThemeCommentClick();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInCommentIsPostedUnderTheResourceAndReloaded() throws Exception {
        String phone = "13800000061";
        AccountDataSourceTest.signInByCode(server, phone);
        scanTopic();
        commentSignIn(R.id.tv_dlg_comment_way_comment, phone);
        home.onThemeCommentClick();
        settle(300);
        // After commentSignIn, the same dialog choice opens the comment input dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_comment).performClick();
        settle(300);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_comment_input)).setText("Fresh green");
        // Waits past BtnUtil's 200 ms window, as click does, so the send click is not dropped.
        Thread.sleep(250);
        input.findViewById(R.id.tv_comment_send).performClick();
        waitFor(() -> home.getString(R.string.comment_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
        // The posted comment comes back from the server as the newest comment on the topic.
        assertEquals("Fresh green", new JSONObject(newestComment()).getString("content"));
    }

    @Test
    public void signedInHomeChoiceOpensTheTopicsCommentMap() throws Exception {
        AccountDataSourceTest.signInByCode(server, "13800000062");
        scanTopic();
        commentSignIn(R.id.tv_dlg_comment_way_home, "13800000062");
        home.onThemeCommentClick();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_comment_way_home).performClick();
        Intent map = nextStarted();
        assertEquals(ThemeCommentMapActivity.class.getName(), map.getComponent().getClassName());
        // The comment map receives the topic's resource id and name as extras, and its title shows
        // the name.
        assertEquals("101", map.getStringExtra("resource_id"));
        assertEquals(TOPIC, map.getStringExtra("theme_name"));
        assertEquals(TOPIC, ((TextView) Robolectric.buildActivity(ThemeCommentMapActivity.class, map).setup().get()
                .findViewById(R.id.tv_common_title_name)).getText().toString());
    }

    @Test
    public void touchActionsOpenPagesImagesAndForms() throws Exception {
        scanTopic();
        // Touch type 1 opens the given url in a WebViewActivity.
        home.doARTouchEvent("{\"type\":1,\"url\":\"" + server.url + "/html/app_help.html\"}");
        settle(300);
        assertEquals(server.url + "/html/app_help.html", nextStarted().getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL));
        // Type 21 opens a nearby search page whose URL carries the search_nearby value as its
        // keyword.
        home.doARTouchEvent("{\"type\":21,\"search_nearby\":\"tea\"}");
        settle(300);
        assertEquals(true, nextStarted().getStringExtra(WebViewActivity.INTENT_KEY_NAME_URL).contains("keyword=tea"));
        // Type 7 shows a carousel dialog with one page for each md5 listed. One entry gives a
        // count of 1.
        home.doARTouchEvent("{\"type\":7,\"carousel\":[{\"md5\":\"" + server.topics.get(1).get("md5").getAsString() + "\"}]}");
        settle(300);
        ViewGroup carousel = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(1, ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount());
        // Type 22 loads the form URL with form_url appended, here ending in "1".
        home.doARTouchEvent("{\"type\":22,\"form_url\":\"1\"}");
        settle(300);
        WebView form = ShadowDialog.getLatestDialog().findViewById(R.id.wv_home_content_text);
        assertEquals(ISARHttpServerURL.getARFormUrl() + "1", shadowOf(form).getLastLoadedUrl());
        // Type 24 shares. The expected toast is view_home_wx_no_install, because the share app is
        // not present under Robolectric.
        home.doARTouchEvent("{\"type\":24,\"share_way\":0,\"share_type\":1,\"share_title\":\"Tea\",\"share_url\":\"" + server.url + "\"}");
        settle(1000);
        assertEquals(home.getString(R.string.view_home_wx_no_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerOpensItsTopicWithoutScanning() throws Exception {
        start();
        // The extra three seconds let the banner load its items from the server before the first
        // one is clicked.
        settle(3000);
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        banner.getChildAt(0).performClick(); // the banner of topic 101
        waitFor(() -> !text(R.id.tv_frag_ar_title_theme).isEmpty());
        assertEquals(TOPIC, text(R.id.tv_frag_ar_title_theme));
        assertEquals(true, shown(R.id.iv_frag_ar_bottom_fullscreen)); // the discover layout
    }

    @Test
    public void unitysFullScreenVideoWhileRecordingAsksFirst() throws Exception {
        scanTopic();
        click(R.id.iv_frag_ar_bottom_record);
        // Called as Unity would call it while a recording is running.
        home.playVideoByFullScreen(server.url + "/cdn/video.mp4");
        settle(300);
        assertEquals(null, nextStarted()); // the leave-recording dialog first
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_leave_record_ok).performClick();
        settle(500);
        // After the dialog is confirmed, the video URL is opened as the data of the started
        // intent.
        assertEquals(server.url + "/cdn/video.mp4", nextStarted().getDataString());
    }

    @Test
    public void aShortRecordingIsDroppedAndLeavingARecordingAsksFirst() throws Exception {
        scanTopic();
        click(R.id.iv_frag_ar_bottom_record);
        Thread.sleep(1100); // a second record press within 1 s (real time) is dropped
        // Pressing the progress view stops the recording. Being too short, it is dropped with a
        // toast and no share is opened.
        click(R.id.rpv_frag_ar_bottom_record_progress);
        assertEquals(home.getString(R.string.toast_share_record_time_short), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        Thread.sleep(1100);
        click(R.id.iv_frag_ar_bottom_record);
        // Leaving through the theme title while recording shows the leave-recording dialog before
        // anything is started.
        click(R.id.tv_frag_ar_title_theme);
        assertEquals(null, nextStarted()); // the leave-recording dialog first
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_leave_record_ok).performClick();
        settle(500);
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, new File(ISARConstants.APP_ROOT_DIRETCORY, "record").list().length); // both deleted
    }
}
