/*
 * Collects a user name and password, validates them locally, then logs in on a worker thread and
 * reports the outcome to the main thread through messageHandler. On success the screen returns
 * RESULT_OK with the account name and logo in the result intent. On failure it shows an error
 * banner that hides itself one second later. A loading dialog built in onCreate is shown while the
 * request runs and is dismissed by either outcome. The screen also logs its start and stop as user
 * actions.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.sdk.model.ISAREditorInfo;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.ISARUserLog;
import com.albeno.yixun.R;

/**
 * 登陆页。
 */
@SuppressLint("ResourceAsColor")
public class LoginActivity extends BaseActivity {

    private RelativeLayout loginButton;
    private ImageButton returnButton;
    private EditText nameEdit;
    private EditText passwordEdit;

    private TextView errorText;
    private RelativeLayout errorLayout;
    private TextView nameErrorText;
    private TextView bottomLink;

    /**
     * Written by the worker thread and read by the handler for message 100, which is only sent
     * when this is non-null.
     */
    private ISAREditorInfo loginInfo;
    /**
     * Created in onCreate; the handler and attemptLogin both assume it exists.
     */
    private Dialog loadingDialog;
    private EyegicLoadImageView loadingImage;
    private Animation loadingAnimation;

    /**
     * Bound to the main thread's looper because it is created during construction there. Codes 100
     * and 101 come from the login task, and 102 is a delayed message this handler sends to itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // 登陆成功
                    errorLayout.setVisibility(View.GONE);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingImage.setVisibility(View.GONE);
                    }
                    // The caller receives the login flag plus the name and logo returned by the
                    // server.
                    Intent intent = new Intent();
                    intent.putExtra("login_result", true);
                    intent.putExtra("login_name", loginInfo.name);
                    intent.putExtra("login_icon", loginInfo.logo);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 101: // 登陆失败
                    errorText.setText(R.string.view_login_error);
                    errorLayout.setVisibility(View.VISIBLE);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingImage.setVisibility(View.GONE);
                    }
                    // Dropping any pending 102 before posting a new one restarts the timer, so
                    // after repeated failures the banner stays up for a full second after the
                    // latest one.
                    messageHandler.removeMessages(102);
                    messageHandler.sendEmptyMessageDelayed(102, 1000);
                    break;
                case 102:
                    errorLayout.setVisibility(View.GONE);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        ScreenUtils.setTranslucentStatus(this,findViewById(R.id.rl_login_title));
        initViews();

        // Must run after initViews; it also sets the loadingImage field that the handler and
        // attemptLogin use.
        loadingDialog = createLoadingDialog(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start and stop action codes differ only in their final field.
        ISARUserLog.INSTANCE.saveAction("10,0,5,0");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ISARUserLog.INSTANCE.saveAction("10,0,5,1");
    }

    private void initViews() {
        loginButton = (RelativeLayout) findViewById(R.id.rl_login_btn);
        loginButton.setOnClickListener(this);
        returnButton = (ImageButton) findViewById(R.id.btn_login_return);
        returnButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.tv_login_name);
        passwordEdit = (EditText) findViewById(R.id.tv_login_password);
        errorText = (TextView) findViewById(R.id.tv_login_error);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_login_error);
        nameErrorText = (TextView) findViewById(R.id.tv_login_name_error);

        bottomLink = (TextView) findViewById(R.id.tv_login_bottom_link);
        // The whole help string becomes one orange link; LinkMovementMethod is what makes the
        // URLSpan react to taps.
        SpannableString s = new SpannableString(getString(R.string.view_login_pwd_url));
        s.setSpan(new URLSpan("http://www.login-help.example"), 0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#F76B1E")), 0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomLink.setText(s);
        bottomLink.setMovementMethod(LinkMovementMethod.getInstance());

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name field resets its error styling and hides the shared error
                // text.
                nameEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_selector));
                nameErrorText.setVisibility(View.GONE);
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_selector));
                // The password watcher also hides nameErrorText, because both validation messages
                // are shown in that single view.
                nameErrorText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_login_btn:
                hideKeyboard();
                attemptLogin();
                break;
            case R.id.btn_login_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: network, then a non-empty name, then a non-empty password; only the
     * first failure is reported. Both fields are trimmed first, so a password made only of spaces
     * counts as empty. The password is sent as its MD5 hash, never as typed.
     */
    private void attemptLogin(){
        if (!ISARNetUtil.isNetworkConnected(mContext)) {
            hideKeyboard();
            ISARTipsUtil.showLongToast(mContext, R.string.msg_network_not_available);
            return;
        }

        final String name = nameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        if (!isNameValid(name)) {
            nameEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_error));
            nameEdit.requestFocus();
            nameErrorText.setText(getResources().getString(R.string.view_login_null_name));
            nameErrorText.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(password)){
            passwordEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_edittext_error));
            passwordEdit.requestFocus();
            nameErrorText.setText(getResources().getString(R.string.view_login_null_pwd));
            nameErrorText.setVisibility(View.VISIBLE);
        } else {
            // The result is passed back only as a message code; the account data travels through
            // the loginInfo field.
            ISARThreadPool.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    loginInfo = ((IdseeARApplication)getApplication()).getApi().doLogin(name,ISARStringUtil.getMD5(password));
                    if (loginInfo != null) {
                        messageHandler.sendEmptyMessage(100);
                    } else {
                        messageHandler.sendEmptyMessage(101);
                    }
                }
            });
            // The dialog is shown on the main thread after the task is queued; the handler only
            // dismisses it if it is still showing.
            loadingDialog.show();
            loadingImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only an empty name is rejected; the value is already trimmed, and there is no format rule.
     */
    private boolean isNameValid(String name) {
        return !TextUtils.isEmpty(name);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Inflates the loading layout, stores its progress image and animation in fields, and wraps
     * the dialog_view child in a Dialog sized to its content. The local loadingDialog shadows the
     * field, which onCreate sets from the return value.
     */
    public Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dlg_loading,null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialog_view);
        loadingImage = (EyegicLoadImageView) view.findViewById(R.id.iv_progress_loading);
        loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.loading_anim);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }
}
