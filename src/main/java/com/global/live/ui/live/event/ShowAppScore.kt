package com.global.live.ui.live.event

/**
 * Asks the current activity to show the app rating popup.
 */
class ShowAppScore
