package com.solvevio.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextCompatExt {

    /**
     * The activity behind the context, unwrapping ContextWrappers; null when there is none.
     */
    @JvmStatic
    fun covertContext2Activity(context: Context?): Activity? {
        var c = context
        while (c != null) {
            if (c is Activity) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }
}
