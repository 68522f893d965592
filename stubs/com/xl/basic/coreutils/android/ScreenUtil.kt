// Stand-in for the unpublished com.xl.basic.coreutils library: screen size in pixels.
package com.xl.basic.coreutils.android

import android.content.Context

object ScreenUtil {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
