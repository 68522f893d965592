/*
 * Holds one member's profile, as a MemberJson, together with contribution, rank, role, mic and
 * game state, parsed from JSON.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter leaves keys missing from the JSON at their defaults, so absent fields
 * read as null, except mic_invite_status, which reads 0.
 */
@JsonClass(generateAdapter = true)
data class MemberDataJson(
    var member: MemberJson? = null,//人员信息
    var contribution: Double? = null,//贡献值
    var rank: Int? = null,//排名
    var role: Int? = null,//角色
    var last_login_time_str: String? = null,//最后登录时间
    var group_role: Int? = null,//群角色
    var joined: Boolean? = null,
    var isDown: Boolean? = null,//是否处于下麦状态
    var game_status: Int? = null,//游戏状态
    var titleType: Int? = null,//称号
    var member_cnt: Int? = null,//成员数量
    var is_star_user: Boolean? = null,//是否是星安会员
    var mic_invite_status: Int = 0, //抱上麦状态
)
