/*
 * Nullable pop-up flag, avatar, names, room id and type, and mid, all defaulting to null.
 */
package com.global.base.json.live

data class NewUserJoinJson(
    var is_pop_up: Boolean? = null,
    var avatar: String? = null,
    var name: String? = null,
    var user_name: String? = null,
    var room_id: Long? = null,
    var mid: Long? = null,
    var room_type: Int? = null
)
