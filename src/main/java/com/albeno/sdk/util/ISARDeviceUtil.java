/*
 * Returns the system ANDROID_ID. Where that is missing, it returns an id generated once and then
 * read back from the private preferences file isar_device.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity sent as "imei".
 */
public class ISARDeviceUtil {

    /** ANDROID_ID; where there is none, an id made once and kept in the app's preferences. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Used only when ANDROID_ID is null or empty. The saved id is a random UUID without
        // dashes, 32 hex characters, and stays the same across launches.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("isar_device", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }
}
