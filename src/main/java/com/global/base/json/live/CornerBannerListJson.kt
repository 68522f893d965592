/*
 * Holds banner lists and a user mission entry; each must be passed, possibly as null.
 */
package com.global.base.json.live

data class CornerBannerListJson(var corner_banners: List<ActivityEnterJson>?,
    var user_mission: ActivityEnterJson?,
    var corner_banners_v2: ArrayList<ActivityEnterJson>?)
