/*
 * Drives the settings screen and the screens it opens under Robolectric, against one stub server
 * started once for the whole class, and checks views, dialogs, toasts and the application's shared
 * preferences. Each test builds a fresh SetActivity through settings(), and next() follows
 * whatever screen was just started so a flow can carry on. Persistence is checked twice over: by
 * reading the preference keys the screens write, and by building the screen again to see that it
 * reads them back. The update test changes the shared server's update payload and restores it in
 * finally, because every test in the class sees the same server object.
 */
package com.albeno.ar.activity;

import static com.albeno.ar.activity.account.sign_in.SignInActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.BuildConfig;
import com.albeno.yixun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

/** Settings: switches, cache, language, rate, feedback, about with the update check and the privacy rule. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /**
     * Static and started once in startServer, so all tests share one stub state; a test that
     * changes it must put it back.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    private static SetActivity settings() {
        // setup() runs create, start, resume and visible, so views are laid out and listeners
        // bound before a test clicks them.
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded start, so a second call for the same screen
        // returns a later start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The captured intent is passed on, so the target screen sees the same extras the real
        // start would give it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SharedPreferences sp() {
        // The same preferences the screens write to, so an assertion reads exactly what a click
        // stored.
        return ((IdseeARApplication) RuntimeEnvironment.getApplication()).getSp();
    }

    @Test
    public void switchesAreSavedAndShownAgain() {
        SetActivity set = settings();
        CheckBox ar = set.findViewById(R.id.cb_set_ar_audio_effect);
        // On a fresh start the audio effect switch is on and the wifi download switch is off; each
        // click flips one of them.
        assertTrue(ar.isChecked());
        ar.performClick();
        set.findViewById(R.id.cb_set_wifi_download).performClick();
        // Each default passed to the getter is the opposite of the expected value, so the
        // assertion passes only if the click really stored the key.
        assertFalse(sp().getBoolean("app_state_use_ar_audio_effect", true));
        assertTrue(sp().getBoolean("app_state_use_wifi_download", false));
        // A newly built screen must take its state from preferences, not from the first instance's
        // views.
        SetActivity again = settings();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_set_ar_audio_effect)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_set_wifi_download)).isChecked());
    }

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        File cached = new File(ISARConstants.APP_CACHE_DIRECTORY, "cached.bin");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            // setLength sizes the file to 3 * 1024 * 1024 bytes without writing data, which is all
            // the size label needs.
            f.setLength(3 * 1024 * 1024);
        }
        SetActivity set = settings();
        TextView size = set.findViewById(R.id.tv_set_cachesize);
        // The label is filled in after setup, so the test polls; 3 * 1024 * 1024 bytes shows as
        // "3", so the label is in megabytes.
        waitFor(() -> "3".equals(size.getText().toString()));
        set.findViewById(R.id.rl_set_clear).performClick();
        // Clear opens a confirmation dialog first; nothing is deleted until its OK button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清除缓存？", ((TextView) dialog.findViewById(R.id.tv_dlg_note_content)).getText().toString());
        TextView ok = dialog.findViewById(R.id.tv_dlg_clear_cache_ok);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        waitFor(() -> "0".equals(size.getText().toString()));
        // The label drops to "0" and the file is gone, so clearing deletes files and does not just
        // reset the shown number.
        assertFalse(cached.exists());
    }

    /** Picks a language in the dialog, as the user does; the app restarts its main screen. */
    private static void choose(int language) {
        SetActivity set = settings();
        set.findViewById(R.id.rl_set_switch_language).performClick();
        // The latest dialog is the language picker just opened; the id passed in picks one of its
        // entries.
        ShadowDialog.getLatestDialog().findViewById(language).performClick();
        Intent main = shadowOf(set).getNextStartedActivity();
        assertEquals(ActivityTMain.class.getName(), main.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TASK is set, whatever other flags the restart
        // adds.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** The home menu's settings entry, and on the settings screen a switch and the chosen language. */
    private static String shown() {
        // Both screens are built fresh, so their texts reflect the locale in effect now.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SetActivity set = settings();
        return ((TextView) home.findViewById(R.id.tv_frag_menu_set)).getText() + "|"
                + ((TextView) set.findViewById(R.id.cb_set_ar_audio_effect)).getText() + "|"
                + ((TextView) set.findViewById(R.id.tv_set_choose_language)).getText();
    }

    /** A new start of the app on a phone set to Chinese. */
    private static void restart() {
        // A cold start: the device locale is forced to Chinese and Application.onCreate runs
        // again, so any other language seen afterwards must come from the stored choice.
        IdseeARApplication app = (IdseeARApplication) RuntimeEnvironment.getApplication();
        Configuration config = app.getResources().getConfiguration();
        config.locale = Locale.CHINA;
        app.getResources().updateConfiguration(config, null);
        app.onCreate();
    }

    @Test
    public void chosenLanguageShowsOnHomeAndSettingsAlsoAfterARestart() {
        // Nothing is stored yet, so the texts follow the system locale and the language row shows
        // its follow-system entry.
        assertEquals("设置|AR 音效|跟随系统", shown());
        choose(R.id.tv_set_switch_en);
        // Choosing English stores 3 under the language key; 0 is the default read here when
        // nothing is stored.
        assertEquals(3, sp().getInt("app_state_switch_language", 0));
        assertEquals("Settings|AR sound effects|English", shown());
        restart();
        // Although restart() set Chinese, onCreate applies the stored English choice to the
        // configuration.
        assertEquals(Locale.ENGLISH, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertEquals("Settings|AR sound effects|English", shown());

        // A second round with Japanese shows that a later choice replaces the earlier one, also
        // across a restart.
        choose(R.id.tv_set_switch_jp);
        assertEquals("設定|AR 効果音|日本語", shown());
        restart();
        assertEquals("設定|AR 効果音|日本語", shown());
    }

    @Test
    public void rateWithoutAnAppStoreSaysSo() {
        SetActivity set = settings();
        // No installed app handles a market link here, so the screen shows its no-market message
        // instead of leaving.
        set.findViewById(R.id.tv_set_rate).performClick();
        waitForToast(set.getString(R.string.msg_no_market_app));
    }

    private static void waitForToast(String text) {
        // Turns waitFor's InterruptedException into an assertion failure, so callers need no
        // throws clause for it.
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        SetActivity set = settings();
        set.findViewById(R.id.tv_set_feedback).performClick();
        FeedActivity feed = next(set, FeedActivity.class);
        // Sending with both fields empty only shows the empty message and does not close the
        // screen.
        feed.findViewById(R.id.btn_feed_send).performClick();
        waitForToast(feed.getString(R.string.feed_empty));
        ((TextView) feed.findViewById(R.id.et_feed_content)).setText("the scan is slow");
        ((TextView) feed.findViewById(R.id.et_feed_contact)).setText("13900000009");
        feed.findViewById(R.id.btn_feed_send).performClick();
        // With both fields filled, the screen finishes once the send completes, and only then does
        // the success toast appear.
        waitFor(feed::isFinishing);
        waitForToast(feed.getString(R.string.feed_success));
    }

    @Test
    public void aboutFindsTheAppUpToDateAndOpensThePrivacyRule() throws Exception {
        SetActivity set = settings();
        set.findViewById(R.id.tv_set_about).performClick();
        AboutActivity about = next(set, AboutActivity.class);
        // The version text holds the build's version name, possibly with other words around it.
        assertTrue(((TextView) about.findViewById(R.id.tv_about_version)).getText().toString().contains(BuildConfig.VERSION_NAME));
        // The stub advertises a version that is not newer than the installed one, so the check
        // reports that the app is current.
        about.findViewById(R.id.tv_about_update).performClick();
        waitForToast(about.getString(R.string.about_update_latest));
        about.findViewById(R.id.tv_about_privacy).performClick();
        next(about, RuleActivity.class);
    }

    @Test
    public void aNewerVersionIsDownloadedUntilTheDownloadCompletes() throws Exception {
        // Raises the advertised version above the installed one, so the check starts a download.
        server.appUpdate.addProperty("app_version", "4.10.0");
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.tv_about_update).performClick();
            // The download is queued asynchronously; its in-progress flag and DownloadManager id
            // are stored in preferences.
            waitFor(() -> sp().getBoolean("app_state_upgrade_ing", false));
            long id = sp().getLong("app_state_upgrade_id", 0);
            DownloadManager.Request request = shadowOf((DownloadManager) about.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(id);
            // The queued request's URI ends with the md5 from the update payload, which ties the
            // download to that file.
            assertTrue(shadowOf(request).getUri().toString().endsWith(server.appUpdate.get("app_download_md5").getAsString()));
            // A second click while the flag is set shows the in-progress message instead of
            // starting another download.
            about.findViewById(R.id.tv_about_update).performClick();
            waitForToast(about.getString(R.string.about_update_ing));

            // Fakes the system's completion broadcast for the stored id; the screen then clears
            // the flag and resets the id to 0.
            about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            waitFor(() -> !sp().getBoolean("app_state_upgrade_ing", true));
            assertEquals(0, sp().getLong("app_state_upgrade_id", -1));
        } finally {
            // Puts back the default version so later tests in this class still find the app up to
            // date.
            server.appUpdate.addProperty("app_version", "4.2.1");
        }
    }
}
