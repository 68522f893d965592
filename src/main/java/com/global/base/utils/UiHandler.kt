/*
 * Wraps one main-looper Handler so callers can post, delay or cancel Runnables from any thread.
 */
package com.global.base.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs actions on the main thread.
 */
object UiHandler {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postAction(action: Runnable) {
        handler.post(action)
    }

    @JvmStatic
    fun postActionDelay(delayMillis: Long, action: Runnable) {
        handler.postDelayed(action, delayMillis)
    }

    @JvmStatic
    fun removeCallbacks(action: Runnable) {
        // Matches by instance, so pass the Runnable that was posted.
        handler.removeCallbacks(action)
    }
}
