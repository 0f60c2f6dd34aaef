/*
 * Base for the app's screens. onCreate fills mIdealApp, mSp and mContext from the application, so
 * subclasses may use them only after calling super.onCreate. The empty onClick lets subclasses
 * call super.onClick with no effect.
 */
package com.albeno.ar.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.albeno.ar.IdseeARApplication;

/**
 * 页面基类：应用的配置、上下文与应用对象
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The application's albeno_ar_config preferences; every screen gets the same object.
     */
    protected SharedPreferences mSp;

    protected Context mContext;

    protected IdseeARApplication mIdealApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdealApp = getApp();
        mSp = mIdealApp.getSp();
        mContext = this;
    }

    public IdseeARApplication getApp() {
        return (IdseeARApplication) getApplication();
    }

    /** 子类的点击先经过这里（SetActivity、LoginActivity 调用 super.onClick） */
    @Override
    public void onClick(View v) {
    }
}
