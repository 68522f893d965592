package com.global.base.json.account

data class SecondaryProfileJson(
    var cp_info: RelationUserInfoJson? = null,
    var relation_list: List<RelationUserInfoJson>? = null,
    var gift_from_top_list: List<SendGiftUserInfoJson>? = null
)
