/*
 * A member's mid, name, avatar, frame, score and mvp flag, all nullable.
 */
package com.global.base.json.live

data class PkRoomMemberJson(
    var mid: Long? = null,
    var name: String? = null,
    var avatar: String? = null,
    var frame: String? = null,
    var score: Long? = null,
    var mvp: Boolean? = null
)
