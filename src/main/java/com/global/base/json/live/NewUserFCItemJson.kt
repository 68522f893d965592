package com.global.base.json.live

/** One gift of the new-user first-recharge pack (pri_list): its picture, name and how much or how long. */
data class NewUserFCItemJson(
    var icon: String? = null,
    var name: String? = null,
    var reward_desc: String? = null
)
