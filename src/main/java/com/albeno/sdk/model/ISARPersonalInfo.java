/*
 * Gson fills these fields from the server's JSON, matching the names in @SerializedName. Absent
 * keys leave the strings and the list null and the coordinates 0.0. A real position of 0,0
 * therefore looks the same as a missing one. The getters hand out the stored objects, so changing
 * the returned list changes this object's list.
 */
package com.albeno.sdk.model;

import com.albeno.ar.util.HSScanDetail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An author's (editor's) page as the server sends it, read by Gson: profile and published topics.
 */
public class ISARPersonalInfo {

    @SerializedName("editor_logo")
    private String mEditorLogo;
    @SerializedName("brand")
    private String mBrand;
    @SerializedName("brand_profile")
    private String mBrandProfile;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("address")
    private String mAddress;
    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("longitude")
    private double mLongitude;
    @SerializedName("resource_list")
    private List<HSScanDetail> resourceList;

    public String getmEditorLogo() {
        return mEditorLogo;
    }

    public String getmBrand() {
        return mBrand;
    }

    public String getmBrandProfile() {
        return mBrandProfile;
    }

    public String getmPhone() {
        return mPhone;
    }

    public String getmAddress() {
        return mAddress;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public List<HSScanDetail> getResourceList() {
        return resourceList;
    }
}
