/*
 * Holds one optional reward text string.
 */
package com.global.base.json.live

data class RewardJson(
    var reward_text: String?
)
