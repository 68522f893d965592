package com.global.base.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {

    /**
     * True when the activity behind context is finishing or destroyed, or when there is none.
     * Non-activity contexts (e.g. the application) count as alive.
     */
    @JvmStatic
    fun isDestroy(context: Context?): Boolean {
        var ctx = context ?: return true
        while (ctx is ContextWrapper && ctx !is Activity) {
            ctx = ctx.baseContext ?: return false
        }
        return ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)
    }
}
