package com.sina.weibo.sdk.auth;

/** Stands in for the Weibo SDK's sign-in error. */
public class WbConnectErrorMessage {
    private String errorMessage;

    /**
     * Nothing here sets errorMessage, so this returns null; the SDK's error carries the text of
     * the failed sign-in.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
