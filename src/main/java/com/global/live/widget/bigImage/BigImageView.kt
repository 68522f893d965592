/*
 * Stacks three full-size children in a FrameLayout: the Fresco thumbnail, the tiling still-image
 * view above it, and the GIF view on top, which is hidden until needed. showImage fetches the
 * encoded bytes through Fresco's pipeline. ImageDownloadSubscriber writes them to a file, and its
 * callbacks, run on the UI thread, call onCacheMiss and then onFinish. onCacheMiss picks the GIF
 * or still view from the file's first bytes. For a still image, the thumbnail is hidden and
 * onFinishLoaded is reported only once the tiling view is ready.
 */
package com.global.live.widget.bigImage

import android.content.Context
import android.graphics.PointF
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.global.live.widget.WebImageView
import pl.droidsonroids.gif.GifImageView
import java.io.File

/**
 * Full-screen image viewer: large still images are shown zoomable and tiled
 * ([SubsamplingScaleImageView]), GIFs play in a [GifImageView]. [showImage] shows the thumbnail,
 * downloads the image (progress goes to the [ProgressIndicator]) and then displays the file.
 */
class BigImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val imageView = SubsamplingScaleImageView(context)
    val gifImageView = GifImageView(context)
    private val thumbView = WebImageView(context)
    private var indicator: ProgressIndicator? = null
    private var indicatorView: View? = null
    private var optimizeDisplay = false

    /** The file on screen, once there is one. */
    var imageFile: File? = null
        private set

    /**
     * The order of addView sets the drawing order: later children are drawn over earlier ones.
     */
    init {
        addView(thumbView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(gifImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        gifImageView.visibility = GONE
        imageView.setOnImageEventListener(object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
            override fun onReady() {
                // fitLongImage needs the source size, which the tiling view knows only once it is
                // ready.
                if (optimizeDisplay) fitLongImage()
                thumbView.visibility = GONE
                indicator?.onFinishLoaded()
            }

            override fun onImageLoadError(e: Exception?) {
                indicator?.onError()
            }
        })
    }

    /** True makes images taller than the screen fill its width, starting at their top. */
    fun setOptimizeDisplay(optimize: Boolean) {
        optimizeDisplay = optimize
    }

    /** Minimum scale type of the still image (SubsamplingScaleImageView.SCALE_TYPE_*). */
    fun setInitScaleType(scaleType: Int) {
        imageView.setMinimumScaleType(scaleType)
    }

    fun setProgressIndicator(indicator: ProgressIndicator) {
        // The previous overlay is removed so only one is shown; the new one is added last, so it
        // is drawn over the images.
        indicatorView?.let { removeView(it) }
        this.indicator = indicator
        indicatorView = indicator.getView(this)?.also { addView(it) }
    }

    /**
     * The child views receive the touches, so the listener is set on them as well as on the frame.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        imageView.setOnClickListener(l)
        gifImageView.setOnClickListener(l)
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        super.setOnLongClickListener(l)
        imageView.setOnLongClickListener(l)
        gifImageView.setOnLongClickListener(l)
    }

    fun showImage(thumbnail: Uri, uri: Uri) {
        // Uri.EMPTY skips the thumbnail.
        if (thumbnail != Uri.EMPTY) thumbView.setImageURI(thumbnail)
        indicator?.onStart()
        // The immediate UI-thread executor makes the subscriber's callbacks run on the main
        // thread, where they touch views.
        Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), null)
            .subscribe(object : ImageDownloadSubscriber(uri) {
                override fun onProgress(progress: Int) {
                    indicator?.onProgress(progress)
                }

                override fun onSuccess(image: File) {
                    // onFinish follows right after the file is handed over; for a still image,
                    // decoding and onReady come later.
                    onCacheMiss(image)
                    onFinish()
                }

                override fun onFail(throwable: Throwable) {
                    indicator?.onError()
                }
            }, UiThreadImmediateExecutorService.getInstance())
    }

    /** Shows a downloaded or local image file. */
    fun onCacheMiss(image: File) {
        imageFile = image
        // The GIF path reports onFinishLoaded at once, while the still path waits for onReady.
        if (isGif(image)) {
            imageView.visibility = GONE
            gifImageView.visibility = VISIBLE
            gifImageView.setImageURI(Uri.fromFile(image))
            thumbView.visibility = GONE
            indicator?.onFinishLoaded()
        } else {
            gifImageView.visibility = GONE
            imageView.visibility = VISIBLE
            imageView.setImage(ImageSource.uri(Uri.fromFile(image)))
        }
    }

    /** Loading has ended. */
    fun onFinish() {
        indicator?.onFinish()
    }

    /**
     * Reads the first three bytes and compares them with the GIF signature; a file that is shorter
     * or unreadable counts as not GIF.
     */
    private fun isGif(file: File): Boolean = try {
        file.inputStream().use { input ->
            val head = ByteArray(3)
            input.read(head) == 3 && String(head) == "GIF"
        }
    } catch (e: Exception) {
        false
    }

    private fun fitLongImage() {
        val sw = imageView.sWidth
        val sh = imageView.sHeight
        if (sw <= 0 || sh <= 0 || width <= 0 || height <= 0) return
        // Applies only when the image is taller relative to its width than the view. With a
        // 1080x1920 view and a 1000x4000 image, 4 > 1.78, so the scale becomes 1.08, centred on
        // the image's top middle.
        if (sh.toFloat() / sw > height.toFloat() / width) {
            val scale = width.toFloat() / sw
            // Raises the maximum zoom to at least twice the fit-width scale, so the user can still
            // zoom in; it never lowers it.
            imageView.maxScale = Math.max(imageView.maxScale, scale * 2)
            imageView.setScaleAndCenter(scale, PointF(sw / 2f, 0f))
        }
    }
}
