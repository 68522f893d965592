package com.global.live.ui.live.event

/**
 * Asks the room to toggle the clear-screen mode.
 */
class ClickClearScreenEvent
