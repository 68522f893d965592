/*
 * Holds an id, a day count and a cost, all nullable.
 */
package com.global.base.json.live

data class CustomBgCoverConfigJson(
    var id: Long? = null,
    var day: Int? = null,
    var cost: Long? = null
)
