package com.global.live.event

/**
 * Asks the open web windows and sheets to close.
 */
class CloseWindowEvent
