/*
 * Gson model carrying four CDN address strings, each mapped from a snake_case JSON key; with no
 * setters, the values come from deserialization, and a getter returns null when its key was
 * absent.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

public class CdnUrl {
    @SerializedName("cdn_pic")
    private String cdnPic;
    @SerializedName("cdn_pic_full")
    private String cdnPicFull;
    @SerializedName("cdn_resource")
    private String cdnResource;
    @SerializedName("cdn_resource_crop")
    private String cdnResourceCrop;

    public String getCdnPic() {
        return cdnPic;
    }

    public String getCdnPicFull() {
        return cdnPicFull;
    }

    public String getCdnResource() {
        return cdnResource;
    }

    public String getCdnResourceCrop() {
        return cdnResourceCrop;
    }
}
