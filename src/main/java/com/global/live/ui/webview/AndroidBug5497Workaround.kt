/*
 * Keeps the activity's content view as tall as the part of the window still visible, so a soft
 * keyboard shrinks the page instead of covering its inputs. The constructor takes the first child
 * of the content frame and adds a global layout listener to it. On each layout pass, the listener
 * compares the visible height with the last one seen and, if it changed, sets the child's layout
 * height and requests layout.
 */
package com.global.live.ui.webview

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Android 键盘把输入框顶掉的问题解决
 */
class AndroidBug5497Workaround(activity: Activity) {

    private var mChildOfContent: View? = null
    private var usableHeightPrevious = 0
    private var frameLayoutParams: ViewGroup.LayoutParams? = null

    private fun computeUsableHeight(): Int {
        val r = Rect()
        // With no child the rectangle stays empty, so the result is 0.
        mChildOfContent?.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    init {
        val content = activity.findViewById<View>(android.R.id.content) as ViewGroup
        mChildOfContent = content.getChildAt(0)
        mChildOfContent?.viewTreeObserver?.addOnGlobalLayoutListener {
            possiblyResizeChildOfContent()
        }
        frameLayoutParams = mChildOfContent?.layoutParams as ViewGroup.LayoutParams
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = mChildOfContent?.rootView?.height ?: 0
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // More than a quarter hidden counts as a keyboard. With root 2000 and visible 1200,
            // the difference is 800 > 500, so the height becomes 1200. With visible 1900, the
            // difference is 100, so the height stays 2000.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams?.height = usableHeightSansKeyboard - heightDifference
            } else {
                frameLayoutParams?.height = usableHeightSansKeyboard
            }
            mChildOfContent?.requestLayout()
            // requestLayout fires this listener again; the stored height makes that pass skip
            // resizing.
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
