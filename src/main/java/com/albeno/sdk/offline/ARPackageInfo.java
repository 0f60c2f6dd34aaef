/*
 * Reads a downloadable AR package's size, download URL, id and update time from an org.json object
 * into strings, and derives the file suffix from the URL. Every key is optional, and a missing key
 * leaves its field at the value set by resetFields.
 */
package com.albeno.sdk.offline;

import org.json.JSONException;
import org.json.JSONObject;

public class ARPackageInfo {

    private String size;
    private String url;
    private String fileSuffix;
    private String id;
    private String time;

    public ARPackageInfo(JSONObject jsonObject) {

        // Sets every field except fileSuffix to an empty string, so absent keys read as "" rather
        // than null; fileSuffix stays null unless durl is present.
        resetFields();

        try {
            if(jsonObject.has("size")) {
                size = jsonObject.getString("size");
            }

            if(jsonObject.has("durl")) {
                url = jsonObject.getString("durl");
                // Keeps everything from the last dot onward, dot included: "a/b/pkg.zip" gives
                // ".zip". A URL without a dot makes lastIndexOf return -1, substring then throws
                // StringIndexOutOfBoundsException, and the catch below does not handle it.
                fileSuffix = url.substring(url.lastIndexOf("."));
            }

            if(jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }

            if(jsonObject.has("utime")) {
                time = jsonObject.getString("utime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetFields() {
        size = "";
        url = "";
        id = "";
        time = "";
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }
}
