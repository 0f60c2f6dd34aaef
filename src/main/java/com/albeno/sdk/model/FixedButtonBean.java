/*
 * Gson model for a button widget's timing, size, corner radius, type codes, identifiers, color and
 * action; two getters convert raw fields rather than returning them.
 */
package com.albeno.sdk.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.albeno.sdk.util.TypeUtil;

public class FixedButtonBean {
    @SerializedName("start_time")
    private float startTime;
    @SerializedName("height")
    private float height;
    @SerializedName("width")
    private float width;
    @SerializedName("radius")
    private float radius;
    @SerializedName("media_type")
    private int mediaType;
    @SerializedName("type")
    private int type;
    @SerializedName("md5")
    private String md5;
    @SerializedName("icon")
    private Object icon;
    @SerializedName("id")
    private String id;
    @SerializedName("color")
    private String color;
    @SerializedName("action")
    private WidgetAction action;

    public float getStartTime() {
        return startTime;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getRadius() {
        return radius;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getType() {
        return type;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * icon is held as Object so any JSON type deserializes into it; the decision is delegated to
     * TypeUtil.getBoolean with 1 as its second argument.
     */
    public boolean isIcon() {
        return TypeUtil.getBoolean(icon, 1);
    }

    public String getId() {
        return id;
    }

    /**
     * A # is prepended, so color must be stored without one: "ff8800" becomes "#ff8800"; a null or
     * malformed value makes Color.parseColor throw IllegalArgumentException.
     */
    public int getColorInt() {
        return Color.parseColor("#" + color);
    }

    public WidgetAction getAction() {
        return action;
    }

}
