package com.global.live.ui.live.event

/**
 * Posted when LiveConfig was replaced; isFromNet is true for a config fresh from the server and
 * false for the cached one.
 */
class UpdateLiveConfigEvent(val isFromNet: Boolean = false)
