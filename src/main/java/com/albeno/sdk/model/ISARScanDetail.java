/*
 * Describes the result of scanning an image: front and side image md5, whether AR is enabled,
 * image size, resource zip address, the goto type with its url or key/value payload, topic name
 * and id, and an H5 sharing switch. Instances come from Gson through the private no-argument
 * constructor, from the public constructor, or from a Parcel. Parceling writes and reads the
 * thirteen fields in one fixed order, so writeToParcel and the Parcel constructor must change
 * together.
 */
package com.albeno.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Implements Parcelable so instances can be flattened into a Parcel, the mechanism Android uses to
 * carry objects in Bundles and Intents.
 */
public class ISARScanDetail implements Parcelable {

    /**
     * 进入AR
     */
    public final static int TYPE_GOTO_AR = 0;
    /**
     * 进入H5
     */
    public final static int TYPE_GOTO_H5 = 1;
    /**
     * 进入URL
     */
    public final static int TYPE_GOTO_URL = 2;
    /**
     * 返回值
     */
    public final static int TYPE_GOTO_VALUE = 3;

    /**
     * 正图片MD5
     */
    @SerializedName("md5")
    private String md5;
    /**
     * 侧图片MD5
     */
    @SerializedName("similar_md5")
    private String similarMd5;
    /**
     * 是否启用AR 1:是 0:否
     */
    @SerializedName("if_ar")
    private int isAr;
    /**
     * 图片宽
     */
    @SerializedName("width")
    private int width;
    /**
     * 图片高
     */
    @SerializedName("height")
    private int height;
    /**
     * 资源下载地址
     */
    @SerializedName("template_url")
    private String templateZipSrc;
    /**
     * 扫描返回的类型
     */
    @SerializedName("goto")
    private int gotoType;
    /**
     * 当type为1时，goto_url里为H5的URL
     * 当type为2时，goto_url里为URL
     * 当type为3时，该字段无内容
     */
    @SerializedName("goto_url")
    private String gotoUrl;
    /**
     * 当type为1时，该字段无内容
     * 当type为2时，该字段无内容
     * 当type为3时，goto_field和goto_value两者都有值，是键值对
     */
    @SerializedName("goto_field")
    private String gotoField;
    /**
     * 当type为1时，该字段无内容
     * 当type为2时，该字段无内容
     * 当type为3时，goto_field和goto_value两者都有值，是键值对
     */
    @SerializedName("goto_value")
    private String gotoValue;
    /**
     * topic名称
     */
    @SerializedName("topic_name")
    private String topicName;
    /**
     * topic ID
     */
    @SerializedName("topic_id")
    private String topicID;

    /**
     * 是否启动H5分享，1:启动 0:关闭
     */
    @SerializedName("h5_shared_switch")
    private int h5SharedSwitch;

    /**
     * Gson can use this private no-argument constructor reflectively, so every field starts at its
     * JSON value or Java default.
     */
    private ISARScanDetail() {

    }

    /**
     * h5SharedSwitch is not a parameter, so it stays 0, the value the field doc gives for sharing
     * off.
     */
    public ISARScanDetail(String md5, String similarMd5, int isAr, int width, int height, String templateZipSrc,
            int gotoType, String gotoUrl, String gotoField, String gotoValue, String topicName, String topicId) {
        this.md5 = md5;
        this.isAr = isAr;
        this.width = width;
        this.height = height;
        this.similarMd5 = similarMd5;
        this.templateZipSrc = templateZipSrc;
        this.gotoType = gotoType;
        this.gotoUrl = gotoUrl;
        this.gotoField = gotoField;
        this.gotoValue = gotoValue;
        this.topicName = topicName;
        this.topicID = topicId;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, since a Parcel stores no field
     * names; swapping the width and height reads on one side alone would silently exchange the two
     * dimensions.
     */
    protected ISARScanDetail(Parcel in) {
        md5 = in.readString();
        similarMd5 = in.readString();
        isAr = in.readInt();
        width = in.readInt();
        height = in.readInt();
        templateZipSrc = in.readString();
        gotoType = in.readInt();
        gotoUrl = in.readString();
        gotoField = in.readString();
        gotoValue = in.readString();
        topicName = in.readString();
        topicID = in.readString();
        h5SharedSwitch = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays when
     * unparceling.
     */
    public static final Creator<ISARScanDetail> CREATOR = new Creator<ISARScanDetail>() {
        @Override
        public ISARScanDetail createFromParcel(Parcel in) {
            return new ISARScanDetail(in);
        }

        @Override
        public ISARScanDetail[] newArray(int size) {
            return new ISARScanDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Thirteen values in a fixed order, strings and ints interleaved exactly as the Parcel
        // constructor reads them; a new field must be added on both sides at the same position.
        dest.writeString(md5);
        dest.writeString(similarMd5);
        dest.writeInt(isAr);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(templateZipSrc);
        dest.writeInt(gotoType);
        dest.writeString(gotoUrl);
        dest.writeString(gotoField);
        dest.writeString(gotoValue);
        dest.writeString(topicName);
        dest.writeString(topicID);
        dest.writeInt(h5SharedSwitch);
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Only the value 1 yields true; 0, 2 or any other code yields false.
     */
    public boolean isAr() {
        return isAr == 1;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTemplateZipSrc() {
        return templateZipSrc;
    }

    /**
     * Compare with the TYPE_GOTO_* constants; nothing here limits the value to 0 through 3.
     */
    public int getGotoType() {
        return gotoType;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public String getGotoField() {
        return gotoField;
    }

    public String getGotoValue() {
        return gotoValue;
    }

    public String getSimilarMd5() {
        return similarMd5;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicID() {
        return topicID;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSimilarMd5(String similarMd5) {
        this.similarMd5 = similarMd5;
    }

    /**
     * Stores the raw code; isAr() becomes true only if it is 1.
     */
    public void setIsAr(int isAr) {
        this.isAr = isAr;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTemplateZipSrc(String templateZipSrc) {
        this.templateZipSrc = templateZipSrc;
    }

    public void setGotoType(int gotoType) {
        this.gotoType = gotoType;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public void setGotoField(String gotoField) {
        this.gotoField = gotoField;
    }

    public void setGotoValue(String gotoValue) {
        this.gotoValue = gotoValue;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    /**
     * Returns the raw code, unlike isAr(), which collapses it to a boolean.
     */
    public int getIsAr() {
        return isAr;
    }

    public int getH5SharedSwitch() {
        return h5SharedSwitch;
    }

    public void setH5SharedSwitch(int h5SharedSwitch) {
        this.h5SharedSwitch = h5SharedSwitch;
    }
}
