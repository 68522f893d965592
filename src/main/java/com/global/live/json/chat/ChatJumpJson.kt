/*
 * Carries the texts shown for a chat jump from one title to another, with tips and optional
 * highlight lists.
 */
package com.global.live.json.chat

import androidx.annotation.Keep
import java.util.ArrayList

/**
 * Every field, including both highlight lists, defaults to null.
 */
@Keep
data class ChatJumpJson(
    var from_title: String? = null,
    var to_title: String? = null,
    var tips: String? = null,
    var from_title_highlight: ArrayList<ChatHighLightJson>? = null,
    var to_title_highlight: ArrayList<ChatHighLightJson>? = null,
    var hide_mid: Long? = null, //隐藏mid设置

    )
