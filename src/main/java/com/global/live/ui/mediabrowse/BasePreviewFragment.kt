package com.global.live.ui.mediabrowse

import android.view.View
import androidx.fragment.app.Fragment
import com.global.base.json.img.ImageJson
import com.global.live.ui.mediabrowse.dragzoom.DragZoomLayout

/**
 * One page of the media browser. The page zooms in from the image's thumb rect on entry and back
 * into it on exit (the DragZoomLayout reports state 2 when the exit ends, which closes the
 * browser); without a rect the browser just closes.
 */
abstract class BasePreviewFragment : Fragment() {
    var imageJson: ImageJson? = null
    var mDragZoomLayout: DragZoomLayout? = null

    /**
     * Called when this page becomes the current one.
     */
    abstract fun onPageChange()

    protected fun initDragZoomLayout(dragZoomLayout: DragZoomLayout, rootView: View) {
        mDragZoomLayout = dragZoomLayout
        dragZoomLayout.setOnTransformListener { state ->
            if (state == 2) {
                activity?.finish()
            }
        }
        rootView.setOnClickListener { transformOut() }
    }

    fun transformIn() {
        mDragZoomLayout?.transformIn()
    }

    fun transformOut() {
        val layout = mDragZoomLayout
        if (layout == null || imageJson?.rect == null) {
            activity?.finish()
        } else {
            layout.transformOut()
        }
    }
}
