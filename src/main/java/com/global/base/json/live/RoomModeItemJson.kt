/*
 * Holds one room mode entry with an optional id, name and description.
 */
package com.global.base.json.live

data class RoomModeItemJson(
    var id: Long? = null,
    var desc: String? = null,
    var name: String? = null
)
