package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albeno.ar.frag.PhoneRegistFrament;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.vo.PhoneRegistInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.yixun.R;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 注册activity
 */

public class PhoneRegistActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PhoneRegistActivity.class.getName();

    private PhoneRegistFrament registFragment;// 注册片段对象

    private PhoneRegistFrament.PhoneRegistOnclick clickListener;// 注册片段监听对象

    private String phoneNum;

    private UserInfo userInfo;

    private String authCode;

    private PhoneRegistInfo registInfo;

    private Dialog loadingDialog;
    private EyegicLoadImageView loadingImage;


    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: // 用户登陆
                    // 缓存登陆用户
                    getApp().getSp().edit().putBoolean("user_login_is_login", true)
                            .putString("user_login_id", userInfo.userId)
                            .putString("user_login_logo", userInfo.logo)
                            .putString("user_login_name", userInfo.name)
                            .putString("user_login_pwd", userInfo.passwd)
                            .putInt("user_login_sex",userInfo.sex).apply();
                    HuanshiHXSDKHelper.getInstance().login(PhoneRegistActivity.this, userInfo);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1002:
                    messageHandler.sendEmptyMessage(1005);
                    SystemUtils.showStatusToast(PhoneRegistActivity.this,R.drawable.icon_failed,R.string.msg_login_error);
                    if (registFragment != null && registFragment.isVisible()) {
                        registFragment.setViewEnable(true);
                    }
                    break;
                case 1003:// 请求手机验证码成功
                    registFragment.requestCodeSuccess();
                    break;
                case 1004://显示加载框
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                        loadingImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1005://隐藏加载框
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingImage.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_regiest);
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_phone_regist_title));
        ScreenUtils.setStatusBarColor(this, R.color.black_five_persent);
        initViews();
        String json = getApp().getSp().getString("user_request_code_json", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                registInfo = new PhoneRegistInfo(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            registInfo = new PhoneRegistInfo();
        }


    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initViews() {
        loadingDialog = createLoginLoadingDialog(this);


        findViewById(R.id.btn_phone_regist_header_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clickListener = new PhoneRegistFrament.PhoneRegistOnclick() {
            @Override
            public void onBtnClick(PhoneRegistFrament.PhoneRegistType type, String number) {
                switch (type) {
                    case TYPE_PHONE:
                        phoneNum = number;
                        registFragment = showFragment(PhoneRegistFrament.PhoneRegistType.TYPE_CODE);
                        if (isRequestExpired()) {
                            return;
                        }
                        ISARThreadPool.INSTANCE.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (getApp().getApi().getPhoneRegistAuthCode(0, phoneNum) == true) {
                                    messageHandler.obtainMessage(1003).sendToTarget();
                                }
                            }
                        });
                        break;
                    case TYPE_CODE:
                        messageHandler.sendEmptyMessage(1004);
                        authCode = number;
                        ISARThreadPool.INSTANCE.execute(new Runnable() {
                            @Override
                            public void run() {
                                userInfo = getApp().getApi().postUserRegist(phoneNum, authCode, "", 0);
                                if (userInfo != null) {
                                    messageHandler.sendEmptyMessage(1001);
                                } else {
                                    messageHandler.sendEmptyMessage(1002);
                                }
                            }
                        });
                        break;
                }
            }
        };

        showFragment(PhoneRegistFrament.PhoneRegistType.TYPE_PHONE);
    }

    private PhoneRegistFrament showFragment(PhoneRegistFrament.PhoneRegistType type) {

        PhoneRegistFrament frament = PhoneRegistFrament.getInstance(type);
        frament.setOnclick(clickListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_phone_regist_content, frament);
        transaction.commit();
        return frament;
    }


    private boolean isRequestExpired() {
        long nowTime = GregorianCalendar.getInstance().getTimeInMillis();
        if (nowTime <= getUTCTT()) {
            return true;
        } else {
            return false;
        }
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public long getUTCTT() {
        long utctt = 0;
        if (!TextUtils.isEmpty(registInfo.utcTt)) {
            utctt = Long.parseLong(registInfo.utcTt);
        }
        return utctt;
    }

    public Dialog createLoginLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dlg_loading_nomal, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialog_view);
        loadingImage = (EyegicLoadImageView) view.findViewById(R.id.iv_progress_loading);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = DensityUtil.dip2px(120);
        params.height = DensityUtil.dip2px(120);
        loadingDialog.setContentView(layout, params);
        return loadingDialog;
    }
}
