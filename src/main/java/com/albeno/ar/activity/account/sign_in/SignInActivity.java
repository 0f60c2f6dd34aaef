package com.albeno.ar.activity.account.sign_in;

import com.albeno.ar.activity.BaseActivity;

/**
 * 登录界面（手机验证码、密码与第三方登录由 issue 10 写入）。
 */
public class SignInActivity extends BaseActivity {
}
