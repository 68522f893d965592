/*
 * As a data class, its equality and copy cover all four nullable fields.
 */
package com.global.live.json.chat

data class ChatHighLightJson(
    var type: Int? = null,
    var text: String? = null,
    var url: String? = null,
    var from: String? = null
)
