/*
 * Generic response envelope that Gson fills with an error code, status, message and a payload of
 * type T.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

public class DataResult<T> {
    @SerializedName("error_code")
    private int errorCode; // 0:查询成功
    @SerializedName("data")
    private T data;
    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;

    public int getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * An absent error_code leaves the int at 0, so such a reply also counts as success.
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }
}
