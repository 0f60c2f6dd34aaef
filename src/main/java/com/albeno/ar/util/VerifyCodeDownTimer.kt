/*
 * Counts a verification-code button down once per second, showing the remaining seconds in a
 * TextView. When time runs out it restores the label, enables the view and notifies an optional
 * callback.
 */
package com.albeno.ar.util

import android.os.CountDownTimer
import android.widget.TextView

import com.albeno.yixun.R

import java.lang.ref.WeakReference

class VerifyCodeDownTimer(wr: WeakReference<TextView?>?, seconds: Long = 60) : CountDownTimer(1000 * seconds, 1000) {
    var view: TextView? = wr?.get()
    var isCan = false
    var callback: Callback? = null

    init {
        view?.text = view?.context?.getString(R.string.count_time, seconds)
        isCan = false
    }

    interface Callback {
        fun onFinish()
    }

    override fun onFinish() {
        view?.text = view?.context?.getString(R.string.get_verity_code)
        isCan = true
        view?.isEnabled = true
        callback?.onFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Long division truncates, so with 59500 ms left the label shows 59.
        view?.text = view?.context?.getString(R.string.count_time, millisUntilFinished / 1000)
    }
}
