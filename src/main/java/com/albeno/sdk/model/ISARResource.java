/*
 * Gson model for a topic resource: md5, id and the value getUrl returns.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

public class ISARResource {
    @SerializedName("topic_md5")
    private String topicMd5;
    @SerializedName("_id")
    private String topicId;
    @SerializedName("offline_resource_md5")
    private String offlineResourceMd5;

    /**
     * The second argument is stored in the offline_resource_md5 field read by getUrl; topicId
     * stays null here.
     */
    public ISARResource(String md5, String cdnUrl) {
        this.topicMd5 = md5;
        this.offlineResourceMd5 = cdnUrl;
    }

    public String getTopicID() {
        return topicId;
    }

    public String getMd5() {
        return topicMd5;
    }

    public String getUrl() {
        return offlineResourceMd5;
    }
}
