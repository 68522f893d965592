package com.global.base.json.post

data class GiftUserDataJson(
    var gift_user_list: List<GiftUserJson>? = null,
    var more: Boolean? = null,
    var offset: Long? = null
)
