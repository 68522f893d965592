/*
 * Describes one guide gift entry; every property is nullable and defaults to null.
 */
package com.global.base.json.live

data class GuideGiftItemJson(
        var url: String? = null,
        var tag: String? = null,
        var cnt: String? = null,
        var id: Long? = null,
        var title: String? = null
)
