/*
 * Fetches a decoded image through Fresco's pipeline and answers once on the main-thread executor,
 * with a bitmap copy or null.
 */
package com.global.base.utils

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.request.ImageRequest

object FrescoUtils {

    fun interface OnLoadListener {
        fun onLoad(bitmap: Bitmap?)
    }

    /**
     * Loads url through Fresco and hands a copy of the bitmap to listener on the main thread;
     * null when loading fails.
     */
    @JvmStatic
    fun loadBitmap(url: String?, listener: OnLoadListener) {
        // An empty url is answered at once, on the caller's thread, without touching Fresco.
        if (url.isNullOrEmpty()) {
            listener.onLoad(null)
            return
        }
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), null)
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                // Fresco's bitmap is valid only during this callback, so the listener gets its own
                // copy; a null config falls back to ARGB_8888.
                listener.onLoad(bitmap?.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                listener.onLoad(null)
            }
        }, UiThreadImmediateExecutorService.getInstance())
    }
}
