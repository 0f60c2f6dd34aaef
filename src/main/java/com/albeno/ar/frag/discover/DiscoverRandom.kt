/*
 * Data row for a random Discover section that holds a tag, a title and scan details.
 */
package com.albeno.ar.frag.discover

import com.albeno.ar.util.HSScanDetail

data class DiscoverRandom(val tagR : Int, val title: String, val datas : List<HSScanDetail>) : DiscoverBase(tagR){

}
