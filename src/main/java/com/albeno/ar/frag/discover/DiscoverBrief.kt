/*
 * Data row that pairs a section title and tag with scan details.
 */
package com.albeno.ar.frag.discover

import com.albeno.ar.util.HSScanDetail

data class DiscoverBrief(val tagC : Int, val title : String, val datas : List<HSScanDetail>) : DiscoverBase(tagC) {

}
