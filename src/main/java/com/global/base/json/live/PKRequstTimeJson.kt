/*
 * Holds only a nullable apply_count_down value.
 */
package com.global.base.json.live

data class PKRequstTimeJson(
    var apply_count_down: Int? = null
)
