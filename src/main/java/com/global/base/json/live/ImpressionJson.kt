/*
 * One impression's id, words, tab name and index, each nullable with null defaults.
 */
package com.global.base.json.live

data class ImpressionJson(
    var id: Long? = null,
    var words: String? = null,
    var tab_name: String? = null,
    var index: Int? = null
)
