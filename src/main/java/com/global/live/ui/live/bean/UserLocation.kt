package com.global.live.ui.live.bean

/**
 * A point on screen in px, e.g. the centre of a mic seat.
 */
data class UserLocation(var x: Int, var y: Int)
