/*
 * Feeds a ListView with the messages of one chat conversation held by the chat SDK, building one
 * row per message. getView picks a received or sent text row, or a separate notice row for
 * messages from "admin", and fills the text with smiley spans. It shows delivered and read marks
 * on sent rows and sends read receipts for received ones. A timestamp appears when a message is
 * not close in time to the one before it. Sent messages in a status other than SUCCESS, FAIL or
 * INPROGRESS are sent from bindTextMessage, and the send callback redraws the list on the UI
 * thread.
 */
package com.albeno.ar.huanxinchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.yixun.R;
import com.yixun.chat.utils.HXCommonUtils;
import com.yixun.chat.utils.LocalUserInfo;
import com.yixun.chat.utils.SmileUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

/**
 * 消息列表的adapter
 */
@SuppressLint({ "SdCardPath", "InflateParams" })
public class MessageAdapter extends BaseAdapter {

	//当前id
	private String conversationId;
	//上下文
	private Context context;
	//本地的消息数据
	private EMConversation conversation;
	//布局填充
	private LayoutInflater inflater;
	//activity
	private Activity activity;
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	
	/**
	 * 构造函数
	 * @param context
	 * @param conversationId
	 */
	public MessageAdapter(Context context, String conversationId, int chatType) {
		this.conversationId = conversationId;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The context must be an Activity, or this cast throws; refreshAfterSend needs it for
		// runOnUiThread and its toast.
		activity = (Activity) context;
		
		// With a null id no conversation is loaded, so getCount reports zero rows and getItem
		// returns null.
		if(conversationId != null)
			conversation = EMChatManager.getInstance().getConversation(conversationId);
	}
	
	@Override
	public int getCount() {
		if(conversation == null){
			return 0;
		}else{
			// The row count is the number of messages the SDK holds for this conversation, so
			// refresh() only has to notify the list to pick up new ones.
			return conversation.getMsgCount();
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public EMMessage getItem(int position) {
		if(conversation == null){
			return null;
		}else{
			return conversation.getMessage(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if(conversation == null){
			return -1;
		}else{
			EMMessage message = conversation.getMessage(position);
			if(message.getType() == EMMessage.Type.TXT){
				return message.getBooleanAttribute("is_voice_call", false) ? ((message.direct == EMMessage.Direct.RECEIVE) ? 13 : 12) 
						: ((message.direct == EMMessage.Direct.RECEIVE) ? 0 : 1);
			}
			return -1;// invalid
		}
	}

	@Override
	public int getViewTypeCount() {
		return 14;
	}

	private View createItemView(final EMMessage message, final int position) {

		switch (message.getType()) {
		// 根据消息type显示item
		case TXT: // 文本
			// Only text messages have their own row layout. Any other type falls back to the
			// text row layout.
		default:
			return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.item_chat_row_receive_message, null) : inflater.inflate(R.layout.item_chat_row_sent_message, null);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final EMMessage message = getItem(position);
		EMMessage.ChatType chatType = message.getChatType();
		EMMessage.Direct direct = message.direct;
		LocalUserInfo.getInstance(context).getUserInfo(conversationId + "user_nick");
		// The peer's avatar is stored under the conversation id plus "user_avatar"; only received
		// rows use it further down.
		String userIcon = LocalUserInfo.getInstance(context).getUserInfo(conversationId + "user_avatar");
		ViewHolder viewHolder = null;
		View myView = convertView;
		// Admin messages get a freshly inflated notice layout on every call, with no ViewHolder
		// tag. They skip status, receipt and avatar handling, and their body is cast to a text
		// body.
		if(message.getFrom().equals("admin")){
			myView = LayoutInflater.from(context).inflate(R.layout.item_chat_social_admin, null); 
			TextView tvTime = (TextView) myView.findViewById(R.id.tv_time);
			TextView tvContent = (TextView) myView.findViewById(R.id.tv_content);
			tvTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
        	TextMessageBody txtBody = (TextMessageBody) message.getBody();
        	Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
			tvContent.setText(span, TextView.BufferType.SPANNABLE);
			return myView;
		}
		
		// A recycled view without a ViewHolder tag, such as an admin row, is replaced by a fresh
		// one. The view type keeps received and sent rows apart.
		if (myView == null || !(myView.getTag() instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			myView = createItemView(message, position);
			// findViewById leaves a field null when the layout lacks that view, and any cast
			// failure is swallowed, so later code must expect null holder fields.
			try {
				viewHolder.sendingProgress = (ProgressBar) myView.findViewById(R.id.pb_sending);
				viewHolder.statusView = (ImageView) myView.findViewById(R.id.msg_status);
				viewHolder.avatarView = (RoundImageView) myView.findViewById(R.id.iv_userhead);
				viewHolder.contentView = (TextView) myView.findViewById(R.id.tv_chatcontent);
				viewHolder.userIdView = (TextView) myView.findViewById(R.id.tv_userid);
			} catch (Exception e) {
			}
			myView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) myView.getTag();
		}
		
		// 如果是发送的消息并且不是群聊消息，显示已读textview
		if (message.direct == EMMessage.Direct.SEND && chatType != EMMessage.ChatType.GroupChat) {
			// These two views are looked up on every bind rather than when the row is created.
			// Read wins over delivered: an acked message shows only the read label, and otherwise
			// the delivered label follows isDelivered.
			viewHolder.ackView = (TextView) myView.findViewById(R.id.tv_ack);
			viewHolder.deliveredView = (TextView) myView.findViewById(R.id.tv_delivered);
			if (viewHolder.ackView != null) {
				if (message.isAcked) {
					if (viewHolder.deliveredView != null) {
						viewHolder.deliveredView.setVisibility(View.INVISIBLE);
					}
					viewHolder.ackView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ackView.setVisibility(View.INVISIBLE);
					if (viewHolder.deliveredView != null) {
						if (message.isDelivered) {
							viewHolder.deliveredView.setVisibility(View.VISIBLE);
						} else {
							viewHolder.deliveredView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
		} else {
			// 如果是文本或者地图消息并且不是语音通话记录并且不是群聊，则发送已读回执
			if ((message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION)
					&& !message.isAcked
					&& chatType != EMMessage.ChatType.GroupChat
					&& !message.getBooleanAttribute("is_voice_call", false)) {
				// isAcked is set only after the call returns, so later binds do not send the
				// receipt again. If the call throws, the flag stays false and the next bind
				// retries.
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(),
							message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		}

		switch (message.getType()) {
		// Voice call records get no text or status binding here, so their content view keeps
		// whatever the layout or a recycled row held.
		case TXT: // 文本消息
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				bindTextMessage(message,viewHolder, position);
			} 
		}

		if (direct == EMMessage.Direct.SEND) {
			// Only sent rows react to a tap on the status icon, and only text messages open the
			// resend dialog.
			myView.findViewById(R.id.msg_status).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (message.getType()==EMMessage.Type.TXT )
						showResendDialog(position, parent);
				}
			});
		} else {
			// Returning true consumes the long press on a received avatar, so no further
			// long-click handling runs.
			viewHolder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
		}
		TextView timestamp = (TextView) myView.findViewById(R.id.timestamp);
		// 显示时间
		if (position == 0) {
			timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			EMMessage prevMessage = conversation.getMessage(position - 1);
			if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			}
		}
		
		if(direct == EMMessage.Direct.RECEIVE){
			
			// The tag is replaced on every bind, even with an empty key, so a recycled row never
			// carries the previous row's key.
			viewHolder.avatarView.setTag(userIcon);
			//显示头像
			if (!TextUtils.isEmpty(userIcon)) {
				HXCommonUtils.showUserAvatar(context,viewHolder.avatarView,userIcon);
			}
		}else {
			
			// The user's own avatar is stored under the plain key "avatar", separate from the
			// per-conversation peer keys.
			String userIcon2 = LocalUserInfo.getInstance(context).getUserInfo("avatar");
			viewHolder.avatarView.setTag(userIcon2);
			//显示头像
			if (!TextUtils.isEmpty(userIcon2)) {
				HXCommonUtils.showUserAvatar(context,viewHolder.avatarView,userIcon2);
			}
		}
		return myView;
	}
	
	
	// Sets the smiley-converted text, then, for sent messages only, maps the send status to the
	// visibility of the progress spinner and the failure icon. Any other status, such as CREATE
	// after a resend, starts a send from here.
	private void bindTextMessage(EMMessage message, ViewHolder holder, int position){
		
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
    	Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
    	holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
    	
		if(message.direct != EMMessage.Direct.SEND){

			return;
		}
		switch (message.status) {
        case SUCCESS:
        	holder.sendingProgress.setVisibility(View.GONE);
        	holder.statusView.setVisibility(View.GONE);
            break;
        case FAIL:
        	holder.sendingProgress.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            break;
        case INPROGRESS:
        	holder.sendingProgress.setVisibility(View.VISIBLE);
        	holder.statusView.setVisibility(View.GONE);
            break;
        default:
        	sendMsgInBackground(message, holder);
        }
	}
	
	
	/**
     * 发送消息
     * @param message 
     * @param holder
     */
    public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
        // The spinner shows at once. Once the SDK reports back, the refresh rebinds the row, and
        // its new status sets the final visibility.
        holder.statusView.setVisibility(View.GONE);
        holder.sendingProgress.setVisibility(View.VISIBLE);
        System.currentTimeMillis();
        
        // 调用sdk发送异步发送方法
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				refreshAfterSend(message, holder);
			}

			@Override
			public void onError(int code, String error) {
				refreshAfterSend(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
    }
    
    /**
     * 
     * @param message 
     * @param holder
     */
    private void refreshAfterSend(final EMMessage message, final ViewHolder holder){
    	// runOnUiThread moves the update to the main thread, where views may be touched and
    	// notifyDataSetChanged must run.
    	activity.runOnUiThread(new Runnable() {
            public void run() {
                // 发送完成后update ui
            	if(message.getType() == EMMessage.Type.VIDEO) {
            		holder.contentView.setVisibility(View.GONE);
            	}
                if (message.status == EMMessage.Status.FAIL) {
                    Toast.makeText(activity, activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
                }
                notifyDataSetChanged();
            }
        });
    }

	// Cached child views of a row, stored as the row's tag. ackView and deliveredView are filled
	// while binding sent messages and the rest when the row is created; any of them may be null if
	// the layout lacks the view.
	public static class ViewHolder {
		
		ImageView statusView;
        ProgressBar sendingProgress;
        TextView contentView;
        RoundImageView avatarView;
        TextView userIdView;
        TextView ackView;
        TextView deliveredView;
	}

	/**
	 * 显示重发确认对话框
	 * @param position
	 * @param viewGroup
	 */
	private void showResendDialog(final int position, final ViewGroup viewGroup) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = inflater.inflate(R.layout.dlg_clear_cache_alert, null);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_dlg_note_title);
		tvTitle.setText(R.string.resend);
		TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_dlg_note_content);
		tvContent.setText(R.string.confirm_resend);
		TextView positive = (TextView) dialogView.findViewById(R.id.tv_dlg_clear_cache_ok);
		TextView negative = (TextView) dialogView.findViewById(R.id.tv_dlg_clear_cache_cancel);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.show();
		
		// Both buttons share one listener. Every click dismisses the dialog, and only the OK
		// button's id goes on to resend.
		View.OnClickListener dialogClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				int id = view.getId();
				if(id == R.id.tv_dlg_clear_cache_ok) {
					resend(position, viewGroup);
					dialog.dismiss();
					return;
				}
			}
		};
		positive.setOnClickListener(dialogClickListener);
		negative.setOnClickListener(dialogClickListener);
	}

	/**
	 * 重发消息
	 * @param position
	 * @param viewGroup
	 */
	private void resend(int position, ViewGroup viewGroup) {
		if(conversation == null){
			return;
		}else{
			EMMessage msg = conversation.getMessage(position);
			// Resetting the status to CREATE makes the refresh rebind this row, and
			// bindTextMessage's default branch then sends the message again. The cast requires the
			// parent to be a ListView, and setSelection scrolls to the row.
			msg.status = EMMessage.Status.CREATE;
			this.refresh();
			((ListView) viewGroup).setSelection(position);
		}
	}
	
}
