/*
 * A mid, avatar, is_choice flag and moved_mic number, all nullable.
 */
package com.global.base.json.live

data class PkSongMapJson(
    var mid: Long? = null,
    var avatar: String? = null,
    var is_choice: Boolean? = null,
    var moved_mic: Int? = null
)
