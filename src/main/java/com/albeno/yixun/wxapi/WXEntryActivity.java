/*
 * Receives the intents that the WeChat SDK sends back after a share or an authorisation request.
 * Each intent, whether it starts the activity or arrives while it is still alive, goes to
 * WeixinShareApi's handler with this activity as the event callback. The activity then finishes at
 * once. onResp sends share results back to WeixinShareApi and turns a successful authorisation
 * into a sign-in call.
 */
package com.albeno.yixun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.activity.account.sign_in.SignInActivity;
import com.albeno.ar.util.WechatAuth;
import com.albeno.share.platform.WeixinShareApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页 (the SDK looks for <package>.wxapi.WXEntryActivity): hands the share result to WeixinShareApi,
 * and a sign-in's code to AccountDataSource.wxSignIn for the sign-in screen that asked.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinShareApi.createApi(this).handleIntent(getIntent(), this);
        // Finishes right after handling, so this activity never shows a screen of its own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that reaches a still-existing instance is handled exactly like the starting
        // one.
        WeixinShareApi.createApi(this).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response other than an authorisation, including share results, goes to
        // WeixinShareApi.onResp whatever its error code.
        if (!(resp instanceof SendAuth.Resp)) {
            WeixinShareApi.onResp(resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only a successful authorisation is acted on, and cancelled or denied ones are
            // dropped. The one-time code is wrapped in WechatAuth, and the outcome goes to
            // SignInActivity.weChatBack.
            AccountDataSource.getInstance(getApplication()).wxSignIn(new WechatAuth(((SendAuth.Resp) resp).code), SignInActivity.weChatBack);
        }
    }
}
