/*
 * Methods the register layout binds to its buttons; RegisterActivity implements them.
 */
package com.albeno.ar.activity.account.register

import android.view.View

/**
 * Clicks of the register screen (layout activity_register, variable listener).
 */
interface RegisterListener {
    fun back()
    fun getCode(v: View)
    fun register()
}
