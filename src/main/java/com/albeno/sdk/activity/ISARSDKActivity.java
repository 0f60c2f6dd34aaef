/*
 * Holds one global static flag, false until other code assigns it.
 */
package com.albeno.sdk.activity;

/**
 * AR SDK 的界面设置：IS_SUPPORT_ANCHOR 表示 AR 引擎能否把物体锚定在场景中（Unity 的替身不能）。
 */
public class ISARSDKActivity {
    public static boolean IS_SUPPORT_ANCHOR = false;
}
