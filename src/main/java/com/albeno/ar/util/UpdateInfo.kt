/*
 * Holds app update metadata that Gson fills from snake_case JSON keys.
 */
package com.albeno.ar.util

import com.google.gson.annotations.SerializedName

/**
 * Times are Int and the version and MD5 are String, so callers must compare versions or check the
 * download digest themselves.
 */
data class UpdateInfo(
        @SerializedName("app_platform") val appPlatform: Int,
        @SerializedName("app_update_log") val appUpdateLog: String,
        @SerializedName("app_update_type") val appUpdateType: Int,
        @SerializedName("app_version") val appVersion: String,
        @SerializedName("create_time") val createTime: Int,
        @SerializedName("last_modify") val lastModify: Int,
        @SerializedName("app_download_md5") val appDownloadMd5: String
)
