package com.sina.weibo.sdk.auth;

/** Stands in for the Weibo SDK's sign-in listener. */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage error);
}
