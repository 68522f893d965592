package com.global.live.ui.live.event

/**
 * Asks the main screen to show the user mission popup.
 */
class ShowMissionDialog
