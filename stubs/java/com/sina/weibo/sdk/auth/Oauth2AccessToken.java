package com.sina.weibo.sdk.auth;

/** Stands in for the Weibo SDK's token. */
public class Oauth2AccessToken {
    private String token;
    private String uid;

    /**
     * No code here sets token or uid, so both getters return null; the SDK's token carries them
     * from a sign-in.
     */
    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
