/*
 * Gate at start: once the rule has been agreed it goes straight on; otherwise it shows
 * RuleDialogFragment and waits for positive or negative. Agreement is stored in
 * app_state_rule_agreed. startNext shows the guide only on the first run, by clearing
 * preference_show_guide before opening it, and then finishes so that back does not return here.
 */
package com.albeno.ar.activity;

import android.content.Intent;
import android.os.Bundle;

import com.albeno.ar.frag.RuleDialogFragment;

/**
 * 启动界面：同意隐私政策后，首次启动进入引导页，否则进入首页；不同意或返回则关闭应用。
 */
public class ActivityTMain extends BaseActivity implements RuleDialogFragment.RuleDialogCallback {

    private static final String TAG_RULE = "tag_rule_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSp.getBoolean("app_state_rule_agreed", false)) {
            startNext();
            return;
        }
        // A restored dialog has lost its callback, so it is looked up and given one again.
        RuleDialogFragment dialog = (RuleDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_RULE);
        if (dialog == null) {
            dialog = new RuleDialogFragment();
            // show commits the dialog under TAG_RULE, which is what lets the lookup above find it
            // after a recreate.
            dialog.show(getSupportFragmentManager(), TAG_RULE);
        }
        dialog.setCallback(this);
    }

    @Override
    public void positive() {
        mSp.edit().putBoolean("app_state_rule_agreed", true).apply();
        startNext();
    }

    @Override
    public void negative() {
        finish();
    }

    private void startNext() {
        if (mSp.getBoolean("preference_show_guide", true)) {
            // Cleared before the guide opens, so the guide is not shown again even if it is left
            // early.
            mSp.edit().putBoolean("preference_show_guide", false).apply();
            startActivity(new Intent(this, GuidePictureActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
