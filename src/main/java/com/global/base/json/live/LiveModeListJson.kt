/*
 * Wraps a nullable list of RoomModeItemJson entries, null by default.
 */
package com.global.base.json.live

data class LiveModeListJson(
    var list: List<RoomModeItemJson>? = null
)
