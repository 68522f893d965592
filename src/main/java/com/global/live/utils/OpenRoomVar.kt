package com.global.live.utils

/**
 * State of the room being opened and the ext keys that carry where the user came from.
 */
object OpenRoomVar {
    const val FOLLOW_MID = "follow_mid"
    const val FRIEND_FROM = "friend_from"

    /**
     * True from the open request until the room is joined or the open fails.
     */
    var isLoading = false

    @JvmName("isLoadingValue")
    fun isLoading(): Boolean = isLoading

    var lastOpenRoomTime = 0L
}
