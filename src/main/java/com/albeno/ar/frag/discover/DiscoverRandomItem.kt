/*
 * Pairs a title with a list of ISARRandomInfo records from the SDK model.
 */
package com.albeno.ar.frag.discover

import com.albeno.sdk.model.ISARRandomInfo

data class DiscoverRandomItem(val title: String, val datas: List<ISARRandomInfo>) {

}
