/*
 * Pairs an image URL with a reward count held as a string.
 */
package com.global.base.json.game

data class GameRewardJson(
    var img_url: String? = null,
    var reward_cnt: String? = null
)
