package com.global.live.widget.common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.solvevio.common.base.BaseApplication

/**
 * [ImageTextSpan] showing the image at [url]: "res:///id" resources are set at once, other urls
 * load through Fresco (decoded no larger than [maxSize] px) with [placeholderRes] shown meanwhile.
 */
class UrlImageSpan(url: String?, maxSize: Int, placeholderRes: Int) : ImageTextSpan() {

    /** Same, and [view] is redrawn when the image arrives. */
    constructor(url: String?, maxSize: Int, placeholderRes: Int, view: View) : this(url, maxSize, placeholderRes) {
        attach(view)
    }

    init {
        val context = BaseApplication.getAppContext()
        val resId = if (url?.startsWith("res:///") == true) url.substring(7).toIntOrNull() else null
        if (resId != null) {
            drawable = ContextCompat.getDrawable(context, resId)
        } else {
            drawable = ContextCompat.getDrawable(context, placeholderRes)
            if (!url.isNullOrEmpty()) {
                val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(ResizeOptions(maxSize, maxSize))
                    .build()
                Fresco.getImagePipeline().fetchDecodedImage(request, null)
                    .subscribe(object : BaseBitmapDataSubscriber() {
                        override fun onNewResultImpl(bitmap: Bitmap?) {
                            // The pipeline recycles its bitmap after this call, so a copy is kept.
                            bitmap?.let { drawable = BitmapDrawable(context.resources, it.copy(it.config, false)) }
                        }

                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        }
                    }, UiThreadImmediateExecutorService.getInstance())
            }
        }
    }
}
