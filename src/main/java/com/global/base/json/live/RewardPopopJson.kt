/*
 * Holds a nullable list of RewardJson entries, null by default.
 */
package com.global.base.json.live

data class RewardPopopJson(
    var rewards: List<RewardJson>? = null
)
