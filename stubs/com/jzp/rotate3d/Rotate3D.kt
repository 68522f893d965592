// Stand-in for com.jzp.rotate3d (not served here): turns a parent view over about its Y axis,
// swapping the front (positive) child for the back (negative) child half way.
package com.jzp.rotate3d

import android.app.Activity
import android.view.View

class Rotate3D private constructor(
    private val parent: View,
    private val positive: View,
    private val negative: View,
    private val duration: Long
) {
    fun transform() {
        parent.cameraDistance = 8000 * parent.resources.displayMetrics.density
        parent.animate().rotationY(90f).setDuration(duration / 2).withEndAction {
            positive.visibility = View.GONE
            negative.visibility = View.VISIBLE
            parent.rotationY = -90f
            parent.animate().rotationY(0f).setDuration(duration / 2).start()
        }.start()
    }

    class Builder(activity: Activity) {
        private var parent: View? = null
        private var positive: View? = null
        private var negative: View? = null

        fun setParentView(view: View): Builder = apply { parent = view }

        fun setPositiveView(view: View): Builder = apply { positive = view }

        fun setNegativeView(view: View): Builder = apply { negative = view }

        fun create(): Rotate3D = Rotate3D(parent!!, positive!!, negative!!, 600)
    }
}
