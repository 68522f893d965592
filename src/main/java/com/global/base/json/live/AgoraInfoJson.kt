/*
 * Holds a channel name and a token string, both nullable.
 */
package com.global.base.json.live

data class AgoraInfoJson(
    var channel: String? = null,
    var token: String? = null
)
