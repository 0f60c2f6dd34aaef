/*
 * Adds getDataList as another name for the inherited getDataLists, returning the same list.
 */
package com.albeno.ar.util;

import com.albeno.sdk.model.ListData;

import java.util.List;

/**
 * The Retrofit API's paged list: the same {"count", "data_list"} shape as the SDK's ListData.
 */
public class ListModel<T> extends ListData<T> {

    public List<T> getDataList() {
        return getDataLists();
    }
}
