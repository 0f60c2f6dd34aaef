package com.tencent.tauth;

/** Stands in for the QQ open SDK's error. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
