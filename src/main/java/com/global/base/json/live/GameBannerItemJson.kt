/*
 * One banner entry; every field is nullable and defaults to null.
 */
package com.global.base.json.live

data class GameBannerItemJson(
    var id: Long? = null,
    var cover: String? = null,
    var link: String? = null,
    var has_dot: Boolean? = null
)
