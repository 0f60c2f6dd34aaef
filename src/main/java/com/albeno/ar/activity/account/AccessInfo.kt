/*
 * Holds the token, user id and phone number that the sign-in endpoints return as JSON.
 */
package com.albeno.ar.activity.account

import com.google.gson.annotations.SerializedName

class AccessInfo(
        @SerializedName("token") val token: String? = null,
        @SerializedName("app_user_id") val userId: String? = null,
        @SerializedName("phone") val phone: String? = null
)
