/*
 * A tab with id, name and words, an isChange flag and its impressions list.
 */
package com.global.base.json.live

data class ImpressionTabJson(
    var tab_id: Int? = null,
    var words: String? = null,
    var isChange: Boolean? = null,
    var tab_name: String? = null,
    var list: List<ImpressionJson>? = null
)
