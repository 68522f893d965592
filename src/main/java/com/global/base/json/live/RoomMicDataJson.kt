/*
 * Plain wrapper that holds one nullable RoomMic in mic_room_info.
 */
package com.global.base.json.live

data class RoomMicDataJson(
    var mic_room_info: RoomMic?
)
