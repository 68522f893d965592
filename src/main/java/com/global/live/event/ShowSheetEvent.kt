package com.global.live.event

/**
 * Asks the room to open scheme.
 */
class ShowSheetEvent(val scheme: String?)
