package com.albeno.ar.huanxinchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.yixun.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.yixun.chat.utils.HXCommonUtils;
import com.yixun.chat.utils.LocalUserInfo;
import com.yixun.chat.utils.SmileUtils;

import java.util.Date;
import java.util.List;

/**
 * 会话列表的adapter：对方头像、昵称、最后一条消息、时间与未读数，点击进入聊天
 */
public class ConversationAdapter extends ArrayAdapter<EMConversation> {

    public ConversationAdapter(Context context, List<EMConversation> conversations) {
        super(context, 0, conversations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
        }
        final EMConversation conversation = getItem(position);
        final String userId = conversation.getUserName();
        final LocalUserInfo info = LocalUserInfo.getInstance(getContext());
        String avatar = info.getUserInfo(userId + "user_avatar");
        RoundImageView avatarView = (RoundImageView) convertView.findViewById(R.id.iv_conversation_avatar);
        avatarView.setTag(avatar);
        if (!TextUtils.isEmpty(avatar)) {
            HXCommonUtils.showUserAvatar(getContext(), avatarView, avatar);
        }
        ((TextView) convertView.findViewById(R.id.tv_conversation_name)).setText(info.getUserInfo(userId + "user_nick"));
        EMMessage last = conversation.getLastMessage();
        ((TextView) convertView.findViewById(R.id.tv_conversation_message))
                .setText(SmileUtils.getSmiledText(getContext(), HXCommonUtils.getMessageDigest(last, getContext())));
        ((TextView) convertView.findViewById(R.id.tv_conversation_time))
                .setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
        TextView unreadView = (TextView) convertView.findViewById(R.id.tv_conversation_unread);
        unreadView.setText(String.valueOf(conversation.getUnreadMsgCount()));
        unreadView.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_nick", info.getUserInfo(userId + "user_nick"));
                intent.putExtra("user_sex", info.getUserInfo(userId + "user_sex"));
                intent.putExtra("user_avatar", info.getUserInfo(userId + "user_avatar"));
                intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
