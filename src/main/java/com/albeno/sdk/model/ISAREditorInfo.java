package com.albeno.sdk.model;

import org.json.JSONObject;

/**
 * The signed-in editor from the login reply's "editor_info".
 */
public class ISAREditorInfo {

    public String name;
    public String logo;

    /**
     * json must not be null. optString gives an empty string, never null, for a missing key.
     */
    public ISAREditorInfo(JSONObject json) {
        name = json.optString("name");
        logo = json.optString("logo");
    }
}
