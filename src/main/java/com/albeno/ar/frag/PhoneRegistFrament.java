/*
 * Shows one step of a phone sign-in flow, either entering a phone number or entering a
 * verification code, chosen by the PhoneRegistType that getInstance stores in the arguments.
 * Button presses are checked locally and then passed to the PhoneRegistOnclick listener, which
 * setOnclick must supply before the user can click. In code mode a Handler counts down once per
 * second from a wait based on the activity's server time. While it counts, the resend link is
 * grey, and it turns blue and clickable at zero. requestCodeSuccess restarts the countdown at 60,
 * and setViewEnable locks or unlocks the form around a submit.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.activity.PhoneRegistActivity;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.yixun.R;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * @ClassName PhoneRegistFrament
 * @Description 手机登录的Frament。
 */
public class PhoneRegistFrament extends BaseFragment implements View.OnClickListener{

    /**
     * Returned by getFragmentTagName as this fragment's tag.
     */
    private static final String tag = "com.albeno.ar.frag.PhoneRegistFrament";
    private View rootView;
    private PhoneRegistType type;
    private TextView tipText;
    private TextView actionText;
    private TextView requestText;
    private EditText contentEdit;
    private RelativeLayout btnLayout;
    private PhoneRegistOnclick onclickListener;
    /**
     * Seconds left before the resend link can be pressed again. initCountdown or
     * requestCodeSuccess sets it, each message 1 lowers it, and setViewEnable checks it against
     * zero.
     */
    private int countdown;
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows the seconds left and sends itself again each second while countdown
            // is above zero. Message 2 comes one second after zero and turns the link back on. For
            // example, countdown 2 shows 2s, 1s and 0s, and one second later the blue link.
            switch (msg.what){
                case 1:{
                    // When the fragment is not visible, the chain stops here without sending
                    // another message, so no more ticks run until message 1 is sent again.
                    if(!isVisible()){
                        return;
                    }
                    requestText.setText(getString(R.string.phone_regist_time, countdown+"s"));
                    requestText.setTextColor(Color.GRAY);
                    if(countdown > 0){
                        countdown--;
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                    }else{
                        timerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
                    break;

                case 2:{
                    if(!isVisible()){
                        return;
                    }
                    requestText.setTextColor(Color.BLUE);
                    requestText.setText(getString(R.string.phone_regist_time, ""));
                    // Setting this fragment back as listener is what lets onClick receive the
                    // resend id again, since onClick removes the listener on each press.
                    requestText.setOnClickListener(PhoneRegistFrament.this);
                }
                    break;
            }
        }
    };

    public static PhoneRegistFrament getInstance(PhoneRegistType type){
        final PhoneRegistFrament frag = new PhoneRegistFrament();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public String getFragmentTagName() {
        return tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_phone_regiest, null);
        // The type comes from the arguments that getInstance sets, and it must be read before
        // initViews, which switches on it.
        type = (PhoneRegistType) getArguments().getSerializable("type");
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only message 1 is removed. A message 2 already in the queue can still arrive, and its
        // isVisible check keeps it away from the views.
        timerHandler.removeMessages(1);
    }

    /**
     * 初始化所有控件显示。
     */
    private void initViews(){
        tipText = (TextView) rootView.findViewById(R.id.tv_phone_regist_tip);
        requestText = (TextView) rootView.findViewById(R.id.tv_phone_regist_request);
        actionText = (TextView) rootView.findViewById(R.id.tv_phone_regist_text);
        contentEdit = (EditText) rootView.findViewById(R.id.et_phone_regist_content);
        btnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_phone_regist_btn);
        btnLayout.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tip is hidden once text is typed, but only while it shows the red error
                // colour. The grey code tip stays visible.
                if(!TextUtils.isEmpty(s.toString()) &&
                        tipText.getTextColors().getDefaultColor() == Color.RED){
                    tipText.setVisibility(View.INVISIBLE);
                }
            }
        });

        switch (type){
            // 手机号注册界面：手机号输入栏以及下一步的按钮。
            case TYPE_PHONE:{
                contentEdit.setHint(R.string.phone_regist_content_phone_hint);
                actionText.setText(R.string.phone_regist_next);
            }
                break;

            // 验证码填写界面：提示文字，验证码输入栏以及完成按钮。
            case TYPE_CODE:{
                requestText.setVisibility(View.VISIBLE);
                requestText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                requestText.setText(R.string.phone_regist_request);
                // The countdown is worked out before message 1 is sent, so the first tick already
                // shows the right number of seconds.
                initCountdown();
                timerHandler.sendEmptyMessage(1);

                tipText.setTextColor(Color.GRAY);
                tipText.setText(getString(R.string.phone_regist_code_tip, ((PhoneRegistActivity)getActivity()).getPhoneNum()));
                tipText.setVisibility(View.VISIBLE);
                contentEdit.setHint(R.string.phone_regist_content_code_hint);
                actionText.setText(R.string.phone_regist_finish);
            }
                break;

            default:break;
        }
    }

    /**
     *  初始化验证码等待时间。
     */
    private void initCountdown(){
        final long localtimes = GregorianCalendar.getInstance().getTimeInMillis();
        // getUTCTT is scaled from seconds to milliseconds and the raw time-zone offset is added.
        // The gap to the local clock becomes the wait. For example, if that value is 45 000 ms
        // ahead of local time, countdown becomes 45.
        final long apitimes = ((PhoneRegistActivity)getActivity()).getUTCTT()*1000L +
                TimeZone.getDefault().getRawOffset();

        // A server time already in the past falls back to the full 60 seconds.
        if((apitimes-localtimes) < 0){
            countdown = 60;
            return;
        }

        // Integer division drops the part second, so a gap of 999 ms gives a countdown of 0.
        int temp = (int) ((apitimes-localtimes)/1000);
        if(temp <= -1){
            countdown = 60;
        }else{
            countdown = temp;
        }
    }

    /**
     * Must be called before any click, because onClick calls the listener directly.
     */
    public void setOnclick(PhoneRegistOnclick listener){
        onclickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Pressing resend greys out and disarms the link at once. It then asks the listener for a
        // new code by reporting TYPE_PHONE with the phone number the activity holds.
        if(v.getId() == R.id.tv_phone_regist_request){
            requestText.setTextColor(Color.GRAY);
            requestText.setOnClickListener(null);
            onclickListener.onBtnClick(PhoneRegistType.TYPE_PHONE, ((PhoneRegistActivity)getActivity()).getPhoneNum());
            return;
        }

        final String content = contentEdit.getEditableText().toString();
        switch (type){
            case TYPE_PHONE:{
                // An empty or invalid number shows the red error tip and stops here. A valid one
                // clears the tip and goes to the listener.
                if(TextUtils.isEmpty(content) || !EditTextUtil.isPhoneNum(content)){
                    tipText.setTextColor(Color.RED);
                    tipText.setText(R.string.phone_regist_phone_tip);
                    tipText.setVisibility(View.VISIBLE);
                    return;
                }

                tipText.setVisibility(View.INVISIBLE);
                onclickListener.onBtnClick(type, content);
            }
                break;

            case TYPE_CODE:{
                if(TextUtils.isEmpty(content) || !EditTextUtil.isNumeric(content)){
                    tipText.setTextColor(Color.RED);
                    tipText.setText(R.string.phone_regist_code_error_tip);
                    tipText.setVisibility(View.VISIBLE);
                    return;
                }

                // The form is locked before the code is handed over, so it cannot be sent twice.
                // setViewEnable(true) must be called to unlock it.
                setViewEnable(false);
                EditTextUtil.hideSoftInput(getActivity(), contentEdit);
                onclickListener.onBtnClick(type, content);
            }
                break;

            default:break;
        }
    }

    /**
     * 当请求验证码成功的时候。
     */
    public void requestCodeSuccess(){
        // Pending ticks are removed before the restart at 60, so only one countdown chain runs.
        // Two chains would each lower countdown every second.
        countdown = 60;
        // 刷新请求验证码的文字提示， 刷新验证码界面。
        tipText.setTextColor(Color.GRAY);
        final String text = getString(R.string.phone_regist_code_tip, ((PhoneRegistActivity)getActivity()).getPhoneNum());
        tipText.setText(text);
        tipText.setVisibility(View.VISIBLE);

        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessage(1);
    }

    /**
     * 设置当前界面是否能用。
     * @param enable 是否可用。
     */
    public void setViewEnable(boolean enable){
        contentEdit.setEnabled(enable);
        btnLayout.setEnabled(enable);
        requestText.setEnabled(enable);
        if(enable){
            btnLayout.setOnClickListener(this);
            // The resend link is turned back on here only if the countdown has already run out.
            // Otherwise message 2 turns it back on later.
            if(countdown == 0){
                requestText.setOnClickListener(this);
            }
            actionText.setText(R.string.phone_regist_finish);
        }else{
            btnLayout.setOnClickListener(null);
            requestText.setOnClickListener(null);
            actionText.setText(R.string.phone_regist_loading);
        }
    }

    public enum PhoneRegistType{
        TYPE_PHONE, TYPE_CODE
    }

    public interface PhoneRegistOnclick{
        void onBtnClick(PhoneRegistType type, String content);
    }
}
