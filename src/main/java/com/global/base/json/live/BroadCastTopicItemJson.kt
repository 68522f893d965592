/*
 * Holds one broadcast topic entry read from JSON, with its room, member, colors, explain text and
 * display flags. Every property is nullable and has a default, so a key missing from the payload
 * leaves null, or 0 for type.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class BroadCastTopicItemJson(
    var topic_id: Long? = null,
    var topic: String? = null,
    var img: String? = null,
    var rec_desc: ArrayList<String>? = null,
    var default: Boolean? = null,
    var topic_text_color: String? = null,
    var member: MemberJson? = null,
    var room_id: Long? = null,
    var desc: String? = null,
    var topic_bg: String? = null,
    var topic_bg_color: String? = null,
    var topic_start_color: String? = null,
    var topic_end_color: String? = null,
    var explain_icon: String? = null,
    var explain_text: String? = null,
    var debug: String? = null,
    var type: Int? = 0,
    var pop_text_color: String? = null,
    var join_room_from: String? = null,
    var show_welcome_tag: Boolean? = null
)
