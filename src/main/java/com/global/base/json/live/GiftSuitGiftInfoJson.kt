/*
 * Moshi-serializable data holder with four optional fields, each defaulting to null, and an
 * adapter requested through JsonClass.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftSuitGiftInfoJson(

    /**
     * 礼物图标
     */
    var img: String? = null,

    /**
     * 用户头像
     */
    var avatar: String? = null,

    /**
     * 礼物数量
     */
    var count: Int? = null,

    /**
     * 状态
     */
    var status: Int? = null
)
