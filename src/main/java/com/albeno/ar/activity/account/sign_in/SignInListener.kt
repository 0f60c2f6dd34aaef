/*
 * Methods the sign-in layout binds to its buttons; SignInActivity implements them, and getCode
 * receives the clicked view so the countdown can run on it.
 */
package com.albeno.ar.activity.account.sign_in

import android.view.View

/**
 * Clicks of the sign-in screen (layout act_sign_in, variable listener).
 */
interface SignInListener {
    fun back()
    fun getCode(v: View)
    fun signIn()
    fun weChat()
    fun qq()
    fun weibo()
}
