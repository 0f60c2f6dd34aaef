/*
 * Carries an access token and user id that Gson serializes for authentication.
 */
package com.albeno.ar.util

import com.google.gson.annotations.SerializedName

data class WeiboAuth(
    @SerializedName("access_token")
    var accessToken: String,
    @SerializedName("uid")
    var uid: String
)
