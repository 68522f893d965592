/*
 * Mutable data holder for mid, text, time and isMic, all nullable.
 */
package com.global.live.ui.live.base.json

data class YlmJson(
    var mid: Long? = null,
    var text: String? = null,
    var time: Long? = null,
    var isMic: Boolean? = null
)
