package com.albeno.ar.util

import com.google.gson.annotations.SerializedName

/**
 * One entry of the collection list: the collected topic.
 */
data class CollectionScanDetail(
        @SerializedName("topic") val hsScanDetail: HSScanDetail)
