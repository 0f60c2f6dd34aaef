/*
 * Drives the register and sign-in screens, the home page's sign-out and the older phone sign-in
 * screen against the local server. Each test checks what the screens show and what the server and
 * AccountDataSource end up holding. The helpers type into fields, press the code button and read
 * the sent code back from server.phoneCodes, or ask for a code straight through the data source,
 * while waitFor polls the main looper until a condition holds. The WeChat test makes the SDK see
 * WeChat as installed and feeds its reply through WXEntryActivity. phoneSignIn also serves tests
 * that need the old login and chat sign-in.
 */
package com.albeno.ar.activity.account.sign_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.PhoneRegistActivity;
import com.albeno.ar.activity.account.AccessInfo;
import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.activity.account.register.RegisterActivity;
import com.albeno.ar.util.Empty;
import com.albeno.stub.LocalServer;
import com.albeno.stub.NetResult;
import com.albeno.yixun.R;
import com.albeno.yixun.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Register, sign in by code or password, stay signed in, sign out: the account screens against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    /** The data source is a process-wide singleton: each test starts with its own, on its own application. */
    @Before
    public void freshAccounts() {
        AccountDataSource.Companion.setINSTANCE(null);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of running the main looper and sleeping 20 ms, about 6 s, let replies
        // from other threads be delivered. The loop stops early once done holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the time ran out with done still false.
        assertTrue(done.getAsBoolean());
    }

    private static AccountDataSource accounts() {
        return AccountDataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int til, String text) {
        ((TextInputLayout) a.findViewById(til)).getEditText().setText(text);
    }

    /** Asks a code on the screen: the server sends one and the button counts down. */
    private static String askCode(Activity a, String phone) throws InterruptedException {
        // Each field is a TextInputLayout, and the text goes into its EditText.
        type(a, R.id.til_phone, phone);
        TextView button = a.findViewById(R.id.btn_code);
        button.performClick();
        // Waits for the countdown label, which ends with 秒.
        waitFor(() -> button.getText().toString().endsWith("秒"));
        assertFalse(button.isEnabled());
        // The code is read from the server's record.
        return server.phoneCodes.get(phone);
    }

    private static String code(int action, String phone) throws InterruptedException {
        // The request uses a throwaway NetResult; completion is judged by the server's record
        // instead.
        accounts().getVerifyCode(action, phone, new NetResult<Empty>());
        waitFor(() -> server.phoneCodes.containsKey(phone));
        return server.phoneCodes.get(phone);
    }

    @Test
    public void registersThenSignsInWithThePassword() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // askCode fills the phone and returns the code, which is then typed into the code field.
        type(register, R.id.til_code, askCode(register, "13900000001"));
        type(register, R.id.til_password, "pw0001");
        register.findViewById(R.id.btn_sign_in).performClick();
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());

        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // textView4 switches to password sign-in. The code button hides, and til_code then takes
        // the password.
        signIn.findViewById(R.id.textView4).performClick();
        assertFalse(signIn.findViewById(R.id.btn_code).isShown());
        type(signIn, R.id.til_phone, "13900000001");
        type(signIn, R.id.til_code, "pw0001");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        waitFor(signIn::isFinishing);
        // The access info holds the phone that signed in.
        assertEquals("13900000001", accounts().getAccessInfo().getPhone());
    }

    @Test
    public void signsInByCodeAndStaysSignedInAfterARestart() throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The register link starts RegisterActivity, while the test goes on with the sign-in
        // screen.
        signIn.findViewById(R.id.tv_sign_in_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        type(signIn, R.id.til_code, askCode(signIn, "13900000002"));
        signIn.findViewById(R.id.btn_sign_in).performClick();
        waitFor(signIn::isFinishing);
        String token = accounts().getAccessInfo().getToken();
        // The token is a live session on the server.
        assertTrue(server.sessions.containsKey(token));

        // Dropping the singleton and running the application's onCreate again acts as a restart.
        // The same token must come back from what was stored.
        AccountDataSource.Companion.setINSTANCE(null);
        ((IdseeARApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(token, accounts().getAccessInfo().getToken());
    }

    @Test
    public void wrongCodeAndEmptyFieldsKeepTheScreenOpen() throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With an empty phone, the phone field shows an error.
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertNotNull(((TextInputLayout) signIn.findViewById(R.id.til_phone)).getError());
        signIn.findViewById(R.id.btn_code).performClick();
        // With no phone, the code button does not start its countdown.
        assertTrue(signIn.findViewById(R.id.btn_code).isEnabled());

        askCode(signIn, "13900000003");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertNotNull(((TextInputLayout) signIn.findViewById(R.id.til_code)).getError());
        // This code is not the one the server sent.
        type(signIn, R.id.til_code, "1");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        assertNull(accounts().getAccessInfo());
    }

    @Test
    public void aTakenPhoneCannotRegisterAgain() throws Exception {
        NetResult<Empty> taken = new NetResult<>();
        // The phone is registered first through the data source, so the screen's register meets a
        // taken phone.
        accounts().register("13900000004", code(1, "13900000004"), "pw0004", taken);
        assertNull(taken.await().error);
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.til_code, askCode(register, "13900000004"));
        type(register, R.id.til_password, "other");
        register.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void thirdPartySignInsAnswerWithoutTheirApps() throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // No WeChat package is installed here, so the screen reports it missing.
        signIn.findViewById(R.id.ibtn_wechat).performClick();
        assertEquals(signIn.getString(R.string.sign_in_wechat_missing), ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.ibtn_qq, R.id.ibtn_weibo}) {
            // The toast is cleared so the wait below sees this button's toast, not the previous
            // one.
            ShadowToast.reset();
            signIn.findViewById(id).performClick();
            waitFor(() -> signIn.getString(R.string.sign_in_cancel).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(signIn.isFinishing());
        assertNull(accounts().getAccessInfo());
    }

    /** WeChat installed (as ShareTest has it) answers the sign-in screen's auth request with a code. */
    @Test
    public void weChatsCodeSignsIn() throws Exception {
        // The SDK's expected signature is read by reflection, so the package installed below
        // carries it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // With that package in the package manager, the SDK treats WeChat as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.ibtn_wechat).performClick();
        // The auth request is started in the WeChat package.
        assertEquals("com.tencent.mm", shadowOf(signIn).getNextStartedActivity().getComponent().getPackageName());

        // A SendAuth response with code wxcode1 is packed into a bundle and sent to this app's
        // package, as WeChat's reply.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = signIn.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The intent that send started is handed to WXEntryActivity, with the token extra added.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup();
        waitFor(signIn::isFinishing);
        assertTrue(server.sessions.containsKey(accounts().getAccessInfo().getToken()));
        // The account's phone field holds the WeChat code with a wx: prefix.
        assertEquals("wx:wxcode1", accounts().getAccessInfo().getPhone());
    }

    @Test
    public void signsOutFromTheHomePageWithItsToken() throws Exception {
        NetResult<AccessInfo> in = new NetResult<>();
        // Signing in happens through the data source before the home page opens.
        accounts().signInCode("13900000005", code(2, "13900000005"), in);
        String token = in.await().value.getToken();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One second of main-looper time lets the home page finish setting up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The message icon opens a dialog, and its positive button confirms the sign-out.
        home.findViewById(R.id.iv_frag_tip_message).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> accounts().getAccessInfo() == null);
        // The token's session is gone from the server, and the accessInfo key is gone from the
        // user_info preferences.
        assertFalse(server.sessions.containsKey(token));
        assertFalse(home.getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("accessInfo"));
    }

    /** Types into the old phone screen's one field and taps its button (next, then finish). */
    private static void enter(PhoneRegistActivity phone, String text) {
        ((EditText) phone.findViewById(R.id.et_phone_regist_content)).setText(text);
        // The same field and button serve both steps, so the screen's current step decides what
        // the text means.
        phone.findViewById(R.id.rl_phone_regist_btn).performClick();
    }

    /** Signs in on the old phone screen: the old API sends the code, the screen sends it back. */
    public static void phoneSignIn(LocalServer server, PhoneRegistActivity phone, String number) throws Exception {
        // The first tap sends the phone number, and the test then waits for the code on the
        // server.
        enter(phone, number);
        waitFor(() -> server.phoneCodes.containsKey(number));
        // This lets the screen handle the code reply before the code is typed into the same field.
        shadowOf(Looper.getMainLooper()).idle();
        enter(phone, server.phoneCodes.get(number));
        waitFor(phone::isFinishing);
    }

    @Test
    public void phoneSignInOnTheOldApiKeepsTheUserForChatAndComments() throws Exception {
        PhoneRegistActivity phone = Robolectric.buildActivity(PhoneRegistActivity.class).setup().get();
        phoneSignIn(server, phone, "13900000006");
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        SharedPreferences sp = ((IdseeARApplication) RuntimeEnvironment.getApplication()).getSp();
        // The old login state lands in the same two preference keys that ThemeCommentTest's post()
        // writes.
        assertTrue(sp.getBoolean("user_login_is_login", false));
        String id = sp.getString("user_login_id", "");
        assertFalse(id.isEmpty());
        // ... and into chat, with the profile the chat screens read
        waitFor(() -> sp.getBoolean("user_login_is_login_hx", false));
        // The chat user is the app user id.
        assertEquals(id, com.easemob.chat.EMChatManager.getInstance().getCurrentUser());
        com.yixun.chat.utils.LocalUserInfo info = com.yixun.chat.utils.LocalUserInfo.getInstance(phone);
        assertEquals(id, info.getUserInfo("hxid"));
        assertEquals(sp.getString("user_login_name", null), info.getUserInfo("nick"));
        assertEquals(sp.getString("user_login_logo", null), info.getUserInfo("avatar"));
        // Sex is compared as a string, and 9 is only the default passed to getInt.
        assertEquals("" + sp.getInt("user_login_sex", 9), info.getUserInfo("sex"));
    }

    /** The code request's reply is kept, and the screen opened again within its wait asks no new code. */
    @Test
    public void phoneScreenAsksNoNewCodeWhileTheLastOneStands() throws Exception {
        enter(Robolectric.buildActivity(PhoneRegistActivity.class).setup().get(), "13900000007");
        waitFor(() -> server.phoneCodes.containsKey("13900000007"));
        // With the record cleared, any new code request would show up in it again.
        server.phoneCodes.clear();
        PhoneRegistActivity phone = Robolectric.buildActivity(PhoneRegistActivity.class).setup().get();
        enter(phone, "13900000007");
        shadowOf(Looper.getMainLooper()).idle();
        // Half a second gives a request time to reach the server, had one been sent.
        Thread.sleep(500);
        assertTrue(server.phoneCodes.isEmpty());
        // getUTCTT is in seconds, so times 1000 it is compared with now shifted back by the zone's
        // raw offset plus 50 s. The kept wait must have more than 50 s left. In UTC+8 the raw
        // offset is 28,800,000 ms.
        assertTrue(phone.getUTCTT() * 1000L > System.currentTimeMillis() - java.util.TimeZone.getDefault().getRawOffset() + 50_000);
    }
}
