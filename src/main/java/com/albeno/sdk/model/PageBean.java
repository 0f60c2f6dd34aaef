/*
 * Holds one page's display settings as Gson reads them from the JSON keys page_id, auto_turning,
 * turning_delay, floating_screen and fixed_buttons. With no setters or constructor, fields are
 * filled only by deserialization and read back through getters.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.albeno.sdk.util.TypeUtil;

import java.util.List;

public class PageBean {

    @SerializedName("page_id")
    private String pageId;
    @SerializedName("auto_turning")
    private Object autoTurning;
    @SerializedName("turning_delay")
    private int turningDelay;
    @SerializedName("floating_screen")
    private String floatingScreenMd5;
    @SerializedName("fixed_buttons")
    private List<FixedButtonBean> fixedButtons;

    public String getFloatingScreenMd5() {
        return floatingScreenMd5;
    }

    public boolean isAutoPaging() {
        return TypeUtil.getBoolean(autoTurning, 1);
    }

    public int getPagingTime() {
        return turningDelay;
    }

    public String getPageId() {
        return pageId;
    }

    public List<FixedButtonBean> getFixedButtons() {
        return fixedButtons;
    }
}
