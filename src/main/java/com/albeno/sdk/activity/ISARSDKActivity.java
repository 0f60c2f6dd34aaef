package com.albeno.sdk.activity;

/**
 * The SDK's AR activity settings.
 */
public class ISARSDKActivity {
    /** Whether AR objects may be anchored in the scene; dialogs switch anchoring off while shown. */
    public static boolean IS_SUPPORT_ANCHOR = false;
}
