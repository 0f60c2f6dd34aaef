/*
 * Gson model for a tip image entry: activity flag, event code and content, size, md5 values,
 * template address, topic id and timestamps. getISARScanDetail converts an entry into an
 * ISARScanDetail set up as an AR entry.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Default Java serialization works here because every field is a primitive or a String.
 */
public class ISARTipImageInfo implements Serializable {
    @SerializedName("is_active")
    private boolean isActive;
    @SerializedName("create_time")
    private int createTime;
    @SerializedName("event")
    private int event;
    @SerializedName("event_content")
    private String eventContent;
    @SerializedName("height")
    private int height;
    @SerializedName("last_modify")
    private int lastModify;
    @SerializedName("md5")
    private String md5;
    @SerializedName("md5_url")
    private String md5Url;
    @SerializedName("similar_md5")
    private String similarMd5;
    @SerializedName("template_url")
    private String templateUrl;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topping_timestamp")
    private int toppingTimestamp;
    @SerializedName("width")
    private int width;

    public boolean isActive() {
        return isActive;
    }

    public String getSimilarMd5() {
        return similarMd5;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getEvent() {
        return event;
    }

    public String getEventContent() {
        return eventContent;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the same flag as isActive().
     */
    public boolean getIsActive() {
        return isActive;
    }

    public int getLastModify() {
        return lastModify;
    }

    public String getMd5() {
        return md5;
    }

    public String getMd5Url() {
        return md5Url;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public String getTopicId() {
        return topicId;
    }

    public int getToppingTimestamp() {
        return toppingTimestamp;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Builds a new object on each call, passing isAr 1 so isAr() is true and gotoType 0, which
     * equals TYPE_GOTO_AR; similarMd5, the goto url, field, value and topic name become empty
     * strings, and h5SharedSwitch stays 0. md5, width, height, templateUrl and topicId are carried
     * over.
     */
    public ISARScanDetail getISARScanDetail() {
        return new ISARScanDetail(md5, "", 1, width, height, templateUrl, 0, "", "", "", "",
                topicId);
    }
}
