/*
 * Robolectric tests of the chat screens in which one device plays every user. signIn registers an
 * account through the app's API, sets the login flags in shared preferences and switches the
 * single EMChatManager session to that account, so a test sends as one user, signs in as the other
 * and checks what arrived. Every wait goes through settle and await, which advance the paused main
 * looper and give worker threads real time. Screens are opened with open, read through row and
 * rowText, and closed with pause().stop().destroy() before the next signIn. Conversations,
 * receipts and flags persist across sign-ins within a test.
 */
package com.albeno.ar.huanxinchat;

import com.albeno.stub.MainLooper;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.vo.UserInfo;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yixun.chat.utils.LocalUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat between users of the in-memory chat server, each signed in on this device in turn. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Read from Robolectric before every test; the cast throws ClassCastException if the test
     * application is not an IdseeARApplication.
     */
    private IdseeARApplication app;

    @Before
    public void server() {
        // Runs before every test, so the server is started before any API or chat call the test
        // makes.
        LocalServer.start();
        app = (IdseeARApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Each 100 ms step of main-looper time also sleeps 5 ms of real time for worker threads;
     * settle(300), for example, is three steps and about 15 ms of sleep.
     */
    public static void settle(int ms) throws InterruptedException {
        MainLooper.settle(ms, 5);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with settle(100) between checks, which is at most 10 s of looper
        // time and about 0.5 s of sleep. The condition is evaluated once more for the assertion,
        // so a condition that is true only briefly can still fail.
        for (int i = 0; i < 100 && !condition.call(); i++) settle(100);
        assertTrue(condition.call());
    }

    /** Signs in on the app's old API (a Weibo account) and then, as the app's sign-in does, into chat. */
    UserInfo signIn(String account) throws Exception {
        // Ends whatever chat session is open. callBack() ignores the outcome, so a failed logout
        // is not reported here.
        EMChatManager.getInstance().logout(callBack());
        // Registering an account that already exists, as the second signIn("bob1") does, must
        // return the same userId, because later steps look conversations up by the ids from the
        // first call.
        UserInfo user = app.getApi().postUserRegist(UserInfo.TYPE_WEIBO, account, "");
        // apply() updates the in-memory preferences at once, so the chat login on the next line
        // sees these flags before they reach disk.
        app.getSp().edit().putBoolean("user_login_is_login", true).putString("user_login_id", user.userId).apply();
        HuanshiHXSDKHelper.getInstance().login(app, user);
        // Returns only after the chat layer reports this user as current; otherwise await fails
        // the test.
        await(() -> user.userId.equals(EMChatManager.getInstance().getCurrentUser()));
        return user;
    }

    /**
     * Drops success, error and progress alike, so results are checked through message status.
     */
    static EMCallBack callBack() {
        return new EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String error) {}
            public void onProgress(int progress, String status) {}
        };
    }

    /**
     * Opens the chat with peer by passing the partner's id and nickname, a fixed sex of "1" and an
     * empty avatar.
     */
    ActivityController<ChatActivity> openChat(UserInfo peer) throws Exception {
        return open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("user_id", peer.userId)
                .putExtra("user_nick", peer.name).putExtra("user_sex", "1").putExtra("user_avatar", ""));
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
        // setup() drives create, start, resume and visible; the settle that follows lets work
        // posted during those steps reach the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle(300);
        return controller;
    }

    static EMMessage send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        // The text is typed into the input and send is pressed as a user would; the 300 ms settle
        // lets the message be created before it is looked up.
        chat.findViewById(R.id.chat_send).performClick();
        settle(300);
        // The newest message in the conversation with the chat's peer is taken to be the one just
        // sent. Its status field is read again and again, so the await depends on the chat layer
        // updating this same object.
        EMMessage sent = EMChatManager.getInstance().getConversation(chat.getToChatUsername()).getLastMessage();
        // Waits until the message leaves CREATE and INPROGRESS, leaving SUCCESS or FAIL for the
        // caller to assert. The settle after it lets the list redraw its status views.
        await(() -> sent.status != EMMessage.Status.INPROGRESS && sent.status != EMMessage.Status.CREATE);
        settle(200);
        return sent;
    }

    static View row(ListView list, int position) {
        // getChildAt indexes visible rows only, so the adapter position is shifted by the first
        // visible one. With position 7 and first visible 5, this returns child 2; an off-screen
        // row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    @Test
    public void aMessageReachesTheOtherUserAndListsTheConversation() throws Exception {
        // bob is signed in and then replaced by ann, who stays current and is therefore the
        // sender.
        UserInfo bob = signIn("bob1");
        UserInfo ann = signIn("ann1");
        ActivityController<ChatActivity> controller = openChat(bob);
        ChatActivity chat = controller.get();
        EMMessage sent = send(chat, "hello bob");
        assertEquals(EMMessage.Status.SUCCESS, sent.status);
        // The sender's nickname travels with the message as its user_nick attribute.
        assertEquals(ann.name, sent.getStringAttribute("user_nick"));
        ListView list = chat.findViewById(R.id.chat_msg_listView);
        assertEquals("hello bob", rowText(list, 0));
        controller.pause().stop().destroy();

        signIn("bob1");
        // Back as bob, the conversation keyed by ann's id holds exactly one unread message.
        assertEquals(1, EMChatManager.getInstance().getConversation(ann.userId).getUnreadMsgCount());
        ChatMessageListActivity conversations = open(ChatMessageListActivity.class, null).get();
        ListView rows = conversations.findViewById(R.id.chat_msg_listView);
        View first = row(rows, 0);
        assertEquals(ann.name, ((TextView) first.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertEquals("hello bob", ((TextView) first.findViewById(R.id.tv_conversation_message)).getText().toString());
        // The conversation row shows ann's name, the last text and an unread badge of 1.
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_conversation_unread)).getText().toString());
        first.performClick();
        // Robolectric records the started intent instead of launching it, so the chat is built by
        // hand from that intent, which carries ann's id.
        Intent open = shadowOf(conversations).getNextStartedActivity();
        assertEquals(ann.userId, open.getStringExtra("user_id"));
        ChatActivity reply = open(ChatActivity.class, open).get();
        assertEquals("hello bob", rowText((ListView) reply.findViewById(R.id.chat_msg_listView), 0));
        // Opening the chat marks the message read and brings the total unread count to 0.
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
    }

    /** The sender signs in, sends text to the receiver's chat and leaves the screen. */
    EMMessage sendFromChat(UserInfo peer, String text) throws Exception {
        ActivityController<ChatActivity> controller = openChat(peer);
        EMMessage sent = send(controller.get(), text);
        controller.pause().stop().destroy();
        return sent;
    }

    @Test
    public void aNewMessageNotifiesOpensTheChatAndIsAcknowledged() throws Exception {
        UserInfo bob = signIn("bob2");
        UserInfo ann = signIn("ann2");
        sendFromChat(bob, "ping");
        EMMessage sent = sendFromChat(bob, "pong"); // two broadcasts wait for bob, to go one at a time
        // bob returns; opening HomeActivity and a second of looper time let the waiting messages
        // arrive and be announced.
        signIn("bob2");
        HomeActivity home = open(HomeActivity.class, null).get();
        settle(1000);
        // The notification posted under id 11 carries the latest message as its text and the
        // sender's name as its title.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertEquals("pong", shadowOf(notification).getContentText().toString());
        assertEquals(ann.name, shadowOf(notification).getContentTitle().toString());
        TextView unread = home.findViewById(R.id.tv_frag_tip_unreadmsg);
        // The home badge counts both messages.
        assertEquals("2", unread.getText().toString());
        unread.performClick();
        assertEquals(ChatMessageListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The chat is opened from the intent saved inside the notification's PendingIntent. It is
        // titled with ann's name and lists the oldest message, "ping", at row 0.
        ChatActivity chat = open(ChatActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).get();
        assertEquals(ann.name, ((TextView) chat.findViewById(R.id.tv_common_title_name)).getText().toString());
        assertEquals("ping", rowText((ListView) chat.findViewById(R.id.chat_msg_listView), 0));
        // sent is ann's in-memory "pong" message; its isAcked turns true once bob has opened the
        // chat.
        assertTrue(sent.isAcked);
    }

    @Test
    public void theNotificationOpensTheChatOfTheLatestSender() throws Exception {
        UserInfo bob = signIn("bob9");
        signIn("ann9");
        sendFromChat(bob, "hi");
        // carl signs in after ann and sends later, which makes him the latest sender, so the
        // notification must open his chat rather than ann's.
        UserInfo carl = signIn("carl9");
        sendFromChat(bob, "yo");
        signIn("bob9");
        open(HomeActivity.class, null);
        settle(1000);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertEquals("yo", shadowOf(notification).getContentText().toString());
        assertEquals(carl.userId, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("user_id"));
    }

    @Test
    public void theSenderSeesDeliveryThenReadReceipts() throws Exception {
        UserInfo bob = signIn("bob3");
        UserInfo ann = signIn("ann3");
        ActivityController<ChatActivity> controller = openChat(bob);
        send(controller.get(), "are you there");
        View row = row((ListView) controller.get().findViewById(R.id.chat_msg_listView), 0);
        // Right after sending, with bob not signed in, the delivered marker stays invisible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_delivered).getVisibility());
        controller.pause().stop().destroy();

        // bob signs in, gets the conversation with ann, and opens and closes the conversation list
        // without opening the chat.
        signIn("bob3");
        EMChatManager.getInstance().getConversation(ann.userId);
        ActivityController<ChatMessageListActivity> list = open(ChatMessageListActivity.class, null);
        list.pause().stop().destroy();
        signIn("ann3");
        controller = openChat(bob);
        ListView rows = controller.get().findViewById(R.id.chat_msg_listView);
        // On ann's side the message now shows as delivered but not yet read.
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.tv_ack).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_delivered).getVisibility());
        controller.pause().stop().destroy();

        signIn("bob3");
        // bob now opens the chat with ann, passing only user_id, and closes it at once.
        open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("user_id", ann.userId)).pause().stop().destroy();
        signIn("ann3");
        rows = openChat(bob).get().findViewById(R.id.chat_msg_listView);
        // That opening turns ann's row to read, and tv_ack becomes visible.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_ack).getVisibility());
    }

    @Test
    public void aFailedMessageIsResent() throws Exception {
        // carl is registered through the API but has never signed into chat when the first message
        // goes out. That message fails with the toast below and a visible status icon.
        UserInfo carl = app.getApi().postUserRegist(UserInfo.TYPE_WEIBO, "carl4", "");
        signIn("ann4");
        ActivityController<ChatActivity> controller = openChat(carl);
        EMMessage sent = send(controller.get(), "first");
        assertEquals(EMMessage.Status.FAIL, sent.status);
        assertEquals("发送失败，网络连接失败", ShadowToast.getTextOfLatestToast());
        ListView rows = controller.get().findViewById(R.id.chat_msg_listView);
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.msg_status).getVisibility());
        controller.pause().stop().destroy();

        // carl signs into chat once, then ann returns and resends from a freshly opened chat.
        signIn("carl4");
        signIn("ann4");
        rows = openChat(carl).get().findViewById(R.id.chat_msg_listView);
        // Tapping the status icon asks for confirmation; the dialog's OK button has the id
        // tv_dlg_clear_cache_ok.
        row(rows, 0).findViewById(R.id.msg_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dlg_clear_cache_ok).performClick();
        settle(300);
        // The same message object goes from FAIL to SUCCESS, and the status icon is then hidden.
        await(() -> sent.status == EMMessage.Status.SUCCESS);
        settle(200);
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.msg_status).getVisibility());
        signIn("carl4");
        // As carl, the conversation keyed by the sender's id ends with the resent text.
        assertEquals("first", ((TextMessageBody) EMChatManager.getInstance().getConversation(sent.getFrom()).getLastMessage().getBody()).getMessage());
    }

    @Test
    public void olderMessagesLoadAtTheTop() throws Exception {
        UserInfo ann = signIn("ann5");
        signIn("bob5");
        // Twenty-five messages, m0 to m24 in order, go straight through EMChatManager without the
        // UI and are addressed to ann with setReceipt.
        for (int i = 0; i < 25; i++) {
            EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
            m.addBody(new TextMessageBody("m" + i));
            m.setReceipt(ann.userId);
            EMChatManager.getInstance().sendMessage(m, callBack());
        }
        UserInfo bob = signIn("bob5");
        signIn("ann5");
        ChatActivity chat = openChat(bob).get();
        ListView list = chat.findViewById(R.id.chat_msg_listView);
        // The chat opens showing the newest 20 of the 25 messages.
        assertEquals(20, list.getCount());
        // The scroll listener the activity installed is private to AbsListView, so it is read by
        // reflection and called directly.
        java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        // With row 0 selected at the top, an idle scroll state (0) is reported to that listener.
        // The listener loads the 5 older messages at the top, so the count goes from 20 to 25 and
        // m0 comes first.
        list.setSelection(0);
        settle(200);
        ((android.widget.AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, 0);
        settle(200);
        assertEquals(25, list.getCount());
        assertEquals("m0", ((TextMessageBody) ((EMMessage) list.getAdapter().getItem(0)).getBody()).getMessage());
    }

    @Test
    public void nicknameAndSexChangeAndATakenNameIsRefused() throws Exception {
        UserInfo taken = app.getApi().postUserRegist(UserInfo.TYPE_WEIBO, "dave6", "");
        signIn("ann6");
        ChatMessageListActivity list = open(ChatMessageListActivity.class, null).get();
        TextView name = list.findViewById(R.id.tv_common_title_name);
        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dlg_content)).setText("Ann Lee!");
        ((android.widget.RadioButton) dialog.findViewById(R.id.rb_dlg_female)).setChecked(true);
        // The name is typed as "Ann Lee!" with female checked. After OK, the title and the stored
        // nick read "AnnLee", so the space and the "!" are dropped. The stored sex reads "0" in
        // LocalUserInfo and 0 in preferences.
        dialog.findViewById(R.id.tv_dlg_modify_nickname_ok).performClick();
        await(() -> "AnnLee".equals(name.getText().toString()));
        assertEquals("AnnLee", LocalUserInfo.getInstance(app).getUserInfo("nick"));
        assertEquals("0", LocalUserInfo.getInstance(app).getUserInfo("sex"));
        assertEquals(0, app.getSp().getInt("user_login_sex", -1));

        name.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Once sex has been set, the dialog hides its sex row.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_dlg_check_sex).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_dlg_content)).setText(taken.name);
        dialog.findViewById(R.id.tv_dlg_modify_nickname_ok).performClick();
        // A name already held by dave6 is refused with a toast, and the title keeps the old name.
        await(() -> "昵称已被占用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AnnLee", name.getText().toString());
    }

    @Test
    public void anAvatarFromTheAlbumIsUploaded() throws Exception {
        // External storage is reported as mounted before the avatar flow starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        signIn("ann8");
        ChatMessageListActivity list = open(ChatMessageListActivity.class, null).get();
        list.findViewById(R.id.iv_common_title_head_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_content_upload_by_album).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(list).getNextStartedActivityForResult();
        // Picking from the album is requested with request code 2; a picked image's content URI is
        // handed back as its result.
        assertEquals(2, album.requestCode);
        shadowOf(list).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(list).getNextStartedActivityForResult();
        // The album result starts the system crop action. Its output extra names the file into
        // which the test writes a 48 by 48 PNG as the cropped picture.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        android.net.Uri output = crop.intent.getParcelableExtra("output");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(output.getPath())) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the crop result leads to the upload. The await waits for the avatar URL to be
        // stored, and preferences must hold the same URL.
        shadowOf(list).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        await(() -> !LocalUserInfo.getInstance(app).getUserInfo("avatar").isEmpty());
        String avatar = LocalUserInfo.getInstance(app).getUserInfo("avatar");
        assertEquals(avatar, app.getSp().getString("user_login_logo", ""));
        try (java.io.InputStream served = new java.net.URL(avatar).openStream()) { // the CDN serves the upload back
            // The bytes served at the avatar URL must equal the cropped file.
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(output.getPath()).toPath()), served.readAllBytes()));
        }
    }

    @Test
    public void logoutLeavesChatAndGoesHome() throws Exception {
        signIn("ann7");
        ChatMessageListActivity list = open(ChatMessageListActivity.class, null).get();
        list.findViewById(R.id.tv_common_title_logout).performClick();
        // Logout asks for confirmation; its OK button also has the id tv_dlg_clear_cache_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_clear_cache_ok).performClick();
        // Once the chat helper reports logged out, both the app login flag and the chat login flag
        // are false, and HomeActivity is started.
        await(() -> !HuanshiHXSDKHelper.getInstance().isLogined());
        settle(1000);
        assertFalse(app.getSp().getBoolean("user_login_is_login", true));
        assertFalse(app.getSp().getBoolean("user_login_is_login_hx", true));
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChatSignInComesBackAfterARestart() throws Exception {
        UserInfo ann = signIn("ann10");
        // Waits until the chat login flag is stored, so the second onCreate sees it.
        await(() -> app.getSp().getBoolean("user_login_is_login_hx", false));
        // onCreate runs again on the live application; the chat session must come back as ann, and
        // hxid in LocalUserInfo must hold her id.
        app.onCreate();
        await(() -> ann.userId.equals(EMChatManager.getInstance().getCurrentUser()));
        assertEquals(ann.userId, LocalUserInfo.getInstance(app).getUserInfo("hxid"));
    }
}
