/*
 * Carries mission activity data: remaining duration, rewards, mission list, worth and first
 * reward.
 */
package com.global.base.json.live

data class MissionActiJson(
    var remain_dur: Long?,
    var reward_list: ArrayList<MissionRewardJson>?,
    var mission_list: ArrayList<Int>?,
    var worth:Int?,
    var first_reward: Int?
)
