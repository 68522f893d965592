package com.global.base.utils

import android.os.SystemClock

/**
 * Click throttle shared by the whole app: isFastClick() is true for an accepted click and false
 * for a second click within MIN_CLICK_INTERVAL of the last accepted one.
 */
object FastClickUtils {
    private const val MIN_CLICK_INTERVAL = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return false
        lastClickTime = now
        return true
    }

    @get:JvmName("isFastClickValue")
    val isFastClick: Boolean
        get() = isFastClick()
}
