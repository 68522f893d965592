/*
 * A quick message with optional id, text and typ, each defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuickMsgJson(
    var id: Long? = null,
    var msg: String? = null,
    var typ: Long? = null,
)
