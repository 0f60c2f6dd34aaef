package com.albeno.sdk.model;

/**
 * Reply of ISARApis.initResourceUrls.
 */
public class ISARAppInitInfo {
}
