package com.global.base.json

import com.global.base.json.account.MemberJson
import com.global.base.json.live.LiveBannerJson

/**
 * A page of items of type T (more and offset drive paging) with the extras some lists carry:
 * content and the remind users for the post list, url, rank_url and banners for the family list.
 */
data class BaseDataJson4<T>(
    var list: ArrayList<T>? = null,
    var more: Boolean = false,
    var offset: Long? = null,
    var content: String? = null,
    var remind_user_list: List<MemberJson>? = null,
    var remind_user_count: Int = 0,
    var url: String? = null,
    var rank_url: String? = null,
    var banners: List<LiveBannerJson>? = null
)
