/*
 * Holds one nullable string as the content of a shared room.
 */
package com.global.base.json.group

data class ShareRoomJson(var content: String?)
