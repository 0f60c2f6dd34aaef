/*
 * Data binding hands this activity to the layout as its listener, so the layout's clicks call
 * back, getCode and register. register reads the phone, code and password through fieldText,
 * stopping at the first empty one, and sends them to AccountDataSource.register. Success toasts
 * and closes the screen; error toasts the message. getCode requests a code with action 1 through
 * the shared requestCode helper.
 */
package com.albeno.ar.activity.account.register

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.albeno.ar.activity.account.AccountDataSource
import com.albeno.ar.activity.account.sign_in.fieldText
import com.albeno.ar.activity.account.sign_in.requestCode
import com.albeno.ar.activity.account.sign_in.toast
import com.albeno.ar.util.Empty
import com.albeno.ar.util.Netback
import com.albeno.yixun.R
import com.albeno.yixun.databinding.ActivityRegisterBinding

/**
 * Registers a phone with its code and a password, then goes back to the sign-in screen.
 */
class RegisterActivity : AppCompatActivity(), RegisterListener {

    private lateinit var binding: ActivityRegisterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_register)
        binding.listener = this
    }

    override fun back() = finish()

    override fun getCode(v: View) = requestCode(1, binding.tilPhone, v)

    override fun register() {
        // Each ?: return stops at the first empty field, so only that field gets its error in this
        // pass.
        val phone = fieldText(binding.tilPhone) ?: return
        val code = fieldText(binding.tilCode) ?: return
        val password = fieldText(binding.tilPassword) ?: return
        AccountDataSource.getInstance(application).register(phone, code, password, object : Netback<Empty>() {
            override fun success(t: Empty?) {
                toast(getString(R.string.register_success))
                finish()
            }

            override fun error(msg: String?) = toast(msg)
        })
    }
}
