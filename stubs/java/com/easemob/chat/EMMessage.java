// Stand-in for the EaseMob chat SDK 2.x: a chat message (text only is sent by the app).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    /**
     * Only three message types exist here; the EaseMob SDK's enum also has IMAGE, VOICE, FILE and
     * CMD.
     */
    public enum Type {TXT, LOCATION, VIDEO}

    public enum ChatType {Chat, GroupChat}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

    public boolean isAcked;
    public boolean isDelivered;
    public Direct direct;
    public Status status = Status.CREATE;

    Type type;
    ChatType chatType = ChatType.Chat;
    String msgId;
    String from;
    String to;
    long msgTime;
    boolean unread;
    MessageBody body;
    final Map<String, String> attributes = new HashMap<String, String>();

    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage();
        m.type = type;
        m.direct = Direct.SEND;
        m.msgId = String.valueOf(ids.incrementAndGet());
        m.from = EMChatManager.getInstance().getCurrentUser();
        m.msgTime = System.currentTimeMillis();
        return m;
    }

    /** The receiver's copy of a sent message: same id, body and attributes. */
    EMMessage receivedCopy() {
        EMMessage m = new EMMessage();
        m.type = type;
        m.chatType = chatType;
        m.direct = Direct.RECEIVE;
        m.status = Status.SUCCESS;
        m.msgId = msgId;
        m.from = from;
        m.to = to;
        m.msgTime = msgTime;
        m.unread = true;
        m.body = body;
        m.attributes.putAll(attributes);
        return m;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void setAttribute(String key, String value) {
        if (value == null) attributes.remove(key);
        else attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) throw new EaseMobException("attribute " + key + " not found");
        return value;
    }

    /**
     * Attributes are kept only as strings, so the value is parsed: a stored "TRUE" gives true,
     * while "yes" or "1" gives false, not the default.
     */
    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public boolean isUnread() {
        return unread;
    }
}
