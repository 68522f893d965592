package com.global.base.json.live

data class PkRewardDataJson(
    var reward_list: List<RewardJson>? = null,
    var level_up_reward: List<RewardJson>? = null
)
