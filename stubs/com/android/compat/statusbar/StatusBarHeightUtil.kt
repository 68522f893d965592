// Stand-in for the unpublished com.android.compat.statusbar library: the status bar height.
package com.android.compat.statusbar

import android.content.Context
import android.content.res.Resources

object StatusBarHeightUtil {

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else (24 * res.displayMetrics.density).toInt()
    }
}
