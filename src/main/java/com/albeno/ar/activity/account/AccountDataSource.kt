/*
 * Wraps the account endpoints: verification codes, registration, password and code sign-in, QQ,
 * WeChat and Weibo sign-in, and sign-out. Each request builds a JSONObject body, converts it with
 * DataTool.createJSON, and enqueues it on a fresh RetrofitHelper service through a YiXunCallback.
 * Every sign-in path stores the returned AccessInfo in accessInfo and writes it as JSON to the
 * user_info preferences before the caller's success runs. init reloads that stored value and
 * clearInfo erases both copies, so init must run before accessInfo is read after a restart.
 */
package com.albeno.ar.activity.account

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.albeno.ar.util.DataTool
import com.albeno.ar.util.Empty
import com.albeno.ar.util.Netback
import com.albeno.ar.util.QQAuth
import com.albeno.ar.util.RetrofitHelper
import com.albeno.ar.util.Sha256
import com.albeno.ar.util.WechatAuth
import com.albeno.ar.util.WeiboAuth
import com.albeno.ar.util.YiXunCallback
import org.json.JSONObject

//单例
class AccountDataSource(val context: Application){

    /**
     * Lazily created shared instance; the first Application passed is kept and later arguments are
     * ignored.
     */
    companion object {
        var INSTANCE: AccountDataSource? = null
        @JvmStatic
        fun getInstance(context: Application): AccountDataSource {
            if(INSTANCE == null) {
                INSTANCE = AccountDataSource(context)
            }
            return INSTANCE!!
        }
    }

    //云讯返回的请求信息
    var accessInfo:AccessInfo? = null

    fun getVerifyCode(type:Int,phone:String, netback:Netback<Empty>){
        val body = JSONObject()
        body.put("action",type)
        body.put("phone",phone)
        // The hashed text uses the same phone and type as the body; for phone 123 and action 1 it
        // begins tel_number=123&action=1&, followed by the fixed nonce_str field and a trailing
        // ampersand, and the hash is passed as the first argument of code.
        var sha =Sha256.getSHA256("tel_number=${phone}&action=${type}&nonce_str=YOUR_NONCE_STR&")
        RetrofitHelper.create()
                .code(sha, DataTool.createJSON(body))
                .enqueue(YiXunCallback(netback))
    }

    /**
     * Sends phone, verification code and password under the key pwd without hashing, and passes
     * the caller's Netback straight to YiXunCallback, so nothing is stored locally.
     */
    fun register(phone: String, code:String, password: String, netback: Netback<Empty>){
        val body = JSONObject()
        body.put("phone", phone)
        body.put("code", code)
        body.put("pwd", password)
        RetrofitHelper.create()
                .register(DataTool.createJSON(body))
                .enqueue(YiXunCallback(netback))
    }

    fun signInCode(phone: String, code: String, back: Netback<AccessInfo>){
        val body = JSONObject()
        body.put("code", code)//验证码
        body.put("phone", phone)
        body.put("login_type", 2)//1-密码登录；2-验证码登录
        requestSignIn(body, back)
    }

    fun signInPassword(phone: String, password:String, back: Netback<AccessInfo>){
        val body = JSONObject()
        body.put("pwd", password)//密码
        body.put("phone", phone)
        body.put("login_type", 1)
        requestSignIn(body, back)
    }

    /**
     * Shared by both phone sign-ins. The wrapper calls super first; on success it saves t into
     * accessInfo and the preferences before forwarding, so the caller already sees the saved
     * value. error and end are only passed through.
     */
    private fun requestSignIn(body:JSONObject, b:Netback<AccessInfo>){
        RetrofitHelper.create()
                .signIn(DataTool.createJSON(body))
                .enqueue(YiXunCallback(object : Netback<AccessInfo>(){
                    override fun success(t: AccessInfo?) {
                        super.success(t)
                        accessInfo = t
                        saveAccessInfo()
                        b.success(t)
                    }
                    override fun error(msg: String?) {
                        super.error(msg)
                        b.error(msg)
                    }
                    override fun end() {
                        super.end()
                        b.end()
                    }
                }))
    }
    /**
     * Serializes the current accessInfo; when it is null Gson writes the text null, which init
     * reads back as null. apply writes asynchronously, so memory is updated at once and disk
     * later.
     */
    private fun saveAccessInfo(){
        val json = Gson().toJson(accessInfo,AccessInfo::class.java)
        val sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        sp.edit().putString("accessInfo", json).apply()
    }
    /**
     * Restores accessInfo from user_info; when no entry exists the field keeps whatever it already
     * holds rather than being reset.
     */
    fun init(){
        val sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        val string = sp.getString("accessInfo", null)
        if (string != null){
            val gson = Gson()
            accessInfo = gson.fromJson(string, AccessInfo::class.java)
        }
    }

    /**
     * Exchanges the QQ access token and openid for an AccessInfo, with the same save-then-forward
     * callback as requestSignIn.
     */
    fun qqSignIn(qq: QQAuth, netback: Netback<AccessInfo>){
        val body = JSONObject()
        body.put("access_token", qq.accessToken)
        body.put("openid", qq.openid)
        RetrofitHelper.create()
                .qqSignIn(DataTool.createJSON(body))
                .enqueue(YiXunCallback(object : Netback<AccessInfo>(){
                    override fun success(t: AccessInfo?) {
                        super.success(t)
                        accessInfo = t
                        saveAccessInfo()
                        netback.success(t)
                    }
                    override fun error(msg: String?) {
                        super.error(msg)
                        netback.error(msg)
                    }
                    override fun end() {
                        super.end()
                        netback.end()
                    }
                }))
    }


    /**
     * Sends only the WeChat code field; success handling matches requestSignIn.
     */
    fun wxSignIn(qq: WechatAuth, netback: Netback<AccessInfo>){
        val body = JSONObject()
        body.put("code", qq.code)
        RetrofitHelper.create()
                .weChatSignIn(DataTool.createJSON(body))
                .enqueue(YiXunCallback(object : Netback<AccessInfo>(){
                    override fun success(t: AccessInfo?) {
                        super.success(t)
                        accessInfo = t
                        saveAccessInfo()
                        netback.success(t)
                    }
                    override fun error(msg: String?) {
                        super.error(msg)
                        netback.error(msg)
                    }
                    override fun end() {
                        super.end()
                        netback.end()
                    }
                }))
    }


    fun weiboSignIn(qq: WeiboAuth, netback: Netback<AccessInfo>){
        val body = JSONObject()
        body.put("access_token", qq.accessToken)
        // uid is sent as a long via toLong, not as text.
        body.put("uid", qq.uid.toLong())
        RetrofitHelper.create()
                .weiboSignIn(DataTool.createJSON(body))
                .enqueue(YiXunCallback(object : Netback<AccessInfo>(){
                    override fun success(t: AccessInfo?) {
                        super.success(t)
                        accessInfo = t
                        saveAccessInfo()
                        netback.success(t)
                    }
                    override fun error(msg: String?) {
                        super.error(msg)
                        netback.error(msg)
                    }
                    override fun end() {
                        super.end()
                        netback.end()
                    }
                }))
    }

    /**
     * Calls the sign-out endpoint with no body and leaves accessInfo and its stored copy
     * untouched; only clearInfo removes them.
     */
    fun signOut(netback: Netback<Empty>){
        RetrofitHelper.create()
                .signOut()
                .enqueue(YiXunCallback(object : Netback<Empty>(){
                    override fun success(t: Empty?) {
                        super.success(t)
                        netback.success(t)
                    }
                    override fun error(msg: String?) {
                        super.error(msg)
                        netback.error(msg)
                    }
                    override fun end() {
                        super.end()
                        netback.end()
                    }
                }))
    }

    /**
     * Drops the in-memory and persisted access info; the preference removal is applied
     * asynchronously.
     */
    fun clearInfo(){
        accessInfo = null
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().remove("accessInfo").apply()
    }
}
