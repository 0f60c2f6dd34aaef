/*
 * Base type holding an integer tag for discover entries; tags run 0 to 2.
 */
package com.albeno.ar.frag.discover

/**
 *  发现页面
 */
abstract class DiscoverBase(val tag: Int) {
    companion object {
        val tagPraise = 0
        val tagHistory = tagPraise + 1
        val tagRandom = tagHistory + 1
    }
}
