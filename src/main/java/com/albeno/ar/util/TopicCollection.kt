/*
 * Holds a collection count and a collected flag, read by Gson.
 */
package com.albeno.ar.util

import com.google.gson.annotations.SerializedName

/**
 * Both properties are var, so callers can change them in place.
 */
data class TopicCollection(
        @SerializedName("hs_collection_count")
        var hsCollectionCount: Int,
        @SerializedName("is_collect")
        var isCollect: Boolean)
