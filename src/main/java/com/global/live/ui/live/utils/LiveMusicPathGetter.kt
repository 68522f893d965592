package com.global.live.ui.live.utils

/**
 * Same as liveMusicPath, for callers that use the function form.
 */
fun getLiveMusicPath(): String = liveMusicPath
