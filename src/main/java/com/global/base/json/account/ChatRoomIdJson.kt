/*
 * Holds one nullable room id and is marked for a generated Moshi adapter.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatRoomIdJson (
    var room_id: Long? = null
)
