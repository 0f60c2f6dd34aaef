// Stand-in for the EaseMob chat SDK 2.x: a conversation with one peer. "stored" plays the SDK's local
// database; "messages" is the part loaded into memory, which history paging extends from the store.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat}

    /** Messages loaded into memory when the owner logs in. */
    static final int LOAD_COUNT = 20;

    private final String username;
    private final List<EMMessage> messages;
    final List<EMMessage> stored = new ArrayList<EMMessage>();
    private int unreadMsgCount;
    private boolean group;

    public EMConversation(String username, List<EMMessage> messages, EMConversationType type, Long unreadCount) {
        this.username = username;
        this.messages = messages;
        stored.addAll(messages);
        unreadMsgCount = unreadCount == null ? 0 : unreadCount.intValue();
        group = type == EMConversationType.GroupChat;
    }

    public String getUserName() {
        return username;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public synchronized void addMessage(EMMessage message) {
        stored.add(message);
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE && message.unread) unreadMsgCount++;
    }

    public synchronized EMMessage getMessage(int position) {
        return messages.get(position);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage m : stored) if (m.msgId.equals(msgId)) return m;
        return null;
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized List<EMMessage> getAllMessages() {
        return messages;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadMsgCount = 0;
        for (EMMessage m : stored) m.unread = false;
    }

    /** Loads up to pageSize stored messages older than startMsgId in front of the loaded ones. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = stored.indexOf(getMessage(startMsgId));
        List<EMMessage> page = new ArrayList<EMMessage>(stored.subList(Math.max(0, end - pageSize), Math.max(0, end)));
        messages.addAll(0, page);
        return page;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    /** At login only the latest messages are in memory. */
    synchronized void load() {
        messages.clear();
        messages.addAll(stored.subList(Math.max(0, stored.size() - LOAD_COUNT), stored.size()));
    }
}
