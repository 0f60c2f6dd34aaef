/*
 * Gson fills every field from the named JSON keys and leaves absent ones null. resourceId alone is
 * public and has no getter, so callers read it directly. getPages returns the stored list itself.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One AR topic (theme) as the server lists it, read by Gson.
 */
public class ISARRandomInfo {

    @SerializedName("resource_id")
    public String resourceId;
    @SerializedName("topic_id")
    private String topicID;
    @SerializedName("topic_name")
    private String topicName;
    @SerializedName("theme_pic_md5")
    private String themePicMd5;
    @SerializedName("editor_logo_url")
    private String editorLogoUrl;
    @SerializedName("user_id")
    private String userId;      // 作者 (editor) id
    /**
     * Each element is read as a PageBean. An absent or null key leaves the list null, not empty.
     */
    @SerializedName("pages")
    private List<PageBean> pages;

    public String getTopicID() {
        return topicID;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getThemePicMd5() {
        return themePicMd5;
    }

    public String getEditorLogoUrl() {
        return editorLogoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public List<PageBean> getPages() {
        return pages;
    }
}
