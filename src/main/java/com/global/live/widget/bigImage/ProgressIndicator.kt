package com.global.live.widget.bigImage

import android.view.View

/** Receives the loading progress of a [BigImageView]. */
interface ProgressIndicator {
    /** A view to show over the image while loading, or null to show nothing. */
    fun getView(parent: BigImageView): View?

    fun onStart()

    /** Download progress, 0..100. */
    fun onProgress(progress: Int)

    /** The download ended (successfully or not). */
    fun onFinish()

    fun onError()

    /** The image is decoded and on screen. */
    fun onFinishLoaded()
}
