package com.global.base.json.account

import com.squareup.moshi.JsonClass

/**
 * 账号服务工具
 */
@JsonClass(generateAdapter = true)
data class MeTabToolJson(
    var id: Int? = null,
    var text: String? = null, // 名称
    var icon: String? = null, // 图标
    var url: String? = null,  // 跳转链接
    var badge: String? = null // 角标
)
