/*
 * Holds the text of a brand brief header: title, detail, phone and address.
 */
package com.albeno.ar.frag.discover

data class BrandBrief(val title: String, val detail: String, val tel: String, val addr: String)
