/*
 * Holds the nullable list of banner items inside the outer banner wrapper.
 */
package com.global.base.json.live

data class GameBannerDataJson2(
    var banners: List<GameBannerItemJson>? = null
)
