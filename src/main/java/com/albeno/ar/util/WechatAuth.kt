/*
 * Carries an authorization code that Gson serializes under the key code.
 */
package com.albeno.ar.util

import com.google.gson.annotations.SerializedName

data class WechatAuth(
    @SerializedName("code")
    var code: String
)
