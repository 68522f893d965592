// Stand-in for the unpublished com.android.compat.statusbar library: status-bar colour and icon flags.
package com.android.compat.statusbar

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarCompat {

    /** dark = true asks for dark status-bar icons (a light status bar). */
    @JvmStatic
    fun setLightStatusBar(window: Window, dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /** The status bar's area in window coordinates. */
    @JvmStatic
    fun getStatusBarRect(window: Window): Rect {
        val height = StatusBarHeightUtil.getStatusBarHeight(window.context)
        return Rect(0, 0, window.decorView.width, height)
    }
}
