package com.global.base.json.live

/**
 * One entry of the room's banner column. Entries are equal when their type is, so a banner list
 * holds at most one entry per type.
 */
class UserBannerJson(var type: Int = 0, var coffer: CofferDataJson? = null) {
    var count: Int? = null
    var redCount: Int? = null
    var user_mission_com_nums: Int? = null

    override fun equals(other: Any?): Boolean {
        return other is UserBannerJson && other.type == type
    }

    override fun hashCode(): Int {
        return type
    }
}
