/*
 * Base activity for chat screens: onCreate fetches the system NotificationManager, onResume tells
 * the chat SDK the activity is resumed, and notifyNewMessage posts a notification for messages
 * that belong to another conversation. notifyNewMessage depends on notificationManager, which is
 * set in onCreate, so it may only be called after onCreate has run.
 */
package com.albeno.ar.huanxinchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.albeno.ar.activity.BaseActivity;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.yixun.chat.utils.HXCommonUtils;

/**
 *
 * 描述：环信新消息的Base
 *
 */
public class ChatBaseActivity extends BaseActivity {

	protected NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// notifiManager
		notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通知环信SDK页面已恢复
		EMChatManager.getInstance().activityResumed();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 提示新消息，仅在应用处于前台时显示通知
	 *
	 * @param message
	 */
	protected void notifyNewMessage(EMMessage message) {
				// A notification is posted only while the app is in the foreground; otherwise the
				// method does nothing.
				if (EasyUtils.isAppRunningForeground(this)) {
				// Update the notification
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(getApplicationInfo().icon)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true);

				// For text messages, bracketed tokens of two or three characters are replaced with
				// the fixed placeholder, e.g. "ok [ab]" keeps "ok " and swaps "[ab]" for the
				// placeholder.
				String ticker = HXCommonUtils.getMessageDigest(message, this);
				if (message.getType() == EMMessage.Type.TXT)
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				try {

					// Ticker, title, text and icon are set in one try block, so a missing
					// attribute stops the remaining setters but the notification is still posted.
					builder.setTicker(message.getStringAttribute("user_nick") + ": " + ticker);
					builder.setContentTitle(message.getStringAttribute("user_nick"));
					builder.setContentText(ticker);
					builder.setLargeIcon(ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(message.getStringAttribute("user_avatar")));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				// Tapping the notification opens ChatActivity; only single-chat messages get the
				// user_* extras and chatType, so a group message opens it without a peer.
				Intent intent = new Intent(this, ChatActivity.class);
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

				// Request code and notification id are both 12, and FLAG_UPDATE_CURRENT makes a
				// newer notification replace the earlier one's extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();
				notificationManager.notify(12, notification);

				// A message already marked read has its notification cancelled right after it is
				// posted.
				if (!message.isUnread()) {
					notificationManager.cancel(12);
				}
			}

	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
