/*
 * Shows the signed-in user's chat conversation list and lets the user edit their own profile and
 * log out. Conversations come from the chat SDK's local store, minus empty ones, newest first. The
 * list is rebuilt on resume, on contact-table changes and when a new-message broadcast is not
 * meant for an open chat screen. Profile edits (avatar from camera or album through a crop step,
 * nickname, one-time sex choice) upload on a pool thread. Results, loading-dialog show/hide and
 * post-logout navigation all reach the UI as `what` codes on `messageHandler`, which runs on the
 * main thread.
 */
package com.albeno.ar.huanxinchat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.huanxinchat.adapter.ConversationAdapter;
import com.albeno.ar.util.CookieUtil;
import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.vo.UserInfo;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.ISARNewDialog;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;
import com.yixun.chat.HXConstant;
import com.yixun.chat.db.UserDao;
import com.yixun.chat.utils.LocalUserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageListActivity extends ChatBaseActivity implements OnClickListener{

    public static final String TAG = "ChatMessageListActivity";
    
    /**
     * Avatar-upload outcome codes for messageHandler; the failure code is the negative of the
     * success code.
     */
    protected static final int MODIFY_HEAD_ICON_SUCCESS = 100;
    protected static final int MODIFY_HEAD_ICON_FAILED = -100;
    
    /**
     * Nickname/sex-upload outcome codes, paired the same way as the avatar codes.
     */
    protected static final int MODIFY_NICHNAME_SEX_SUCCESS = 200;
    protected static final int MODIFY_NICHNAME_SEX_FAILED = -200;

    /**
     * Replaced with a new adapter over `conversations` each time the list is refreshed, not
     * updated in place.
     */
    private ConversationAdapter adapter;
    private ContentResolver contentResolver;
    /**
     * Registered in onResume and unregistered in onPause, so contact-table changes only refresh
     * the list while the screen is in the foreground.
     */
    private ContentObserver rosterObserver = new RosterObserver();
    /**
     * Created during construction on the main thread, so RosterObserver callbacks, and the refresh
     * they trigger, run on the main thread.
     */
    private Handler observerHandler = new Handler();
    /**
     * Shared list backing the adapter; every loader clears and refills it rather than replacing
     * the reference.
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();

    private ImageButton backButton;
    private RoundImageView headIcon;
    private TextView nameView;
    private TextView logoutView;
    private ListView listView;

    /**
     * Profile values read from LocalUserInfo in loadUserInfo. `sex` holds "1" or "0" from the
     * dialog's male/female buttons, and "-1" is treated as not chosen yet.
     */
    String hxId;
    String nickName;
    String sex;
    String avatarUrl;
    private View defaultNoteView;
    
    
    //Upload
    private String photoFileName;
    /**
     * Server URL returned for the uploaded avatar file, then sent on in the profile update.
     */
    private String uploadedImageUrl;

    /**
     * Last profile response from the server; written on the pool thread and read by the success
     * cases of messageHandler.
     */
    private UserInfo userInfo;
    
    /**
     * Built by createLoadingDialog, which also sets loadingImageView and loadingAnim; it must
     * exist before codes 5 or -5 are handled.
     */
    private Dialog loadingDialog;
    private Animation loadingAnim;
    private EyegicLoadImageView loadingImageView;
    
    private NewMessageReceiver newMessageReceiver;
    
    /**
     * Nickname typed in the dialog, kept for the upload call.
     */
    private String newNickname = "";
    
    /**
     * Runs on the main thread and is the only place background upload results reach the views.
     * Codes: 6 replaces the list from a JSON string, 4 finishes logout, 5/-5 show/hide the loading
     * dialog, and the MODIFY_* codes apply upload results.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                // msg.obj must be a JSON array string; the adapter is only rebuilt when the parsed
                // list is not empty.
                case 6:
                    conversations.clear();
                    conversations.addAll(parseConversations(msg));
                    if(conversations.size()<=0){
                        defaultNoteView.setVisibility(View.VISIBLE);
                    }else{
                        defaultNoteView.setVisibility(View.GONE);
                        adapter = new ConversationAdapter(ChatMessageListActivity.this, conversations);
                        listView.setAdapter(adapter);
                    }
                    break;
                // Sent 500 ms after onLogoutDone. It shows the success toast, closes this screen
                // and opens the home screen.
                case 4:
                    SystemUtils.showStatusToast(ChatMessageListActivity.this,
                            R.drawable.icon_success, R.string.msg_logout_success);
                    ChatMessageListActivity.this.finish();
                    startActivity(new Intent(ChatMessageListActivity.this,HomeActivity.class));
                    break;
                case 5:
                    // The isShowing checks keep repeated show or hide requests from stacking or
                    // dismissing twice.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                        loadingImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case -5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingImageView.setVisibility(View.GONE);
                    }
                    break;
                // The view is tagged with the new logo URL before the downloader runs on it; the
                // loading dialog is hidden from the load callbacks, so it stays up until the image
                // has loaded or failed.
                case MODIFY_HEAD_ICON_SUCCESS:
                    if(userInfo.logo!=null){
                        headIcon.setTag(userInfo.logo);
                        new ImageUtil().new ImageDownloader(mContext, new ImageUtil.ImageLoaderCallBack() {
                            
                            @Override
                            public void onLoadSuccess() {
                               hideLoginLoadingDialog();
                            }
                            
                            @Override
                            public void onLoadFailed() {
                                SystemUtils.showStatusToast(ChatMessageListActivity.this, R.drawable.icon_failed, R.string.chat_msg_list_modify_headicon_note_failed);
                                hideLoginLoadingDialog();
                            }
                            }).execute(headIcon);
                    }
                    // The new logo is stored both in LocalUserInfo and in the shared preferences
                    // used for the login header.
                    LocalUserInfo.getInstance(ChatMessageListActivity.this).setUserInfo("avatar", userInfo.logo);
                    mSp.edit().putString("user_login_logo", userInfo.logo).apply();
                    break;
                case MODIFY_HEAD_ICON_FAILED:
                    SystemUtils.showStatusToast(ChatMessageListActivity.this, R.drawable.icon_failed, R.string.chat_msg_list_modify_headicon_note_failed);
                    hideLoginLoadingDialog();
                    break;
                // Each field is applied only if the server returned or the user chose it: an empty
                // name is skipped, and sex "-1" (unchosen) is neither shown nor stored.
                case MODIFY_NICHNAME_SEX_SUCCESS:
                    if(!TextUtils.isEmpty(userInfo.name)){
                        nameView.setText(userInfo.name);
                        LocalUserInfo.getInstance(ChatMessageListActivity.this).setUserInfo("nick", userInfo.name);
                        mSp.edit().putString("user_login_name", userInfo.name).apply();
                        EMChatManager.getInstance().updateCurrentUserNick(userInfo.name);
                    }
                    if(!TextUtils.isEmpty(sex) && !sex.equals("-1")){
                        TextViewUtil.setSexDrawable(ChatMessageListActivity.this,sex,nameView);
                        LocalUserInfo.getInstance(ChatMessageListActivity.this).setUserInfo("sex", sex);
                        // parseInt only sees "1" or "0" here when the value came from the dialog;
                        // any other non-numeric stored value would throw.
                        mSp.edit().putInt("user_login_sex", Integer.parseInt(sex)).apply();
                    }
                    hideLoginLoadingDialog();
                    break;
                case MODIFY_NICHNAME_SEX_FAILED:
                    SystemUtils.showStatusToast(ChatMessageListActivity.this, R.drawable.icon_failed, R.string.chat_msg_list_modify_nickname_failed);
                    hideLoginLoadingDialog();
            }
        }


    };
    
    
    /**
     * Builds placeholder conversations with no messages from a JSON array such as
     * [{"userName":"u1","msgCount":3,"isGroup":false}]. An entry whose fields do not cast (for
     * example msgCount missing or not an Integer) is logged and skipped rather than aborting the
     * whole list.
     */
    private List<EMConversation> parseConversations(Message msg) {
        List<EMConversation> list = new ArrayList<EMConversation>();
        
        JSONArray array = JSONArray.parseArray((String)msg.obj);
        
        List<JSONObject> hxIds = new ArrayList<JSONObject>();
        
        for(int i=0;i<array.size();i++){
            JSONObject object = array.getJSONObject(i);
            try{
                EMConversation conversation = new EMConversation((String)object.get("userName"), new ArrayList<EMMessage>(), EMConversation.EMConversationType.Chat, 
                        Long.valueOf((Integer)object.get("msgCount")));
                conversation.setGroup((Boolean)object.get("isGroup"));
                list.add(conversation);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Sorted the same way as loadConversations, so both sources show newest first.
        sortConversations(list);
        return list;
      
    }

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_msg_list);
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));
        // Must run before initViews, because bindHeader reads the profile fields and initViews
        // chooses between the empty note and the list from `conversations`.
        loadUserInfo();
        initViews();
    }

    private void loadUserInfo() {
        hxId = LocalUserInfo.getInstance(this).getUserInfo("hxid");
        nickName = LocalUserInfo.getInstance(this).getUserInfo("nick");
        sex = LocalUserInfo.getInstance(this).getUserInfo("sex");
        avatarUrl = LocalUserInfo.getInstance(this).getUserInfo("avatar");
        // Fills the shared list before the adapter is created, so the first layout already has the
        // data.
        conversations.addAll(loadConversations());
    }
    
    /**
     * Finds the header and list views, builds the loading dialog, binds the header and listeners,
     * shows either the list or the empty note, and finally registers the chat broadcast receivers.
     */
    private void initViews() {
        adapter = new ConversationAdapter(this,conversations);
       
        contentResolver = getContentResolver();
        backButton = (ImageButton) findViewById(R.id.ib_common_title_back);
        headIcon = (RoundImageView) findViewById(R.id.iv_common_title_head_icon);
        logoutView = (TextView)findViewById(R.id.tv_common_title_logout);
        logoutView.setVisibility(View.VISIBLE);
        nameView = (TextView) findViewById(R.id.tv_common_title_name);
        findViewById(R.id.tv_common_title_note).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.chat_msg_listView);
        defaultNoteView = findViewById(R.id.chat_msg_default_note);
        
        // Must run before any upload can post code 5, since the handler dereferences
        // loadingDialog.
        loadingDialog = createLoadingDialog(this);
        
        bindHeader();
        bindListeners();
        
        if(conversations.size()<=0){
            defaultNoteView.setVisibility(View.VISIBLE);
        }else{
            defaultNoteView.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        }
        registerReceivers();
    }

    /**
     * The avatar is only loaded when a URL is stored; its load callbacks do nothing because no
     * loading dialog is shown at this point.
     */
    private void bindHeader() {
        if(avatarUrl!=null){
            headIcon.setTag(avatarUrl);
            new ImageUtil().new ImageDownloader(mContext, new ImageUtil.ImageLoaderCallBack() {
                
                @Override
                public void onLoadSuccess() {
                    
                 }
                
                @Override
                public void onLoadFailed() {
                }
                }).execute(headIcon);
        }
        nameView.setText(nickName);
        // Applies the sex icon next to the name from the stored sex value.
        TextViewUtil.setSexDrawable(this,sex,nameView);
    }
    
    private void bindListeners() {
        backButton.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        headIcon.setOnClickListener(this);
        nameView.setOnClickListener(this);
    }

    
    /**
     * Routes header taps: back closes the screen, logout asks for confirmation, the avatar opens
     * the photo-source dialog and the name opens the nickname editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_common_title_back:
                finish();
                break;
            case R.id.tv_common_title_logout:
                showLogoutDialog();
                break;
            case R.id.iv_common_title_head_icon:
                showHeadIconDialog();
                break;
            case R.id.tv_common_title_name:
                showModifyNicknameDialog();
                break;
        }
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads conversations every time the screen returns, because messages may have arrived
        // while another screen was on top.
        refresh();
        // notifyForDescendants is true, so changes to any URI under the contact table's URI also
        // trigger a refresh.
        contentResolver.registerContentObserver(UserDao.CONTENT_URI, true, rosterObserver);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        contentResolver.unregisterContentObserver(rosterObserver);
    }

    
    /**
     * Both buttons share one listener that always dismisses the dialog; only the OK button goes on
     * to logout2.
     */
    private void showLogoutDialog() {
        View view = View.inflate(this, R.layout.dlg_clear_cache_alert, null);
        TextView noteContentView = (TextView) view.findViewById(R.id.tv_dlg_note_content);
        noteContentView.setText(R.string.chat_msg_list_logout_not_content);
        TextView okView = (TextView)view.findViewById(R.id.tv_dlg_clear_cache_ok);
        TextView cancelView = (TextView)view.findViewById(R.id.tv_dlg_clear_cache_cancel);
        okView.setText(R.string.chat_msg_list_sure_logout);
        final ISARNewDialog dialog = new ISARNewDialog(this, 0, 0, view, R.style.style_alert_dialog);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.common_dialog_widge);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        
        OnClickListener listener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch(v.getId()) {
                    case R.id.tv_dlg_clear_cache_ok:
                        logout2();
                        dialog.dismiss();
                        break;
                }
            }
        };
        
        okView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
        
    }    
    
    /**
     * The sex row is only shown while sex is still "-1", so sex can be chosen once and is hidden
     * after that. The text starts with the current name shown in the header.
     */
    private void showModifyNicknameDialog() {
        final View view = View.inflate(this, R.layout.dlg_modify_nickname_alert, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_dlg_content);
        editText.setText(nameView.getText().toString());
        if(!TextUtils.equals(sex, "-1")){
            view.findViewById(R.id.rl_dlg_check_sex).setVisibility(View.GONE);
        }
        
        // Strips disallowed characters as the user types. Setting the filtered text fires this
        // watcher again, but the second pass finds nothing to strip, so it stops. The cursor is
        // moved to the end because setText resets it.
        editText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = editText.getText().toString();
                String str = stringFilter(editable.toString());
                if(!editable.equals(str)) {
                    editText.setText(str);
                    editText.setSelection(str.length());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        final RadioGroup checkGroup = (RadioGroup) view.findViewById(R.id.rg_dlg_sex);
        final RadioButton maleBtn = (RadioButton)view.findViewById(R.id.rb_dlg_male);
        final RadioButton femaleBtn = (RadioButton)view.findViewById(R.id.rb_dlg_female);
        
        TextView okView = (TextView)view.findViewById(R.id.tv_dlg_modify_nickname_ok);
        TextView cancelView = (TextView)view.findViewById(R.id.tv_dlg_modify_nickname_cancel);
        
        final ISARNewDialog dialog = new ISARNewDialog(this, 0, 0, view, R.style.style_alert_dialog);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.common_dialog_widge);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        
        OnClickListener listener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.tv_dlg_modify_nickname_ok:
                        // Length is checked on the already filtered text: "ab" (2) is rejected
                        // with a toast and the dialog stays open, while "abc" through 20
                        // characters pass.
                        newNickname = editText.getText().toString();
                        if(newNickname.length()<=20&&newNickname.length()>=3){
                            // If the row is visible but neither button is checked, sex stays "-1"
                            // and is sent as it is.
                            if(view.findViewById(R.id.rl_dlg_check_sex).getVisibility()==View.VISIBLE){
                                if(maleBtn.isChecked()){
                                    sex = "1";
                                }else if(femaleBtn.isChecked()){
                                    sex = "0";
                                }
                            }
                            // An unchanged name uploads only a sex choice, and only when the sex
                            // row was offered; otherwise the dialog just closes without a request.
                            if(!nameView.getText().toString().equals(newNickname)) {
                                uploadUserInfo(null,newNickname,sex);
                            } else {
                                if(view.findViewById(R.id.rl_dlg_check_sex).getVisibility()==View.VISIBLE){
                                    uploadUserInfo(null, null, sex);
                                }
                            }
                            dialog.dismiss();
                        }else{
                            Toast.makeText(ChatMessageListActivity.this, getResources().getString(R.string.chat_msg_list_modify_nickname_error_note),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        };
        
        okView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
        
    }  

    /**
     * Offers album, camera or cancel; each choice closes the dialog, and album and camera start
     * the pick, then crop, then upload chain that continues in onActivityResult.
     */
    private void showHeadIconDialog() {
        View view = View.inflate(this, R.layout.dlg_modify_headicon_alert, null);
        TextView uploadByAlbumView = (TextView) view.findViewById(R.id.tv_dlg_content_upload_by_album);
        TextView uploadByCameraView = (TextView) view.findViewById(R.id.tv_dlg_content_upload_by_takephotos);
        TextView cancelView = (TextView)view.findViewById(R.id.tv_dlg_clear_cache_cancel);
        final ISARNewDialog dialog = new ISARNewDialog(this, 0, 0, view, R.style.style_alert_dialog);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.common_dialog_widge);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        
        OnClickListener listener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.tv_dlg_content_upload_by_album:
                        gotoSystemAlbum();
                        dialog.dismiss();
                        break;
                    case R.id.tv_dlg_content_upload_by_takephotos:
                        gotoSystemCamera();
                        dialog.dismiss();
                        break;
                    case R.id.tv_dlg_clear_cache_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        
        uploadByAlbumView.setOnClickListener(listener);
        uploadByCameraView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
        
    }

    /**
     * Sets photoFileName before launching, because the capture output, the crop input and output
     * and the upload all reuse that one cache file name.
     */
    @SuppressLint("SdCardPath")
    protected void gotoSystemCamera() {
        photoFileName = createPhotoFileName()+".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N on, a FileProvider content URI is passed, and the camera app needs read
        // permission on it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
        }
        Uri uri = getImageUri(new File(HXConstant.getFileCachePath(ChatMessageListActivity.this), photoFileName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        // Request code 1 is handled in onActivityResult as "take photo".
        startActivityForResult(intent, 1);
    }

    /**
     * No output file is given to the picker; photoFileName is set here so the later crop step has
     * a file to write to.
     */
    protected void gotoSystemAlbum() {
        photoFileName = createPhotoFileName()+".png";
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(intent, 2);
    }
    
    /**
     * Time-based file stem. For 5 March 14:07:09 and 123 ms, "MMddHHmmssSS" gives "0305140709123",
     * since SS sets a minimum width and does not cut the milliseconds. Names repeat only within
     * the same millisecond of the same date in different years.
     */
    @SuppressLint("SimpleDateFormat")
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmssSS");
        return format.format(date);
    }
    
    /**
     * Continues the avatar chain: 1 (camera) and 2 (album) both go to a 480×480 crop, and 3 (crop)
     * uploads the cropped file. Cancelled or failed results (resultCode not OK) end the chain
     * silently.
     */
    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // take photo
                    cropImage(getImageUri(new File(HXConstant.getFileCachePath(ChatMessageListActivity.this), photoFileName)),480);
                    break;
                case 2: // album
                    // A picker that returns no data ends the chain without cropping.
                    if (data == null)
                        break;
                    cropImage(data.getData(),480);
                    break;
                case 3: // crop
                    // Uploads only if external storage is mounted and the crop step actually wrote
                    // the file.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(HXConstant.getFileCachePath(ChatMessageListActivity.this), photoFileName);
                        if (file.exists()) {
                            // The local file path is passed as the first argument, which selects
                            // the avatar branch in uploadUserInfo.
                            uploadUserInfo(file.getAbsolutePath(),null,null);
                        }
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * aspectX and aspectY get the same value, so the crop is square (480:480 is 1:1). With
     * return-data false, the cropper writes to the "output" file instead of returning a bitmap in
     * the intent. The output overwrites photoFileName in the cache directory, which is the file
     * that request code 3 uploads.
     */
    @SuppressLint("SdCardPath")
    private void cropImage(Uri data,int imageSize) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", imageSize);
        intent.putExtra("aspectY", imageSize);
        intent.putExtra("return-data",false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
        }
        intent.putExtra("output",Uri.fromFile(new File(HXConstant.getFileCachePath(ChatMessageListActivity.this), photoFileName)));
        startActivityForResult(intent, 3);
    }
    
    /**
     * On N and above, wraps the file with the app's FileProvider authority. Below N, it builds a
     * plain file URI from the cache path and photoFileName, which is the same file both callers
     * pass in.
     */
    private Uri getImageUri(File file) {
        Uri uri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(ChatMessageListActivity.this, "com.albeno.yixun.fileProvider", file);
        }else{
            uri = Uri.fromFile(new File(HXConstant.getFileCachePath(ChatMessageListActivity.this), photoFileName));
        }
        return uri;
    }
    
    
    /**
     * Runs the network calls on ISARThreadPool and reports back only through messageHandler codes,
     * so no view is touched off the main thread. A non-empty first argument uploads that file as
     * the avatar; otherwise whichever of nickname and sex are non-empty are sent.
     */
    private void uploadUserInfo(final String uploadResultCode,final String nickname,final String sex){
        showLoginLoadingDialog();
        
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            
            @Override
            public void run() {
                if(!TextUtils.isEmpty(uploadResultCode)){
                    // A null URL means the file upload itself failed; no profile update is
                    // attempted and the loading dialog is hidden directly.
                    uploadedImageUrl = getApp().getApi().postUploadResultCode(uploadResultCode);
                    if(uploadedImageUrl!=null){
                        userInfo = getApp().getApi().postModifyUserInfo(uploadedImageUrl, null, null);
                        //上传头像到服务器
                        if(userInfo!=null){
                            // Response code 40975 is handled as an expired login: a toast, the
                            // stored login flag cleared, and no success message sent.
                            if(userInfo.code == 40975){
                                ISARTipsUtil.showShortToast(mContext, R.string.comment_login_expire);//检测当前令牌
                                getApp().getSp().edit().putBoolean("user_login_is_login", false).apply();
                                hideLoginLoadingDialog();
                                return;
                            }
                            messageHandler.sendEmptyMessage(MODIFY_HEAD_ICON_SUCCESS);
                        }else{
                            messageHandler.sendEmptyMessage(MODIFY_HEAD_ICON_FAILED);
                        }
                    }else{
                        ISARTipsUtil.showShortToast(mContext, R.string.chat_msg_list_modify_headicon_note_upload_failed);
                        hideLoginLoadingDialog();
                    }
                }else{
                    //上传昵称给服务器
                    if(!TextUtils.isEmpty(nickname)&&!TextUtils.isEmpty(sex)){
                        userInfo = getApp().getApi().postModifyUserInfo(null, nickname, sex);
                    }else if(!TextUtils.isEmpty(nickname)&&TextUtils.isEmpty(sex)){
                        userInfo = getApp().getApi().postModifyUserInfo(null, nickname, null);
                    }else if(TextUtils.isEmpty(nickname)&&!TextUtils.isEmpty(sex)){
                        userInfo = getApp().getApi().postModifyUserInfo(null, null, sex);
                    }
                    if(userInfo!=null){
                        // 40983 is shown as a nickname conflict and 40975 as an expired login;
                        // both stop before the success message.
                        if(userInfo.code == 40983){
                            ISARTipsUtil.showShortToast(mContext, R.string.chat_msg_list_modify_nickname_name_conflict);
                            hideLoginLoadingDialog();
                            return;
                        }else if(userInfo.code == 40975){
                            ISARTipsUtil.showShortToast(mContext, R.string.comment_login_expire);//检测当前令牌
                            getApp().getSp().edit().putBoolean("user_login_is_login", false).apply();
                            hideLoginLoadingDialog();
                            return;
                        }
                        messageHandler.sendEmptyMessage(MODIFY_NICHNAME_SEX_SUCCESS);
                    }else{
                        messageHandler.sendEmptyMessage(MODIFY_NICHNAME_SEX_FAILED);
                    }
                }
            }
        });
    }
    
    
    /**
     * Posts code 5 rather than showing the dialog directly, so it can be called from the upload
     * thread.
     */
    public void showLoginLoadingDialog() {
        messageHandler.sendEmptyMessage(5);
    }
    
    public void hideLoginLoadingDialog() {
        messageHandler.sendEmptyMessage(-5);
    }
    
    
    /**
     * Builds an untouchable-outside dialog from the loading layout. As a side effect it stores the
     * spinner image and animation in fields that the show/hide handler cases use.
     */
    public Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dlg_loading, null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局
        loadingImageView = (EyegicLoadImageView) v.findViewById(R.id.iv_progress_loading);
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));// 设置布局
        
        return loadingDialog;
        
    }
    
    /**
     * Blocks the screen with a non-cancelable progress dialog while the chat SDK logs out. Success
     * and error both go to onLogoutDone, so local logout always completes even if the SDK call
     * fails.
     */
    private void logout2() {
        final ProgressDialog pd = new ProgressDialog(this);
        String st = getResources().getString(R.string.msg_is_logouting);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        IdseeARApplication.getInstance().logout(true,new EMCallBack() {
            
            @Override
            public void onSuccess() {
                onLogoutDone(pd);
               
            }
            
            @Override
            public void onProgress(int arg0, String arg1) {
                
            }
            
            @Override
            public void onError(int arg0, String arg1) {
                onLogoutDone(pd);
            }
        });
       
    }
    
    /**
     * The SDK callback is not guaranteed to arrive on the main thread, hence runOnUiThread. Both
     * login flags and the comment cookies are cleared, and navigation happens half a second later
     * through code 4. The progress dialog is only dismissed while the activity is still alive.
     */
    private void onLogoutDone(final ProgressDialog pd){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed()&&!isFinishing()){
                    pd.dismiss();
                }
                IdseeARApplication.getARInstance().getSp().edit().putBoolean("user_login_is_login", false)
                .putBoolean("user_login_is_login_hx", false).apply();
                CookieUtil.clearCommentCookie(EyegicCookieStore.getInstance(mContext));
                messageHandler.sendEmptyMessageDelayed(4,500);
            }
        });
    }
    
    /**
     * Reloads from the SDK, switches between the empty note and the list, and sets a fresh adapter
     * over the refilled list.
     */
    public void refresh(){
        conversations.clear();
        conversations.addAll(loadConversations());
        if(conversations.size()>0){
            if(defaultNoteView.getVisibility()==View.VISIBLE){
                defaultNoteView.setVisibility(View.GONE);
            }
        }else{
            if(defaultNoteView.getVisibility()!=View.VISIBLE){
                defaultNoteView.setVisibility(View.VISIBLE);
            }
        }
        adapter = new ConversationAdapter(ChatMessageListActivity.this, conversations);
        listView.setAdapter(adapter);
    }
    
    /**
     * Drops conversations with no messages, so each listed entry has a last message for the sort
     * to compare.
     */
    private List<EMConversation> loadConversations() {
        // get all conversations
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> list = new ArrayList<EMConversation>();
        // filter out the conversations whose message list is empty
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0)
                list.add(conversation);
        }
        // sort conversation by last message's timestamp
        sortConversations(list);
        return list;
    }
    
    /**
     * sort conversations according time stamp of last message
     * 
     * @param conversationList
     */
    private void sortConversations(List<EMConversation> conversationList) {
        // Orders by last-message time, newest first. With times 100 and 200, the comparator
        // returns 1 when con2 is newer, so the 200 conversation comes first. Equal times compare
        // as 0 and keep their relative order, since Collections.sort is stable.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }
    

    /**
     * Forwards any change under the contact table's URI to a full list refresh.
     */
    private class RosterObserver extends ContentObserver {
        public RosterObserver() {
            super(observerHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateRoster();
        }
    }
    
    /**
     * All three receivers use priority 4 on the SDK's ordered broadcasts, so their abortBroadcast
     * calls keep lower-priority receivers from getting the intent.
     */
    private void registerReceivers() {
        
        newMessageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(4);
        registerReceiver(newMessageReceiver, intentFilter);

        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(4);
        registerReceiver(ackReceiver, ackMessageIntentFilter);

        IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdMessageIntentFilter.setPriority(4);
        registerReceiver(cmdReceiver, cmdMessageIntentFilter);
        
        // Tells the chat SDK the app is initialised, after the receivers are in place.
        EMChat.getInstance().setAppInited();
        
    }
    
    public static String stringFilter(String str)   { 
        String regEx="[^a-zA-Z0-9\u4e00-\u9fa5]"; 
        Pattern p   =   Pattern.compile(regEx);     
        Matcher m   =   p.matcher(str);     
        return   m.replaceAll("").trim(); 
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    
        // unregisterReceiver throws if a receiver was never registered, for example if onCreate
        // failed before registerReceivers. The try keeps that from crashing onDestroy.
        try {
            unregisterReceiver(newMessageReceiver);
            newMessageReceiver=null;
            unregisterReceiver(ackReceiver);
            ackReceiver=null;
            unregisterReceiver(cmdReceiver);
            cmdReceiver=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
            
    }
    
    /**
     * Caches the sender's avatar, nick and sex under keys prefixed with the sender id (sender "u7"
     * gives "u7user_avatar"). An unknown message id ends processing early.
     */
    private class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if(message==null){
                return;
            }
            try {
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_avatar",
                        message.getStringAttribute("user_avatar"));
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_nick",
                        message.getStringAttribute("user_nick"));
                LocalUserInfo.getInstance(context).setUserInfo(from + "user_sex",
                        message.getStringAttribute("user_sex"));
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
            // When ChatActivity is open on this message's conversation (matched on the recipient
            // for group chats and on the sender otherwise), it returns without aborting, so the
            // broadcast continues to that screen.
            if (ChatActivity.activityInstance != null) {
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()))
                        return;
                } else {
                    if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
                        return;
                }
            }

            // 注销广播接收者，否则在ChatActivity中会收到这个广播
            abortBroadcast();

            // Otherwise the broadcast is stopped here, a notification is raised and the list is
            // reloaded so the conversation moves to the top.
            notifyNewMessage(message);

            // 刷新conversation列表
            refresh();
        }
    }
    
    
    /**
     * Always stops the ack broadcast. It marks the acknowledged message as acked, except for a
     * one-to-one message whose sender is the chat currently open in ChatActivity.
     */
    private BroadcastReceiver ackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);

                if (msg != null) {
                    
                    if (ChatActivity.activityInstance != null) {
                        if (msg.getChatType() == EMMessage.ChatType.Chat) {
                            if (from.equals(ChatActivity.activityInstance
                                    .getToChatUsername()))
                                return;
                        }
                    }

                    msg.isAcked = true;

                }

            }
        }
    };
    
    // 透传消息BroadcastReceiver
    private BroadcastReceiver cmdReceiver = new BroadcastReceiver() {

        // Only consumes command broadcasts so that lower-priority receivers never see them.
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
        }
    };
    
    
    /**
     * Called by RosterObserver when contact data changes; it simply reloads the conversation list.
     */
    public void updateRoster() {
        refresh();
    }
}
