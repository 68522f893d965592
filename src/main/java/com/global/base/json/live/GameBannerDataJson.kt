/*
 * Wraps a nested object that carries the actual banner list.
 */
package com.global.base.json.live

data class GameBannerDataJson(
    var banners: GameBannerDataJson2? = null
)
