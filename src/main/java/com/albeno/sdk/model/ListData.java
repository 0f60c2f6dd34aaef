/*
 * Generic Gson list page: count is read as sent, not taken from the list size; getDataLists is
 * null when data_list is absent.
 */
package com.albeno.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListData<T> {
    @SerializedName("count")
    private int count;
    @SerializedName("data_list")
    private List<T> dataList;

    public int getCount() {
        return count;
    }

    public List<T> getDataLists() {
        return dataList;
    }
}
