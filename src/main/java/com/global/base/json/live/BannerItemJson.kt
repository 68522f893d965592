/*
 * One banner slot: a nullable banner list, a play duration and a close flag.
 */
package com.global.base.json.live

import java.util.ArrayList

data class BannerItemJson(
    var banners: ArrayList<LiveBannerJson>?,
    var duration: Long,                //播放时长
    var enable_close: Int            // 是否允许关闭
)
