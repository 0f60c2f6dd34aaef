/*
 * Adapts a Retrofit callback for DataResult responses to a Netback. Each response or failure first
 * calls end and then either success or error. Success receives the body's data only when the body
 * reports success.
 */
package com.albeno.ar.util

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class YiXunCallback<T>(private val netback: Netback<T>) : Callback<DataResult<T>> {

    override fun onResponse(call: Call<DataResult<T>>, response: Response<DataResult<T>>) {
        netback.end()
        if (response.isSuccessful) {
            response.body().let {
                // A successful HTTP response with an empty body is reported as an error.
                if (it == null) {
                    netback.error("response body is empty")
                } else if (it.isSuccess()) {
                    netback.success(it.data)
                } else {
                    netback.error(it.status)
                }
            }
        } else {
            netback.error("http code is not successful")
        }
    }

    override fun onFailure(call: Call<DataResult<T>>, t: Throwable) {
        netback.end()
        netback.error(t.message)
    }

    /**
     * Forwards progress counts unchanged to the Netback. This class never calls it itself, so any
     * caller that tracks transfer progress must.
     */
    fun onLoading(total: Long, progress: Long) {
        netback.onLoading(total, progress)
    }
}
