/*
 * Holds six optional LiveAirItemJson entries, each null by default; the annotation asks Moshi to
 * generate its adapter, and the property names serve as JSON keys.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveAirJson(
        //屏蔽关注
        var open_forbid_follow: LiveAirItemJson? = null,

        //未查到主播信息
        var open_failed_to_find: LiveAirItemJson? = null,

        //空态背景
        var homepage_background: LiveAirItemJson? = null,

        //收藏后只用于该直播推送
        var customized_push: LiveAirItemJson? = null,

        var share: LiveAirItemJson? = null,

        //动态贴
        var img_dmk: LiveAirItemJson? = null,
)
