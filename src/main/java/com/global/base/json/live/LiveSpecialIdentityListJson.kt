package com.global.base.json.live

/**
 * 特殊身份
 */
data class LiveSpecialIdentityListJson(
    // 特殊身份 id
    var id: Long? = 0,
    // 图标 url
    var icon: String? = null,
    // 特殊身份描述
    var desc: String? = null,
    // 渐变颜色起始值
    var color: String? = null,
    // 渐变颜色结束值
    var end_color: String? = null
)
