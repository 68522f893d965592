/*
 * Holds a chat task payload: a jump URL, explanation content and task missions.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatTaskDataJson(
        var jump_url: String?,
        var content_list: List<ChatExplainJson>? = null,
        var mission_list: ArrayList<ChatTaskJson>?
)
