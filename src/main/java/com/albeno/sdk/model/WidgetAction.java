/*
 * Describes what a widget does when triggered, as deserialized by Gson: an int type plus whichever
 * payload fields that type uses, such as a URL, phone-style number, coordinates, share details,
 * carousel md5s, page index or form field. Values are read-only after parsing, and getShareInfo
 * and getCarouselsMD5 reshape stored fields into new objects.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WidgetAction {

    /**
     * Gson constructs the object through its no-arg constructor, so when the type key is absent
     * the value stays -1, and an absent url keeps the preset address below.
     */
    @SerializedName("type")
    private int type = -1;
    @SerializedName("url")
    private String url = "http://www.vendor.example/";
    @SerializedName("number")
    private String number;
    @SerializedName("target")
    private String target;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("android_url")
    private String androidUrl;
    @SerializedName("content")
    private String content;
    @SerializedName("share_way")
    private int shareWay;
    @SerializedName("picture_share_md5")
    private String pictureShareMd5;
    @SerializedName("share_type")
    private int shareType;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("md5")
    private String md5;
    @SerializedName("carousel")
    private List<Carousel> carousel;
    @SerializedName("search_nearby")
    private String searchNearby;
    @SerializedName("page_index")
    private String pageIndex;
    @SerializedName("field_key")
    private String fieldKey;
    @SerializedName("field_value")
    private String fieldValue;
    @SerializedName("form_url")
    private String formUrl;

    public int getType() {
        return type;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Builds a new list with each carousel entry's md5 in array order, and an empty carousel array
     * gives an empty list. The carousel key must have been present, because an absent key leaves
     * the field null and the loop would throw NullPointerException.
     */
    public List<String> getCarouselsMD5() {
        List<String> list = new ArrayList<>();
        for (Carousel carouselItem : carousel) {
            list.add(carouselItem.getMd5());
        }
        return list;
    }

    public int getShareWay() {
        return shareWay;
    }

    public String getPictureShareMd5() {
        return pictureShareMd5;
    }

    /**
     * Creates a new ShareInfo on every call from the five share fields, so setters used on the
     * result do not change this action.
     */
    public ShareInfo getShareInfo() {
        return new ShareInfo(shareWay, shareType, pictureShareMd5, shareUrl, shareTitle);
    }

    public int getShareType() {
        return shareType;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getSearchNearby() {
        return searchNearby;
    }

    public String getUrl() {
        return url;
    }

    public String getNumber() {
        return number;
    }

    public String getTarget() {
        return target;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getContent() {
        return content;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public String getFormUrl() {
        return formUrl;
    }
}
