package com.global.live.event

/**
 * Asks the room to minimize the game frame.
 */
class MINIMIZEGameFrameEvent
