/*
 * Holds a list of BgCoverGroupJson plus more, offset and auditing_bg_cnt values.
 */
package com.global.base.json.live

data class BgCoverListJson (
    var more: Int = 0,
    var list: List<BgCoverGroupJson>? = null,
    var offset: String? = null,
    var auditing_bg_cnt: Int? = null,
)
