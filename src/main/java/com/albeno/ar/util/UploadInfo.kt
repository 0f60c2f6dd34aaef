/*
 * Holds the eight string fields of an upload result. Gson fills them from JSON using the
 * SerializedName keys, and Android passes the object between components as a Parcelable. The
 * secondary constructor reads the fields back in the order writeToParcel writes them. CREATOR
 * hands that constructor to the platform when it rebuilds an instance.
 */
package com.albeno.ar.util

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UploadInfo(
    @SerializedName("fbx_url")
    val fbxUrl: String,
    @SerializedName("file_size")
    val fileSize: String,
    @SerializedName("height")
    val height: String,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("video_thumbnail_md5")
    val videoThumbnailMd5: String,
    @SerializedName("video_thumbnail_url")
    val videoThumbnailUrl: String,
    @SerializedName("width")
    val width: String
) : Parcelable {
    /**
     * Fields are read by position, so adding or reordering a field means changing this constructor
     * and writeToParcel together. A null string in the parcel throws at the !! check.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fbxUrl)
        parcel.writeString(fileSize)
        parcel.writeString(height)
        parcel.writeString(md5)
        parcel.writeString(url)
        parcel.writeString(videoThumbnailMd5)
        parcel.writeString(videoThumbnailUrl)
        parcel.writeString(width)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        override fun createFromParcel(parcel: Parcel): UploadInfo {
            return UploadInfo(parcel)
        }

        override fun newArray(size: Int): Array<UploadInfo?> {
            return arrayOfNulls(size)
        }
    }

}
