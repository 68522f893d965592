/*
 * Holds the data for a family home screen in one mutable data class: banners, family and member
 * info, item lists, counters, prompts and links, with no logic of its own.
 */
package com.global.base.json.family

import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.LiveBannerJson
import com.global.base.json.post.FeedJson

/**
 * Every property has a default, so an instance can be built with no arguments. banners starts as
 * an empty ArrayList, but the other lists start null, so readers must handle null. offset, more,
 * medal_cnt and online_cnt are nullable even though their defaults are 0 or false.
 */
data class FamilHomeDataJson(
    var banners: ArrayList<LiveBannerJson>? = ArrayList(),
    var family: FamilyBaseInfoJson? = null,
    var list: List<FamilHomeItemJson>? = null,
    var apply_count: Int = 0,
    var offset: Long? = 0,
    var more: Boolean? = false,

    var family_owner_info: MemberJson? = null,

    // 家族任务
    var mission: FamilyMissionJson? = null,

    // 家族称号
    var award_info: FamilAwardJson? = null,

    // 家族排行榜
    var rank_url: String? = null,

    // 进房间信息
    var group_enter_info: ChatGroupEnterJson? = null,

    // 是否隐藏家族勋章
    var hide_medal: Boolean? = null,

    // 降级提示文案
    var level_down_prompt: String? = null,

    // 家族列表
    var family_list: List<FamilyBaseInfoJson>? = null,
    // 家族广场
    var feed_list: List<FeedJson>? = null,

    // 勋章展示
    var medal_list: List<FamilHomeItemJson>? = null,

    var medal_cnt: Long? = 0,
    // 成员列表展示
    var member_list: List<FamilHomeItemJson>? = null,

    var online_cnt: Long? = 0,

    var my_info: MemberJson? = null,

    var level_up_prompt: FamilyLevelUpJson? = null,

    // 新手介绍弹窗
    var intro_pop: FamilyGuideSheetJson? = null,

    var help_url: String? = null

)
