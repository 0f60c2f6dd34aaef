// Stand-in for the EaseMob chat SDK 2.x: the chat client of this device, over an in-memory chat
// server. The server keeps every account and each account's conversations (its local store); a sent
// message goes into its receiver's conversation (unread) and the receiver's client is told by the
// ordered new-message broadcast, at once when the receiver is the one logged in here, otherwise at
// the receiver's next login. Read receipts (ackMessageRead) and delivery go back to the sender the
// same way. Accounts are created at their first login (the app's backend would register them).
package com.easemob.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> nicks = new HashMap<String, String>();
    private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
    /** Broadcasts waiting for their user to be logged in here with the app inited. */
    private final Map<String, List<Intent>> pending = new HashMap<String, List<Intent>>();
    /** Broadcasts being sent, one at a time, the first one now (used on the main thread only). */
    private final List<Intent> sending = new ArrayList<Intent>();
    private final List<EMConnectionListener> listeners = new ArrayList<EMConnectionListener>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "easemob");
        t.setDaemon(true);
        return t;
    });
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    synchronized void reset() {
        currentUser = null;
        listeners.clear();
        sending.clear();
    }

    public void login(final String username, final String password, final EMCallBack callBack) {
        worker.execute(() -> {
            synchronized (this) {
                String known = passwords.get(username);
                if (known != null && !known.equals(password)) {
                    callBack.onError(202, "invalid password");
                    return;
                }
                // An unknown username becomes an account here with the password given; the real
                // SDK fails the login of a user never registered on its server.
                passwords.put(username, password);
                currentUser = username;
                for (EMConversation c : store(username).values()) c.load();
                for (EMConnectionListener l : listeners) l.onConnected();
                flush();
            }
            callBack.onSuccess();
        });
    }

    public void logout(final EMCallBack callBack) {
        worker.execute(() -> {
            synchronized (this) {
                currentUser = null;
                for (EMConnectionListener l : listeners) l.onDisconnected(0);
            }
            callBack.onSuccess();
        });
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized void updateCurrentUserNick(String nick) {
        if (currentUser != null) nicks.put(currentUser, nick);
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        listeners.add(listener);
    }

    public void activityResumed() {
        // The real SDK resets its notification counter here; this one shows no notifications.
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return store(currentUser);
    }

    public synchronized EMConversation getConversation(String username) {
        return conversation(currentUser, username);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : store(currentUser).values()) {
            EMMessage m = c.getMessage(msgId);
            if (m != null) return m;
        }
        return null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation c : store(currentUser).values()) count += c.getUnreadMsgCount();
        return count;
    }

    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        message.status = EMMessage.Status.INPROGRESS;
        worker.execute(() -> {
            String error = null;
            synchronized (this) {
                if (currentUser == null || !currentUser.equals(message.from)) error = "not logged in";
                else if (!passwords.containsKey(message.to)) error = "user " + message.to + " not found";
                else {
                    conversation(message.to, message.from).addMessage(message.receivedCopy());
                    post(message.to, intent(getNewMessageBroadcastAction(), message.from, message.msgId));
                }
                message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
            }
            if (error == null) callBack.onSuccess();
            else callBack.onError(-1, error);
        });
    }

    /** Tells the sender of msgId that the user logged in here has read it. */
    public synchronized void ackMessageRead(String from, String msgId) throws EaseMobException {
        if (currentUser == null) throw new EaseMobException("not logged in");
        EMMessage sent = conversation(from, currentUser).getMessage(msgId);
        if (sent == null) throw new EaseMobException("message " + msgId + " not found");
        sent.isAcked = true;
        post(from, intent(getAckMessageBroadcastAction(), currentUser, msgId));
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + EMChat.getInstance().context.getPackageName();
    }

    public String getAckMessageBroadcastAction() {
        return "easemob.ackmsg." + EMChat.getInstance().context.getPackageName();
    }

    public String getDeliveryAckMessageBroadcastAction() {
        return "easemob.deliverymsg." + EMChat.getInstance().context.getPackageName();
    }

    public String getCmdMessageBroadcastAction() {
        return "easemob.cmdmsg." + EMChat.getInstance().context.getPackageName();
    }

    private Hashtable<String, EMConversation> store(String owner) {
        Hashtable<String, EMConversation> store = stores.get(String.valueOf(owner));
        if (store == null) stores.put(String.valueOf(owner), store = new Hashtable<String, EMConversation>());
        return store;
    }

    private EMConversation conversation(String owner, String peer) {
        EMConversation c = store(owner).get(peer);
        if (c == null) store(owner).put(peer, c = new EMConversation(peer, new ArrayList<EMMessage>(), EMConversation.EMConversationType.Chat, 0L));
        return c;
    }

    private static Intent intent(String action, String from, String msgId) {
        return new Intent(action).putExtra("from", from).putExtra("msgid", msgId);
    }

    private synchronized void post(String user, Intent intent) {
        List<Intent> list = pending.get(user);
        if (list == null) pending.put(user, list = new ArrayList<Intent>());
        list.add(intent);
        flush();
    }

    /** Sends the held broadcasts of the user logged in here; a new message reaching it is delivered. */
    synchronized void flush() {
        final EMChat chat = EMChat.getInstance();
        List<Intent> list = pending.remove(String.valueOf(currentUser));
        if (list == null) return;
        if (!chat.appInited) {
            pending.put(currentUser, list);
            return;
        }
        for (final Intent i : list) {
            if (i.getAction().equals(getNewMessageBroadcastAction())) {
                EMMessage sent = conversation(i.getStringExtra("from"), currentUser).getMessage(i.getStringExtra("msgid"));
                sent.isDelivered = true;
                post(i.getStringExtra("from"), intent(getDeliveryAckMessageBroadcastAction(), currentUser, sent.msgId));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean idle = sending.isEmpty();
            sending.addAll(list);
            if (idle) sendNext(chat.context);
        });
    }

    /**
     * Sends the first waiting broadcast, the next one when it has finished: when its final receiver's
     * turn comes on the scheduler (Robolectric skips that receiver's onReceive after an abort).
     */
    private void sendNext(final Context context) {
        final Intent first = sending.get(0);
        Handler finished = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message message) {
                super.dispatchMessage(message);
                if (sending.remove(first) && !sending.isEmpty()) sendNext(context);
            }
        };
        context.sendOrderedBroadcast(first, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
            }
        }, finished, 0, null, null);
    }
}
