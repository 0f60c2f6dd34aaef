package com.albeno.ar.huanxinchat;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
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

    private IdseeARApplication app;

    @Before
    public void server() {
        LocalServer.start();
        app = (IdseeARApplication) RuntimeEnvironment.getApplication();
    }

    static void settle(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) settle(100);
        assertTrue(condition.call());
    }

    /** Signs in on the app's old API (a Weibo account) and then, as the app's sign-in does, into chat. */
    UserInfo signIn(String account) throws Exception {
        EMChatManager.getInstance().logout(callBack());
        UserInfo user = app.getApi().postUserRegist(UserInfo.TYPE_WEIBO, account, "");
        app.getSp().edit().putBoolean("user_login_is_login", true).putString("user_login_id", user.userId).apply();
        HuanshiHXSDKHelper.getInstance().login(app, user);
        await(() -> user.userId.equals(EMChatManager.getInstance().getCurrentUser()));
        return user;
    }

    static EMCallBack callBack() {
        return new EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String error) {}
            public void onProgress(int progress, String status) {}
        };
    }

    ActivityController<ChatActivity> openChat(UserInfo peer) throws Exception {
        return open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("user_id", peer.userId)
                .putExtra("user_nick", peer.name).putExtra("user_sex", "1").putExtra("user_avatar", ""));
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle(300);
        return controller;
    }

    static EMMessage send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        settle(300);
        EMMessage sent = EMChatManager.getInstance().getConversation(chat.getToChatUsername()).getLastMessage();
        await(() -> sent.status != EMMessage.Status.INPROGRESS && sent.status != EMMessage.Status.CREATE);
        settle(200);
        return sent;
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    @Test
    public void aMessageReachesTheOtherUserAndListsTheConversation() throws Exception {
        UserInfo bob = signIn("bob1");
        UserInfo ann = signIn("ann1");
        ActivityController<ChatActivity> controller = openChat(bob);
        ChatActivity chat = controller.get();
        EMMessage sent = send(chat, "hello bob");
        assertEquals(EMMessage.Status.SUCCESS, sent.status);
        assertEquals(ann.name, sent.getStringAttribute("user_nick"));
        ListView list = chat.findViewById(R.id.chat_msg_listView);
        assertEquals("hello bob", rowText(list, 0));
        controller.pause().stop().destroy();

        signIn("bob1");
        assertEquals(1, EMChatManager.getInstance().getConversation(ann.userId).getUnreadMsgCount());
        ChatMessageListActivity conversations = open(ChatMessageListActivity.class, null).get();
        ListView rows = conversations.findViewById(R.id.chat_msg_listView);
        View first = row(rows, 0);
        assertEquals(ann.name, ((TextView) first.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertEquals("hello bob", ((TextView) first.findViewById(R.id.tv_conversation_message)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_conversation_unread)).getText().toString());
        first.performClick();
        Intent open = shadowOf(conversations).getNextStartedActivity();
        assertEquals(ann.userId, open.getStringExtra("user_id"));
        ChatActivity reply = open(ChatActivity.class, open).get();
        assertEquals("hello bob", rowText((ListView) reply.findViewById(R.id.chat_msg_listView), 0));
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
    }
}
