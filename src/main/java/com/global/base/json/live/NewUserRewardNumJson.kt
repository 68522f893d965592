/*
 * Holds a new-user reward count, which defaults to 0, and two optional animation strings.
 */
package com.global.base.json.live

data class NewUserRewardNumJson(
    var new_user_reward_num: Int? = 0,
    var box_animation: String? = null,
    var shining_animation: String? = null,
)
