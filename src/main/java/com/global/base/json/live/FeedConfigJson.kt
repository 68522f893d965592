/*
 * Holds a refresh_duration value and a tab icon, both nullable.
 */
package com.global.base.json.live

data class FeedConfigJson(
    var refresh_duration: Long? = null,
    var tab_icon: String? = null
)
