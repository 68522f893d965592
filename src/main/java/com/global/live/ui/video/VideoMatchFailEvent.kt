package com.global.live.ui.video

/**
 * Video matching failed.
 */
class VideoMatchFailEvent
