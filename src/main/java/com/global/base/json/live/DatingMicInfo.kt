/*
 * Holds a moving value, a chosen member, a hand position, a crown URL and a line flag, all
 * nullable.
 */
package com.global.base.json.live

data class DatingMicInfo(
    var moving_value: Long? = null,
    var moving_choice_member: MovingChoiceMemberJson? = null,
    var moving_hand_pos: Int? = null,
    var crown_url: String? = null,
    var is_need_line: Boolean? = null
)
