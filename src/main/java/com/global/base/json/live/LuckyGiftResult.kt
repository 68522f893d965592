/*
 * Holds a lucky-gift outcome; every property has a default, so any JSON key may be absent.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LuckyGiftResult(
        var lucky_level: Long = 0L, //幸运等级
        var rate: Long = 0L, //中奖倍率
        var total_cash_back: Long = 0L, //总计返点
        var lucky_score: LuckyScoreInfo? = null
)
