/*
 * Shows a modal privacy-terms dialog whose text holds a coloured, tappable range that opens
 * RuleActivity. Back presses and outside taps do not cancel the dialog. Instead, back finishes the
 * host activity. Each button dismisses the dialog first and then reports the choice to the
 * RuleDialogCallback, which must be set before a button is pressed.
 */
package com.albeno.ar.frag;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeno.ar.activity.RuleActivity;
import com.albeno.yixun.R;

public class RuleDialogFragment extends DialogFragment{
    /**
     * Both buttons call it directly.
     */
    RuleDialogCallback callback;

    public void setCallback(RuleDialogCallback callback){
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCancelable(false);//设置不能用返回键取消
        getDialog().setCanceledOnTouchOutside(false);//设置点空白处不消失
        getDialog().getWindow().getDecorView().setPadding(0,0,0,0);
        // A fully transparent background and zero decor padding let the inflated layout draw its
        // own frame edge to edge.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return inflater.inflate(R.layout.dialog_rule, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        SpannableString ss = new SpannableString("请您务必审慎阅读并充分理解“服务隐私政策”各条款；您可阅读《服务隐私政策》了解详细信息。如您同意，请点击“同意”并开始接受我们的服务。");
        ForegroundColorSpan styleSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
        // The click span and the colour span cover the same range, from index 29 up to but not
        // including 37, so that range looks and acts like a link. If the text changes, both pairs
        // of indices must move with it.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent it = new Intent(getActivity(),RuleActivity.class);
                startActivity(it);
            }
        }, 29, 37, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(styleSpan, 29, 37, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what sends taps on the text to the ClickableSpan.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(ss);
        view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.positive();
            }
        });
        view.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.negative();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus to receive key events through its key
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only back on key down is consumed, and it ends the whole activity rather than
                // just the dialog. All other keys are passed on.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                    getActivity().finish();
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    public interface RuleDialogCallback{
        void positive();
        void negative();
    }
}
