/*
 * Signs a user in and holds the field helpers that both account screens use: fieldText validates a
 * field, requestCode requests a verification code and starts a countdown on the button, and toast
 * shows short messages. SignInActivity sends phone sign-ins to AccountDataSource and hands
 * third-party tokens to it; every path ends in signInBack, which closes the screen on success and
 * re-enables the sign-in button in end. WeChat answers outside this screen, so the callback is
 * parked in the static weChatBack for WXEntryActivity.
 */
package com.albeno.ar.activity.account.sign_in

import android.app.Activity
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.albeno.ar.activity.account.AccessInfo
import com.albeno.ar.activity.account.AccountDataSource
import com.albeno.ar.activity.account.register.RegisterActivity
import com.albeno.ar.util.Empty
import com.albeno.ar.util.Netback
import com.albeno.ar.util.QQAuth
import com.albeno.ar.util.VerifyCodeDownTimer
import com.albeno.ar.util.WeiboAuth
import com.albeno.share.platform.WeixinShareApi
import com.albeno.yixun.R
import com.albeno.yixun.databinding.ActSignInBinding
import com.google.gson.Gson
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.lang.ref.WeakReference

/** The trimmed text of the layout's field, or null with the layout's error shown when it is empty. */
internal fun Activity.fieldText(til: TextInputLayout): String? {
    // The layout must contain an edit text. Trimming means a field holding only spaces counts as
    // empty.
    val s = til.editText!!.text.toString().trim()
    // A non-empty value clears an error left over from an earlier attempt.
    til.error = if (s.isEmpty()) getString(R.string.account_field_empty) else null
    return if (s.isEmpty()) null else s
}

internal fun Activity.toast(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/** Asks a code for the phone (action 1 register, 2 sign-in); the button counts down until it may ask again. */
internal fun Activity.requestCode(action: Int, tilPhone: TextInputLayout, v: View) {
    val phone = fieldText(tilPhone) ?: return
    // Disabled while the request runs. On success the countdown takes over the button; on error it
    // is enabled again at once.
    v.isEnabled = false
    AccountDataSource.getInstance(application).getVerifyCode(action, phone, object : Netback<Empty>() {
        override fun success(t: Empty?) {
            // The button is held weakly, so a countdown that outlives the screen does not keep the
            // view alive.
            VerifyCodeDownTimer(WeakReference(v as TextView)).start()
        }

        override fun error(msg: String?) {
            v.isEnabled = true
            toast(msg)
        }
    })
}

/**
 * Sign-in by phone and code or password (textView4 switches), or by WeChat, QQ or Weibo. A sign-in
 * closes the screen; the register link in the title opens RegisterActivity.
 */
class SignInActivity : AppCompatActivity(), SignInListener {

    /**
     * weChatBack starts as a bare Netback and is replaced in weChat. Being static, it holds the
     * callback of the last screen that asked.
     */
    companion object {
        const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        /** The screen that asked WeChat for a code; WXEntryActivity hands the code's sign-in result here. */
        @JvmField var weChatBack = Netback<AccessInfo>()
    }

    private lateinit var binding: ActSignInBinding
    /**
     * Created on first use, when application is already available.
     */
    private val source by lazy { AccountDataSource.getInstance(application) }
    /**
     * false means the second field takes a numeric code; true means a password. Only switchMode
     * changes it.
     */
    private var byPassword = false

    /**
     * One callback for every sign-in path. end re-enables the button that signIn disabled, after
     * success and failure alike.
     */
    private val signInBack = object : Netback<AccessInfo>() {
        override fun success(t: AccessInfo?) {
            toast(getString(R.string.sign_in_success))
            finish()
        }

        override fun error(msg: String?) = toast(msg)

        override fun end() {
            binding.btnSignIn.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.act_sign_in)
        binding.listener = this
        binding.textView4.setOnClickListener { switchMode() }
        // The safe call means a layout without the register link simply skips the listener.
        findViewById<View>(R.id.tv_sign_in_register)?.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    /** The second field takes the code, or the password; the code button shows only for codes. */
    private fun switchMode() {
        byPassword = !byPassword
        val edit = binding.tilCode.editText!!
        // Cleared on each switch so a typed code is not kept as a password, or the reverse.
        edit.text = null
        edit.inputType = if (byPassword) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_NUMBER
        binding.tilCode.hint = getString(if (byPassword) R.string.account_password_hint else R.string.account_code_hint)
        binding.btnCode.visibility = if (byPassword) View.GONE else View.VISIBLE
        binding.textView4.setText(if (byPassword) R.string.sign_in_by_code else R.string.sign_in_by_password)
    }

    override fun back() = finish()

    override fun getCode(v: View) = requestCode(2, binding.tilPhone, v)

    override fun signIn() {
        val phone = fieldText(binding.tilPhone) ?: return
        val secret = fieldText(binding.tilCode) ?: return
        // Stays disabled until signInBack.end; the third-party paths do not disable it.
        binding.btnSignIn.isEnabled = false
        if (byPassword) source.signInPassword(phone, secret, signInBack) else source.signInCode(phone, secret, signInBack)
    }

    override fun weChat() {
        val api = WeixinShareApi.createApi(this)
        // Without the WeChat app installed, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled) return toast(getString(R.string.sign_in_wechat_missing))
        // WeChat answers with the code in the app's WXEntryActivity, which signs in through wxSignIn.
        api.registerApp(WeixinShareApi.WEIXIN_APP_ID)
        // Set before sendReq so the result, which arrives later in WXEntryActivity, reaches this
        // screen's callback.
        weChatBack = signInBack
        // The state value travels with the request and comes back with WeChat's answer.
        api.sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo"; state = "sign_in" })
    }

    override fun qq() {
        Tencent.createInstance(QQ_APP_ID, applicationContext).login(this, "all", object : IUiListener {
            // The JSON text of the QQ answer is parsed into QQAuth and passed to qqSignIn.
            override fun onComplete(o: Any?) = source.qqSignIn(Gson().fromJson(o.toString(), QQAuth::class.java), signInBack)
            override fun onError(e: UiError?) = toast(e?.errorMessage)
            override fun onCancel() = toast(getString(R.string.sign_in_cancel))
        })
    }

    override fun weibo() {
        SsoHandler(this).authorize(object : WbAuthListener {
            // Only the token and uid are passed on to weiboSignIn.
            override fun onSuccess(token: Oauth2AccessToken) = source.weiboSignIn(WeiboAuth(token.token, token.uid), signInBack)
            override fun cancel() = toast(getString(R.string.sign_in_cancel))
            override fun onFailure(e: WbConnectErrorMessage) = toast(e.errorMessage)
        })
    }
}
