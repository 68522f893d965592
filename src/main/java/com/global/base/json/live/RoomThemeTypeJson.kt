package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * An absent key leaves party_theme_enable false.
 */
@JsonClass(generateAdapter = true)
data class RoomThemeTypeJson(
    var party_theme_enable:Boolean = false
)
