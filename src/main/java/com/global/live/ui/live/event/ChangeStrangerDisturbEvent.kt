package com.global.live.ui.live.event

/**
 * isShut true when messages from strangers are to be folded away.
 */
class ChangeStrangerDisturbEvent(val isShut: Boolean)
