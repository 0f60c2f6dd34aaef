/*
 * Sets up app-wide chat broadcast handling: registerHuanxinReceiver registers a caller-supplied
 * new-message receiver plus this instance's ack and cmd receivers at priority 3, adds the
 * connection listener and marks the SDK app as initialised. unRegister removes the two internal
 * receivers, so it must be called on the same instance and Context used for registration.
 * MessageBroadcastReceiver caches each sender's profile and notifies unless the message belongs to
 * the chat open in ChatActivity, whose own priority-5 receivers run first and abort the broadcast.
 */
package com.albeno.ar.huanxinchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.yixun.chat.utils.HXCommonUtils;
import com.yixun.chat.utils.LocalUserInfo;

/**
 * <p>描述：环信接入SDK的辅助处理函数</p>
 */
public class HXInitHelper {
    private static final String TAG = "HXInitHelper";

    /**
     * Each call returns a new instance with its own receiver fields, so the instance that
     * registers must be kept for unRegister.
     */
    public static HXInitHelper newInstance() {
        return new HXInitHelper();
    }

    public void registerHuanxinReceiver(Context context, BroadcastReceiver receiver, EMConnectionListener listener){

        // 注册一个接收消息的BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 3 is below ChatActivity's 5, so these receivers run only when that screen did
        // not abort the broadcast first.
        intentFilter.setPriority(3);
        context.registerReceiver(receiver, intentFilter);

        // 注册一个ack回执消息的BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(3);
        context.registerReceiver(ackReceiver, ackMessageIntentFilter);

        // 注册一个透传消息的BroadcastReceiver
        IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdMessageIntentFilter.setPriority(3);
        context.registerReceiver(cmdReceiver, cmdMessageIntentFilter);

        // 注册一个监听连接状态的listener
        EMChatManager.getInstance().addConnectionListener(listener);


        // Called after all receivers and the connection listener are in place.
        EMChat.getInstance().setAppInited();
	}

    /***
     * 取消注册
     * @param context
     */
    public void unRegister(Context context){
        // Only the two internal receivers are removed; the caller's receiver and connection
        // listener stay registered.
        if (ackReceiver != null){
            context.unregisterReceiver(ackReceiver);
        }

        if (cmdReceiver != null){
            context.unregisterReceiver(cmdReceiver);
        }
    }

    /**
     * ack回执广播接收者
     */
    private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting keeps receivers of lower priority from handling the same ack.
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {

                    // 正在与该用户单聊时不在此处理
                    if (ChatActivity.activityInstance != null) {
                        if (msg.getChatType() == EMMessage.ChatType.Chat) {
                            if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
                                return;
                        }
                    }

                    // Only a message that exists in the sender's conversation is marked as acked.
                    msg.isAcked = true;
                }
            }
        }
    };


    // 透传消息的广播接收者，只中止广播，不做处理
    private BroadcastReceiver cmdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cmd broadcasts are only aborted, so receivers of lower priority never see them.
            abortBroadcast();
        }
    };

    /**
     * 显示消息通知，仅在应用处于前台时显示
     * @param context
     * @param message
     * @param notificationManager
     */
    private static void showNotification(Context context, EMMessage message, NotificationManager notificationManager) {
        // Mirrors ChatBaseActivity.notifyNewMessage and likewise posts nothing when the app is in
        // the background.
        if (EasyUtils.isAppRunningForeground(context)) {
            // Update the notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null).setSmallIcon(context.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true);

            // As in the base activity, bracketed tokens of two or three characters in text
            // messages become the fixed placeholder in ticker and text.
            String ticker = HXCommonUtils.getMessageDigest(message, context);
            if (message.getType() == EMMessage.Type.TXT)
                ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
            try {
                builder.setTicker(message.getStringAttribute("user_nick") + ": " + ticker);
                builder.setContentTitle(message.getStringAttribute("user_nick"));
                builder.setContentText(ticker);
                builder.setLargeIcon(ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(message.getStringAttribute("user_avatar")));
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    intent.putExtra("user_id", message.getFrom());
                    intent.putExtra("user_nick", message.getStringAttribute("user_nick"));
                    intent.putExtra("user_sex", message.getStringAttribute("user_sex"));
                    intent.putExtra("user_avatar", message.getStringAttribute("user_avatar"));
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }

            // Uses id 11, unlike the base activity's 12, so the two notifications do not replace
            // each other; FLAG_ONE_SHOT lets the PendingIntent fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notificationManager.notify(11, notification);

            // A message that is already read has its notification removed straight after posting.
            if (!message.isUnread()) {
                notificationManager.cancel(11);
            }
        }

    }
    // 新消息广播接收者
    public static class MessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Unlike ChatActivity's receiver, this one aborts the broadcast only after deciding to
         * notify, so skipped messages still reach receivers of lower priority.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 发送者和消息id
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if (message == null) {
                return;
            }

            // Sender profile fields are cached under keys prefixed with the sender id before the
            // open-chat check, so they are stored even when no notification follows.
            try {
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_avatar", message.getStringAttribute("user_avatar"));
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_nick", message.getStringAttribute("user_nick"));
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_sex", message.getStringAttribute("user_sex"));
            } catch (EaseMobException e) {
                e.printStackTrace();
            }

            // 如果是群聊消息，获取到group id
            String toChatUsername = null;
            // Group messages are matched by their group id from getTo, single messages by sender;
            // either match with the open chat returns without a notification.
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                toChatUsername = message.getTo();
                if (ChatActivity.activityInstance != null && toChatUsername.equals(ChatActivity.activityInstance.getToChatUsername())) {
                    // 消息属于当前聊天，return
                    return;
                }
            } else {
                // 消息属于当前会话，return
                if (ChatActivity.activityInstance != null && from.equals(ChatActivity.activityInstance.getToChatUsername())) {
                    return;
                }
            }

            // The broadcast is aborted and a notification shown only for messages outside the open
            // chat.
            abortBroadcast();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 消息
            showNotification(context, message, notificationManager);
        }
    }
}
