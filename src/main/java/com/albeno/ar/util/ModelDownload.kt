package com.albeno.ar.util

import com.google.gson.annotations.SerializedName

/**
 * A downloadable Unity model: modelType 1 is the readpackage model, 2 the weather model; the file
 * is fetched from the CDN by its md5.
 */
data class ModelDownload(
        @SerializedName("model_type") val modelType: Int,
        @SerializedName("model_md5") val modelMd5: String?,
        @SerializedName("model_name") val modelName: String?)
