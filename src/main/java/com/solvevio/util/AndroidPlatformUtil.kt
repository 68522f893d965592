/*
 * Shows and hides the soft keyboard through InputMethodManager. The activity overload finds a view
 * and hands it to the context/view overload. A null context or view makes each call return without
 * effect.
 */
package com.solvevio.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object AndroidPlatformUtil {

    @JvmStatic
    fun showSoftInput(view: View?, context: Context?) {
        if (context == null || view == null) return
        // The view takes focus first so the keyboard opens for it.
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideSoftInput(context: Context?, view: View?) {
        if (context == null || view == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the keyboard of whatever view of the activity has the focus.
     */
    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        // Falls back to the decor view when nothing has focus, since its window token still names
        // the activity's window.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideSoftInput(activity, view)
    }
}
