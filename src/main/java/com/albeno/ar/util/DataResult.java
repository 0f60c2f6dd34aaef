/*
 * Response envelope that Gson fills from the server JSON's error_code, status and data fields.
 * isSuccess treats error_code 0 as success, and DataTool unwraps data only in that case.
 */
package com.albeno.ar.util;

import com.google.gson.annotations.SerializedName;

public class DataResult<T> {

    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A response without error_code leaves the int at its default 0, which also counts as success.
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }
}
