/*
 * Holds a theme's feed title texts, icon, gradient colors and room background. It is
 * Java-serializable, and all of its fields are Strings.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ThemeAssets(
    var feed_title: String? = null,
    var en_feed_title: String? = null,
    var feed_icon: String? = null,
    var feed_start_color: String? = null,
    var feed_end_color: String? = null,
    var constant_room_bg: String? = null
) : java.io.Serializable
