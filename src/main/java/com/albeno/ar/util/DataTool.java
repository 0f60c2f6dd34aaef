/*
 * Converts server JSON into DataResult objects, caches raw response text in files, and parses
 * numbers leniently. The parser methods give Gson a fully parameterized type built from the
 * caller's class. getDetail and getListModelDetail then return the data only when the envelope
 * reports success, and null otherwise. saveCacheData and readCacheData store and reload a response
 * string under a file path.
 */
package com.albeno.ar.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class DataTool {

    static Gson gson = new Gson();

    /**
     * T is erased at runtime, so the item class is passed in for Gson to parse list items as T.
     */
    public static <T> DataResult<ListModel<T>> parserListModel(String context, Class<T> itemClass) {
        // The inner type is built first, so itemClass HSScanDetail yields
        // DataResult<ListModel<HSScanDetail>>.
        return gson.fromJson(context, TypeToken.getParameterized(DataResult.class,
                TypeToken.getParameterized(ListModel.class, itemClass).getType()).getType());
    }


    public static <T> DataResult<T> parser(String context, Class<T> dataClass) {
        // dataClass should be a non-generic class, since a raw generic class would lose its type
        // argument here; parserListModel covers the ListModel case.
        return gson.fromJson(context, TypeToken.getParameterized(DataResult.class, dataClass).getType());
    }

    @Nullable
    public static <T> List<T> getListModelDetail(DataResult<ListModel<T>> detail) {

        if (detail == null) {
            return null;
        }

        if (detail.isSuccess()) {
            // Null is returned both for missing data and for a failed envelope, so callers cannot
            // tell these cases apart from the result alone.
            if (detail.getData() == null) return null;
            return detail.getData().getDataList();
        } else {
            return null;
        }
    }


    public static void saveCacheData(String cacheUrl, String result) {
        try {
            // Returning before the delete keeps an existing cache file when the new result is
            // empty.
            if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result)) return;
            File file = new File(cacheUrl);
            // The writer below opens in append mode, so without this delete the new text would be
            // appended after the old.
            if (file.exists()) {
                file.delete();
            }
            FileWriter w = new FileWriter(file, true);
            w.write(result);
            w.close();
        } catch (IOException e) {
        }
    }

    public static String readCacheData(String url) {
        try {
            // A missing file raises FileNotFoundException, an IOException, so null is returned.
            // The contents are read in 8 KB chunks and decoded with the platform default charset.
            FileInputStream inStream = new FileInputStream(new File(url));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 8];
            int length = -1;
            while ((length = inStream.read(buffer)) != -1) {
                stream.write(buffer, 0, length);
            }
            inStream.close();
            stream.close();
            return stream.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T getDetail(@Nullable DataResult<T> detail) {

        if (detail == null) {
            return null;
        }

        if (detail.isSuccess()) {
            return detail.getData();
        } else {
            return null;
        }
    }

    /**
     * Any failure, including null or non-numeric input, returns 0, which looks the same as a real
     * "0".
     */
    public static long stringToLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static RequestBody createJSON(JSONObject jsonObj) {
        // Sends the object's JSON text with the media type application/json.
        return RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());
    }
}
