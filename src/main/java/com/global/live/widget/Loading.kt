/*
 * Keeps at most one progress dialog per activity in a WeakHashMap keyed by the activity, with the
 * dialog itself held through a WeakReference. Both showLoading and dismiss first unwrap the given
 * context to its activity. showLoading records the new dialog before showing it. dismiss removes
 * the entry before closing, so the next showLoading always builds a fresh dialog.
 */
package com.global.live.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * One modal progress dialog per activity. showLoading while it is already showing does nothing;
 * dismiss closes it. A context that is not (or does not wrap) a live activity is ignored.
 */
object Loading {
    private val dialogs = WeakHashMap<Activity, WeakReference<Dialog>>()

    private fun activityOf(context: Context?): Activity? {
        var ctx = context
        // Unwraps layers such as a theme wrapper until an Activity or a non-wrapper is reached; an
        // application context ends here and yields null.
        while (ctx is ContextWrapper && ctx !is Activity) {
            ctx = ctx.baseContext
        }
        val activity = ctx as? Activity ?: return null
        // A finishing or destroyed activity gives null, so no dialog is attached to a window that
        // is going away.
        return if (activity.isFinishing || activity.isDestroyed) null else activity
    }

    @JvmStatic
    fun showLoading(context: Context?) {
        val activity = activityOf(context) ?: return
        val shown = dialogs[activity]?.get()
        // A cleared reference or a closed dialog falls through, and its entry is replaced below.
        if (shown != null && shown.isShowing) return
        val dialog = Dialog(activity)
        dialog.setContentView(ProgressBar(activity))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With both off, the dialog closes only through dismiss or hideLoading.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialogs[activity] = WeakReference(dialog)
        dialog.show()
    }

    @JvmStatic
    fun dismiss(context: Context?) {
        var ctx = context
        while (ctx is ContextWrapper && ctx !is Activity) {
            ctx = ctx.baseContext
        }
        // The entry is removed even when its dialog is already hidden; a null or non-activity
        // context returns here.
        val dialog = dialogs.remove(ctx as? Activity ?: return)?.get() ?: return
        // A dialog whose activity is already destroyed is only forgotten, not dismissed.
        if (dialog.isShowing && !ctx.isDestroyed) {
            dialog.dismiss()
        }
    }

    /**
     * Same effect as dismiss.
     */
    @JvmStatic
    fun hideLoading(context: Context?) = dismiss(context)
}
