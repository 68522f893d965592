/*
 * Holds a VIP member's id, name, avatar, day and birthday count.
 */
package com.global.base.json.live

data class VipBirthdayMemberJson(
    var mid: Long? = null,
    var name: String? = null,
    var avatar: String? = null,
    var day: Int? = null,
    var birthday_times: Int? = null
)
