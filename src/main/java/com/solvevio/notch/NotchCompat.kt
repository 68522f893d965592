package com.solvevio.notch

import android.os.Build
import android.view.Window

/**
 * Screen cut-out (notch) checks.
 */
class NotchCompat private constructor() {

    /**
     * True when the window's screen has a cut-out (Android P and later report it).
     */
    fun hasNotchInScreen(window: Window?): Boolean {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        return window.decorView.rootWindowInsets?.displayCutout != null
    }

    companion object {
        private val shared by lazy { NotchCompat() }

        @JvmStatic
        fun getInstance(): NotchCompat = shared
    }
}
