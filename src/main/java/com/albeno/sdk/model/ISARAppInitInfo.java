/*
 * Gson fills both fields from the reply's JSON. A key that is missing leaves its getter returning
 * null.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of ISARApis.initResourceUrls.
 */
public class ISARAppInitInfo {

    @SerializedName("activity_img")
    private String activityImg;     // 活动图片的地址
    @SerializedName("activity_url")
    private String activityUrl;     // 点击活动图片后打开的网页

    public String getActivityImg() {
        return activityImg;
    }

    public String getActivityUrl() {
        return activityUrl;
    }
}
