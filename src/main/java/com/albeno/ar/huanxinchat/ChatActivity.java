/*
 * Runs a one-to-one text chat screen: onCreate reads the local profile and launch extras, binds
 * views and listeners, then resolves the peer, caches the peer's profile, opens the conversation
 * and registers broadcast receivers, in that order, because each later step reads fields or views
 * set by an earlier one. Sending builds a text message that carries the local profile and optional
 * theme attributes, adds it to the conversation and refreshes the adapter. Receivers for new
 * messages, read acks and delivery acks update the list while the screen exists. A scroll listener
 * pages older history in from the database when the list reaches the top.
 */
package com.albeno.ar.huanxinchat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.huanxinchat.adapter.MessageAdapter;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.yixun.R;
import com.yixun.chat.db.User;
import com.yixun.chat.db.UserDao;
import com.yixun.chat.utils.LocalUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面
 * <p>
 * 描述：环信聊天界面
 */
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "ChatActivity";

    /**
     * 单聊
     **/
    public static final int CHATTYPE_SINGLE = 1;

    /**
     * Extra key for a serializable CommentInfo; when it is present, initChat takes the peer's id,
     * name, sex and logo from it instead of the separate user_* extras.
     */
    public static final String COMMENT_INFO = "comment_info";

    // 新消息广播
    private NewMessageReceiver newMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.act_chat);
        // 初始化沉浸式状态
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));

        initUserInfo();
        initViews();
        initChat();
    }

    /**
     * Set in initChat and cleared in onDestroy, so it is non-null only while this screen exists;
     * HXInitHelper's receivers read it through getToChatUsername to skip messages that belong to
     * the open chat.
     */
    public static ChatActivity activityInstance = null;
    /**
     * Checked by the scroll listener together with hasMoreHistory before loading a page, and reset
     * to false when a page finishes.
     */
    private boolean loadingMore;
    // 是否还有更多历史消息
    private boolean hasMoreHistory = true;
    // 加载更多进度条
    private ProgressBar loadMoreProgress;

    // 退出按钮
    private ImageButton backButton;
    // title页头像
    private RoundImageView headIcon;
    // title页title
    private TextView titleName;
    // title页提示
    private TextView titleNote;
    // 内容列表
    private ListView messageList;
    // 输入框
    private EditText inputEdit;
    // 发送按钮
    private TextView sendButton;

    //我的信息
    String myNick = "";
    /**
     * The local profile fields start empty and are filled by initUserInfo; sendMessage copies them
     * into every outgoing message as attributes.
     */
    String myAvatar = "";
    String myHxId = "";
    String mySex = "";

    private InputMethodManager inputMethodManager;
    /**
     * Captured once in initViews; the back-key listener on the input box reads its softInputMode.
     */
    private WindowManager.LayoutParams windowParams;

    private InputMethodManager hideInputMethodManager;

    /**
     * 群聊
     **/
    public static final int CHATTYPE_GROUP = 2;

    /**
     * Read from the "chatType" extra, defaulting to CHATTYPE_SINGLE; only the single branch of
     * initChat resolves a peer and opens a conversation, and the value also picks the single or
     * group paging call.
     */
    private int chatType;
    // 当前对话
    private EMConversation conversation;

    // 聊天内容适配器(多状态)
    private MessageAdapter messageAdapter;

    /**
     * The peer id stays "" unless the single-chat branch runs; getStringExtra returns null when
     * the extra is missing, so it can also be null.
     */
    private String toUsername = "";
    private String toNick = "";
    private String toSex = "";
    private String toAvatar = "";

    /**
     * Theme name and id come from the launch extras or, failing that, from the last message in the
     * conversation; sendMessage attaches whichever is non-empty.
     */
    private String themeName;
    private String resourceId;

    // 评论资源
    private CommentInfo commentInfo;

    /**
     * 初始化我的信息和传入参数
     */
    private void initUserInfo() {
        // The local profile is read from LocalUserInfo under the keys hxid, nick, avatar and sex.
        myHxId = LocalUserInfo.getInstance(this).getUserInfo("hxid");
        myNick = LocalUserInfo.getInstance(this).getUserInfo("nick");
        myAvatar = LocalUserInfo.getInstance(this).getUserInfo("avatar");
        mySex = LocalUserInfo.getInstance(this).getUserInfo("sex");
        commentInfo = (CommentInfo) getIntent().getSerializableExtra(COMMENT_INFO);
        resourceId = getIntent().getStringExtra("resource_id");
        themeName = getIntent().getStringExtra("theme_name");
        // Normalised to "" because initChat calls themeName.length() when highlighting the title,
        // which would throw on null.
        if (themeName == null) {
            themeName = "";
        }
    }

    /**
     * 初始化控件
     */
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        // Used by onTouch to show or hide the keyboard for the input box.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        windowParams = getWindow().getAttributes();
        backButton = (ImageButton) findViewById(R.id.ib_common_title_back);
        headIcon = (RoundImageView) findViewById(R.id.iv_common_title_head_icon);
        titleName = (TextView) findViewById(R.id.tv_common_title_name);
        titleNote = (TextView) findViewById(R.id.tv_common_title_note);
        messageList = (ListView) findViewById(R.id.chat_msg_listView);
        inputEdit = (EditText) findViewById(R.id.chat_input);
        sendButton = (TextView) findViewById(R.id.chat_send);
        loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);
        // Listeners are attached only after all views are bound, since they reference sendButton,
        // inputEdit and messageList.
        setListeners();
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        // initChat later sets a different touch listener on messageList; a view holds one
        // OnTouchListener, so the later one is the one that runs.
        messageList.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.setOnTouchListener(this);
        // 软键盘显示时拦截返回键
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key only while the window's soft-input mode equals
                // SOFT_INPUT_STATE_VISIBLE; returning false in all other cases lets the key reach
                // the activity as usual.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && windowParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            }
        });
        // 有输入内容时才可发送
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enables sending only for non-empty text; after sendMessage clears the box, this
                // runs with length 0 and disables the button again.
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                // The raw text is passed on, so whitespace-only input counts as non-empty.
                sendMessage(inputEdit.getText().toString());
                break;
            case R.id.ib_common_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化对话
     */
    private void initChat() {
        // Assigned before any early return, so activityInstance is set even when login fails later
        // in this method.
        activityInstance = this;
        hideInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The screen opens with the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        if (chatType == CHATTYPE_SINGLE) { // 单聊(好友关系)
            // CommentInfo wins over the separate extras; its sex value is turned into a String so
            // both sources give toSex the same type.
            if (null != commentInfo) {
                toUsername = commentInfo.userId;
                toNick = commentInfo.name;
                toSex = String.valueOf(commentInfo.sex);
                toAvatar = commentInfo.logo;
            } else {
                // 获取好友信息
                toUsername = getIntent().getStringExtra("user_id");
                toNick = getIntent().getStringExtra("user_nick");
                toSex = getIntent().getStringExtra("user_sex");
                toAvatar = getIntent().getStringExtra("user_avatar");
            }

            titleName.setText(toNick);
            TextViewUtil.setSexDrawable(this, toSex, titleName);
            // The avatar URL is stored on the view's tag and the view is handed to the downloader
            // task; both callbacks are empty, so success or failure has no further effect here.
            if (toAvatar != null) {
                headIcon.setTag(toAvatar);
                ImageUtil imageUtil = new ImageUtil();
                imageUtil.new ImageDownloader(mContext, new ImageUtil.ImageLoaderCallBack() {
                    @Override
                    public void onLoadSuccess() {

                    }

                    @Override
                    public void onLoadFailed() {

                    }
                }).execute(headIcon);
            }

            if (toUsername != null) {
                // The peer's profile is cached under keys prefixed with the peer id, e.g. id "u1"
                // gives "u1user_nick", the same scheme NewMessageReceiver uses for senders.
                LocalUserInfo.getInstance(this).setUserInfo(toUsername + "user_id", toUsername);
                LocalUserInfo.getInstance(this).setUserInfo(toUsername + "user_avatar", toAvatar);
                LocalUserInfo.getInstance(this).setUserInfo(toUsername + "user_nick", toNick);
                LocalUserInfo.getInstance(this).setUserInfo(toUsername + "user_sex", toSex);

                // 添加user到自己的好友列表缓存
                contactIds.clear();

                for (Map.Entry<String, User> map : IdseeARApplication.getARInstance().getContactList().entrySet()) {
                    contactIds.add(map.getKey());
                }
                // The peer is saved as a contact only when its id is not already a key in the
                // contact map.
                if (!contactIds.contains(toUsername)) {
                    saveContact();
                }
                // When the chat SDK is not logged in, the user sees a toast, both login flags are
                // cleared in shared preferences and the method returns; conversation, adapter,
                // scroll listener and receivers are then never set up, and sendMessage only clears
                // the input.
                if (!HuanshiHXSDKHelper.getInstance().isLogined()) {
                    Toast.makeText(this, R.string.chat_connect_failed_note, Toast.LENGTH_SHORT).show();
                    IdseeARApplication.getARInstance().getSp().edit().putBoolean("user_login_is_login", false)
                            .putBoolean("user_login_is_login_hx", false).apply();
                    return;
                }

                // 获取当前会话
                conversation = EMChatManager.getInstance().getConversation(toUsername);

                // 把此会话的未读数置为0
                conversation.resetUnreadMsgCount();

                // The last message's theme attributes fill themeName and resourceId only where the
                // launch extras left them empty; a missing attribute raises EaseMobException,
                // which is logged, and any value not yet assigned keeps its old content.
                try {
                    if (conversation.getLastMessage() != null && !TextUtils.isEmpty(conversation.getLastMessage().getStringAttribute("theme_name"))) {
                        if (TextUtils.isEmpty(themeName)) {
                            themeName = conversation.getLastMessage().getStringAttribute("theme_name");
                        }
                        if (TextUtils.isEmpty(resourceId)) {
                            resourceId = conversation.getLastMessage().getStringAttribute("theme_id");
                        }
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }

                // 更新主题信息
                TextViewUtil.setPartTextColor(titleNote, getString(R.string.chat_page_title_note_default, themeName),
                        getString(R.string.chat_page_title_note_default).indexOf("%"),
                        getString(R.string.chat_page_title_note_default).indexOf("%") + themeName.length(),
                        getResources().getColor(R.color.color_text_saffron_yellow));
            }
        }

        // Built for every chat type, and even when toUsername is "" or null.
        messageAdapter = new MessageAdapter(this, toUsername, chatType);

        // 聊天主界面展示内容
        messageList.setAdapter(messageAdapter);
        // 滚动到顶部时加载更多
        messageList.setOnScrollListener(new LoadMoreScrollListener());
        // 光标自动滚动到最后
        int count = messageList.getCount();
        // Jumps to the last row so the newest message is visible; an empty list is skipped because
        // setSelection(-1) would be meaningless.
        if (count > 0) {
            messageList.setSelection(count - 1);
        }

        // Returning false after hiding the keyboard leaves the list free to handle the touch, so
        // scrolling still works.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // Receivers are registered last because their onReceive methods call messageAdapter, which
        // must exist by then.
        registerReceivers();
    }

    /**
     * 消息已读回执广播接收器
     */
    private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting stops lower-priority receivers of the ordered broadcast, such as
            // HXInitHelper's ackReceiver at priority 3, from handling the same ack.
            abortBroadcast();
            String msgId = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation ackConversation = EMChatManager.getInstance().getConversation(from);
            if (ackConversation != null) {
                EMMessage message = ackConversation.getMessage(msgId);
                if (message != null) {
                    message.isAcked = true;
                }
            }
            // The list is redrawn even when the conversation or message lookup failed, which costs
            // only a refresh.
            messageAdapter.notifyDataSetChanged();
        }
    };
    /**
     * 消息送达回执广播接收器
     */
    private BroadcastReceiver deliveryAckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same pattern as ackReceiver, but it sets the delivered flag instead of the read
            // flag.
            abortBroadcast();
            String msgId = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation ackConversation = EMChatManager.getInstance().getConversation(from);
            if (ackConversation != null) {
                EMMessage message = ackConversation.getMessage(msgId);
                if (message != null) {
                    message.isDelivered = true;
                }
            }
            messageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 注册消息接收广播
     */
    private void registerReceivers() {
        newMessageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 5 is above the 3 used in HXInitHelper, so while this screen is registered its
        // receivers run first and their abortBroadcast calls stop the helper's receivers.
        intentFilter.setPriority(5);
        registerReceiver(newMessageReceiver, intentFilter);

        // 注册一个ack回执消息的BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(5);
        registerReceiver(ackReceiver, ackMessageIntentFilter);

        // 注册一个送达回执消息的BroadcastReceiver
        IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getDeliveryAckMessageBroadcastAction());
        cmdMessageIntentFilter.setPriority(5);
        registerReceiver(deliveryAckReceiver, cmdMessageIntentFilter);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // The keyboard is hidden only when the window mode is not SOFT_INPUT_STATE_HIDDEN and some
        // view holds focus; hideSoftInputFromWindow needs that view's window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() == null)
                return;
            hideInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 发送消息
     *
     * @param content 消息内容
     */
    private void sendMessage(String content) {
        // The keyboard is hidden before any other check, so it closes even when nothing is sent.
        hideKeyboard();

        // conversation is null when initChat returned early on a failed login or when the chat is
        // not single; the input is cleared and nothing is sent.
        if (conversation == null) {
            inputEdit.setText("");
            return;
        }

        // Empty text sends nothing and leaves the input box as it is.
        if (content.length() > 0) {
            if (TextUtils.isEmpty(toUsername)) {
                return;
            }
            // The message is assembled in order: text body, receiver id, local profile attributes,
            // then optional theme attributes, before it is added to the conversation.
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody txtBody = new TextMessageBody(content);

            // 设置消息body
            message.addBody(txtBody);
            // 设置要发给谁,用户username或者群聊groupid
            message.setReceipt(toUsername);

            // 设置偏好属性
            message.setAttribute("user_avatar", myAvatar);
            // Receivers read user_nick, user_avatar and user_sex to cache the sender's profile and
            // build notifications.
            message.setAttribute("user_nick", myNick);
            message.setAttribute("user_id", myHxId);
            message.setAttribute("user_sex", mySex);

            // Theme attributes are added only when non-empty; initChat reads them back from the
            // last message the next time this chat opens without extras.
            if (!TextUtils.isEmpty(themeName)) {
                message.setAttribute("theme_name", themeName);
            }
            if (!TextUtils.isEmpty(resourceId)) {
                message.setAttribute("theme_id", resourceId);
            }

            // 把messgage加到conversation中
            conversation.addMessage(message);
            // 通知listview,刷新列表和下标
            messageAdapter.refresh();
            // 滚动到最后一条信息
            messageList.setSelection(messageList.getCount() - 1);
            // 清空输入框
            inputEdit.setText("");
            // Tells the launching activity that at least one message was sent from this screen.
            setResult(RESULT_OK);
        }
    }

    // 加载更多监听
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        /**
         * A page loads only when scrolling has stopped, the first row is visible, no load is in
         * progress and more history is expected.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滚动到顶部自动向上加载信息
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreHistory) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                List<EMMessage> messages;
                // Older messages are requested before the adapter's first message id, pageSize at
                // a time; any exception hides the progress bar and returns with the flags
                // unchanged, so a later idle scroll retries.
                try {
                    // 获取更多messges，调用此方法的时候从db获取的messages
                    // sdk会自动存入到此conversation中
                    if (chatType == CHATTYPE_SINGLE)
                        messages = conversation.loadMoreMsgFromDB(messageAdapter.getItem(0).getMsgId(), pageSize);
                    else
                        messages = conversation.loadMoreGroupMsgFromDB(messageAdapter.getItem(0).getMsgId(), pageSize);
                } catch (Exception e1) {
                    loadMoreProgress.setVisibility(View.GONE);
                    return;
                }

                // 延时后显示
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }

                // With pageSize 20, a full page of 20 keeps paging enabled, 7 messages load and
                // then disable it, and 0 disables it straight away; setSelection(size - 1) keeps
                // the view on the newest of the loaded rows, just above the old first message.
                if (messages.size() != 0) {
                    // 刷新ui
                    messageAdapter.notifyDataSetChanged();
                    messageList.setSelection(messages.size() - 1);
                    if (messages.size() != pageSize) {
                        hasMoreHistory = false;
                    }
                } else {
                    hasMoreHistory = false;
                }

                loadMoreProgress.setVisibility(View.GONE);
                loadingMore = false;

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int location[] = new int[2];
            view.getLocationOnScreen(location);

        }

    }

    /**
     * 加载更多(分页大小)
     */
    private final int pageSize = 20;

    /**
     * Returns "" for chats other than single; HXInitHelper compares this value with a message's
     * sender or group id.
     */
    public String getToChatUsername() {
        return toUsername;
    }

    // 键盘获取键盘焦点
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Because initChat replaces messageList's listener, only the input box still reaches this
        // method; returning false lets the EditText handle the touch normally, e.g. placing the
        // cursor.
        switch (v.getId()) {
            case R.id.chat_input:
                inputMethodManager.showSoftInput(inputEdit, 0);
                break;
            case R.id.chat_msg_listView:
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so HXInitHelper's receivers stop treating messages from this peer as
        // belonging to an open chat.
        activityInstance = null;

        // Any exception from unregistering is swallowed, and the calls after the failing one are
        // skipped.
        try {
            unregisterReceiver(newMessageReceiver);
            newMessageReceiver = null;
            unregisterReceiver(ackReceiver);
            ackReceiver = null;
            unregisterReceiver(deliveryAckReceiver);
            deliveryAckReceiver = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * 保存对方的信息
     */
    private void saveContact() {
        // Builds a one-entry map holding only the peer, hands it to the application's
        // setContactList and persists the same user through UserDao.
        Map<String, User> list = new HashMap<String, User>();
        try {

            // 添加user进入
            User user = new User();

            user.setUsername(toUsername);
            user.setNick(toNick);
            user.setSex(toSex);
            user.setAvatar(toAvatar);
            list.put(toUsername, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 保存到内存
        IdseeARApplication.getInstance().setContactList(list);
        // 保存到db
        UserDao dao = new UserDao(this);
        // saveContactList takes a List, so the map's values are copied into one.
        List<User> users = new ArrayList<User>(list.values());
        dao.saveContactList(users);
    }

    // 好友id集合
    private List<String> contactIds = new ArrayList<String>();

    /**
     * 新消息广播接收者
     */
    private class NewMessageReceiver extends BroadcastReceiver {
        /**
         * Registered at priority 5, so the abort stops HXInitHelper.MessageBroadcastReceiver at
         * priority 3 from posting its own notification for the same message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 中止广播，避免优先级更低的接收者再处理
            abortBroadcast();
            // 发送者和消息id
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            // An unknown message id ends handling after the broadcast has already been aborted.
            if (message == null) {
                return;
            }

            // Every sender's profile is cached under keys prefixed with the sender id, whether or
            // not the message is for the open chat.
            try {
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_avatar", message.getStringAttribute("user_avatar"));
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_nick", message.getStringAttribute("user_nick"));
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_sex", message.getStringAttribute("user_sex"));
            } catch (EaseMobException e) {
                e.printStackTrace();
            }

            // Messages from anyone other than the open peer get a notification from the base class
            // instead of a list refresh.
            if (!from.equals(toUsername)) {
                // 消息不是发给当前会话，提示后return
                notifyNewMessage(message);
                return;
            }
            // A message from the open peer refreshes the list and scrolls to the newest row.
            messageAdapter.refresh();
            messageList.setSelection(messageList.getCount() - 1);
        }
    }

}
