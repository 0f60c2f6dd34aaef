package com.albeno.sdk.model;

/**
 * Reply of ISARApis.scanImage.
 */
public class ISARScanResponse {
}
