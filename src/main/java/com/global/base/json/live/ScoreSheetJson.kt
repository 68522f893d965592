package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * 比分表
 */
@JsonClass(generateAdapter = true)
data class ScoreSheetJson(
    var show: Boolean? = null, // 开关
    var feedback_url: String? = null,
)
