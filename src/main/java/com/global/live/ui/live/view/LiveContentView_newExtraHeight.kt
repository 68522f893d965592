/*
 * Returns the status bar height for the stored Context through StatusBarHeightUtil, measured again
 * on every call.
 */
package com.global.live.ui.live.view

import android.content.Context

import com.android.compat.statusbar.StatusBarHeightUtil

internal class LiveContentView_newExtraHeight(
    private val context: Context
) : Function0<Int> {
    override fun invoke()= StatusBarHeightUtil.getStatusBarHeight(context)

}
