/*
 * Data row for a Discover section header that holds a title and a tag.
 */
package com.albeno.ar.frag.discover

data class DiscoverCategory(val tagC : Int, val title : String) : DiscoverBase(tagC) {

}
