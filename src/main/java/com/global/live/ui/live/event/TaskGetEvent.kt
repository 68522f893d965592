package com.global.live.ui.live.event

/**
 * A task reward was received; text is the reward text to animate.
 */
class TaskGetEvent(val text: String?)
