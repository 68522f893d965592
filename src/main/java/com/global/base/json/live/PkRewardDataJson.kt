/*
 * Two nullable lists of PKStageGiftListJson: reward_list and level_up_reward.
 */
package com.global.base.json.live

data class PkRewardDataJson(
    var reward_list: List<PKStageGiftListJson>? = null,
    var level_up_reward: List<PKStageGiftListJson>? = null
)
