package com.global.live.ui.auth.event

/**
 * Asks the open screens to finish (e.g. after the language changed).
 */
class FinishEvent
