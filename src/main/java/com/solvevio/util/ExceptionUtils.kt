package com.solvevio.util

import android.util.Log

object ExceptionUtils {

    /**
     * The throwable with its causes and stack as text.
     */
    @JvmStatic
    fun stackWrapper(throwable: Throwable?): String = Log.getStackTraceString(throwable)
}
