/*
 * Carries a picture's rotation about the x, y and z axes, mapped by Gson from rotate_x, rotate_y
 * and rotate_z. Each value is an int that stays 0 when its key is absent and can be changed later
 * through its setter.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 图片的角度信息
 */
public class PictureAngleBean {

    @SerializedName("rotate_x")
    private int rotateX;
    @SerializedName("rotate_y")
    private int rotateY;
    @SerializedName("rotate_z")
    private int rotateZ;

    public int getRotateX() {
        return rotateX;
    }

    public void setRotateX(int rotateX) {
        this.rotateX = rotateX;
    }

    public int getRotateY() {
        return rotateY;
    }

    public void setRotateY(int rotateY) {
        this.rotateY = rotateY;
    }

    public int getRotateZ() {
        return rotateZ;
    }

    public void setRotateZ(int rotateZ) {
        this.rotateZ = rotateZ;
    }
}
