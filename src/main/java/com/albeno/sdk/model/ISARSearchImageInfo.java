package com.albeno.sdk.model;

/**
 * Plain holder for the image path and location of a search request; all fields are public and may
 * be null.
 */
public class ISARSearchImageInfo {
    public String iamgePath;
    public String longitudeString;
    public String latitudeString;
    public String cityName;
}
