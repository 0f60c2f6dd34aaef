package com.albeno.sdk.model;

/**
 * Plain holder for the status code and raw body of one search response.
 */
public class ISARSingleSearchResponseInfo {
    public int status;
    public String entityString;
}
