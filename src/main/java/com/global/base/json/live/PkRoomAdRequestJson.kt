/*
 * An Int mid, name, avatar and count_down, all nullable.
 */
package com.global.base.json.live

data class PkRoomAdRequestJson(
    var mid: Int? = null,
    var name: String? = null,
    var avatar: String? = null,
    var count_down: Int? = null
)
