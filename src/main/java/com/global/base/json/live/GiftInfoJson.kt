/*
 * Plain holder of gift details, every field nullable and defaulting to null.
 */
package com.global.base.json.live

data class GiftInfoJson(
    var icon: String? = null,
    var price: String? = null,
    var cnt: Int? = null,
    var tag: String? = null,
    var name: String? = null
)
