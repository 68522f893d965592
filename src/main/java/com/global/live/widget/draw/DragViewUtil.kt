/*
 * Makes a view draggable by moving its translationX/Y with the finger, clamped so it stays inside
 * its parent, while a quick tap that never moved still fires its click. Each call to drag keeps
 * its own last position, down time and moved flag in locals captured by the single touch listener
 * it installs.
 */
package com.global.live.widget.draw

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

object DragViewUtil {

    /**
     * Lets the user drag view around inside its parent. A touch shorter than clickTime (ms) that
     * hardly moves still counts as a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun drag(view: View, clickTime: Long) {
        val slop = ViewConfiguration.get(view.context).scaledTouchSlop
        var lastX = 0f
        var lastY = 0f
        var downTime = 0L
        var moved = false
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates are used because they do not shift as the view itself
                    // moves under the finger.
                    lastX = event.rawX
                    lastY = event.rawY
                    downTime = System.currentTimeMillis()
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY
                    // Dragging starts only once the finger passes the touch slop on either axis;
                    // after that every move counts.
                    if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true
                        val parent = v.parent as? ViewGroup
                        var tx = v.translationX + dx
                        var ty = v.translationY + dy
                        if (parent != null) {
                            // With left 20 and right 120 in a 300-wide parent, translationX stays
                            // within -20..180.
                            tx = tx.coerceIn(-v.left.toFloat(), (parent.width - v.right).toFloat())
                            ty = ty.coerceIn(-v.top.toFloat(), (parent.height - v.bottom).toFloat())
                        }
                        v.translationX = tx
                        v.translationY = ty
                        // The anchor moves only after a real move, so motion below the slop adds
                        // up until it crosses the threshold.
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (!moved && System.currentTimeMillis() - downTime < clickTime) {
                        v.performClick()
                    }
                }
            }
            // All events are consumed, so the view's click comes only from the performClick above.
            true
        }
    }
}
