package com.albeno.sdk.server;

/**
 * The server's answer to a resource-update check (ResourceHttpClientHelper); handed on to the
 * caller's callback as it is.
 */
public class ISARResourceChangeInfo {
}
