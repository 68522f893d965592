package com.global.live.ui.live.event

/**
 * Posted when a room is being opened, so screens that lead to it can close.
 */
class OpenRoomEvent
