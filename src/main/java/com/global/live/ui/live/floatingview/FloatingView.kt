package com.global.live.ui.live.floatingview

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.global.live.common.AppController
import java.lang.ref.WeakReference

/**
 * The floating room button shown over the app's screens while the user is in a room but not on
 * the room screen. [add] creates it, [attach] / [detach] move it between activities' content
 * views, [remove] takes it away for good.
 */
class FloatingView private constructor() {

    companion object {
        private val instance by lazy { FloatingView() }

        @JvmStatic
        fun get(): FloatingView = instance
    }

    private var view: EnFloatingView? = null
    private var container: WeakReference<FrameLayout>? = null
    private var listener: MagnetViewListener? = null

    /** Creates the button (if there is none) and shows it in the attached activity. */
    fun add() {
        if (view == null) {
            view = EnFloatingView(AppController.instance!!).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    bottomMargin = (120 * resources.displayMetrics.density).toInt()
                }
                magnetViewListener = listener
            }
        }
        container?.get()?.let { addTo(it) }
    }

    /** Removes the button; animated fades it out first. */
    fun remove(animated: Boolean) {
        val v = view ?: return
        view = null
        listener?.onRemove(v)
        val detach = Runnable { (v.parent as? ViewGroup)?.removeView(v) }
        if (animated && v.parent != null) v.animate().alpha(0f).setDuration(200).withEndAction(detach).start() else detach.run()
    }

    /** Shows the button (when it exists) in this activity. */
    fun attach(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        container = WeakReference(content)
        view?.let { addTo(content) }
    }

    fun detach(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        view?.takeIf { it.parent === content }?.let { content.removeView(it) }
        if (container?.get() === content) container = null
    }

    fun listener(listener: MagnetViewListener?) {
        this.listener = listener
        view?.magnetViewListener = listener
    }

    private fun addTo(content: FrameLayout) {
        val v = view ?: return
        if (v.parent === content) return
        (v.parent as? ViewGroup)?.removeView(v)
        content.addView(v)
    }
}
