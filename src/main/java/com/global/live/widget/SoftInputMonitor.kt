package com.global.live.widget

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Watches one activity's window for the soft keyboard: after each layout it compares the visible
 * frame with the window height and tells the listeners when the keyboard shows, hides or changes
 * height. Get the activity's monitor with [from].
 */
class SoftInputMonitor private constructor(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface Listener {
        /**
         * [softInputHeight] is the keyboard height in px (0 when hidden), [statusBarHeight] the
         * top of the visible frame.
         */
        fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int)
    }

    companion object {
        private val monitors = WeakHashMap<Activity, WeakReference<SoftInputMonitor>>()

        @JvmStatic
        fun from(activity: Activity): SoftInputMonitor = monitors[activity]?.get()
            ?: SoftInputMonitor(activity).also { monitors[activity] = WeakReference(it) }
    }

    private val listeners = ArrayList<Listener>()
    private val frame = Rect()
    private var lastHeight = -1

    fun startMonitor(listener: Listener) {
        if (listener in listeners) return
        listeners.add(listener)
        if (listeners.size == 1) {
            lastHeight = -1
            activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    fun stopMonitor(listener: Listener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            monitors.remove(activity)
        }
    }

    override fun onGlobalLayout() {
        val decor = activity.window.decorView
        decor.getWindowVisibleDisplayFrame(frame)
        var height = decor.rootView.height - frame.bottom
        // Anything shorter than a sixth of the window is a navigation bar, not a keyboard.
        if (height < decor.rootView.height / 6) height = 0
        if (height == lastHeight) return
        lastHeight = height
        listeners.toList().forEach { it.onSoftInputVisibilityChanged(height > 0, height, frame.top) }
    }
}
