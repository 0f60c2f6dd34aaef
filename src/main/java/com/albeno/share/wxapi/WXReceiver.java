/*
 * Builds a Weixin open SDK API object on every broadcast and registers the shared app id with it;
 * the intent's contents are never read.
 */
package com.albeno.share.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albeno.share.platform.WeixinShareApi;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI weixinApi = WXAPIFactory.createWXAPI(context, null);
        // The API is created with a null app id, so this call is what binds it to WEIXIN_APP_ID.
        weixinApi.registerApp(WeixinShareApi.WEIXIN_APP_ID);
    }
}
