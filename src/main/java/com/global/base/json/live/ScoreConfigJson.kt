package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * 比分表配置
 */
@JsonClass(generateAdapter = true)
data class ScoreConfigJson(
    var samples_per_sec: Int? = null, // 采样频率，每秒采样次数
)
