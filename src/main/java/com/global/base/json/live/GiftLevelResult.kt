/*
 * Holds wealth and charm level data read by a Moshi generated adapter; every numeric field
 * defaults to 0 and wealth_icon to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftLevelResult(
    /**
     * 下一等级财富值
     */
    var wealth_exp: Long? = 0,
    /**
     * 当前等级
     */
    var wealth_level: Long? = 0,
    /**
     * 升下一级需要的财富值
     */
    var wealth_upgrade_exp: Long? = 0,
    var cur_wealth_rate: Int? = 0,
    var cur_charm_rate: Int? = 0,
    var charm_level: Int? = 0,
    // 财富等级图标
    var wealth_icon: String? = null
)
