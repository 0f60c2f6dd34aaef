/*
 * Gson model that holds one md5 string read from the JSON key md5.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

class Carousel {
    @SerializedName("md5")
    private String md5;

    public String getMd5() {
        return md5;
    }
}
