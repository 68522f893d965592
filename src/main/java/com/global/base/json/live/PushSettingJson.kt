/*
 * Holds four push setting values as nullable integers.
 */
package com.global.base.json.live

data class PushSettingJson(
    var app_inside_push: Int? = null,
    var friend_msg_push: Int? = null,
    var live_reminder_push: Int? = null,
    var show_preview_text: Int? = null
)
