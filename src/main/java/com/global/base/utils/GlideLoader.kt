/*
 * Wraps Glide to load images into an ImageView from resource ids, strings or files. Each loader
 * first returns without loading when ActivityUtils.isDestroy reports that the view's context is
 * destroyed. Strings starting with "http" go through ServerConstants.getSuccessUrl and are wrapped
 * in HiyaGlideUrl; other strings go to Glide unchanged. The WebP loaders attach a
 * WebpDrawableTransformation so animated WebP frames are scaled with CenterInside or FitCenter.
 * getWebpPlayTime reads the frame delays of a loaded WebpDrawable through reflection.
 */
package com.global.base.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import cn.galbelor.tieba.ServerConstants

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.lang.reflect.InvocationTargetException

import jp.wasabeef.glide.transformations.BlurTransformation

object GlideLoader {
    /**
     * Resource ids skip the url rewriting and emptiness checks used for strings.
     */
    fun loadImg(imageView: ImageView, redId: Int) {
        if (ActivityUtils.isDestroy(imageView.context)) return
        Glide.with(imageView.context).load(redId).into(imageView)
    }

    fun loadImg(
        imageView: ImageView,
        url: String?,
        @DrawableRes redId: Int? = null,
        requestListener: RequestListener<Drawable?>? = null
    ) {
        // A null or empty url returns before any request is made. The view keeps whatever it
        // showed, and redId is not applied as a placeholder.
        if (url.isNullOrEmpty()) return
        if (ActivityUtils.isDestroy(imageView.context)) return
        when {
            // The listener branch repeats the same http and non-http split as the branches below,
            // adding only the listener call before into.
            requestListener != null ->                 //带Listener
                if (url.startsWith("http")) {
                    var builder = Glide.with(imageView.context)
                        .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))

                    redId?.let {
                        // The same redId serves as both the placeholder during loading and the
                        // image shown on failure.
                        builder = builder.error(it).placeholder(it)
                    }

                    builder.listener(requestListener).into(imageView)
                } else {
                    var builder = Glide.with(imageView.context)
                        .load(url)

                    redId?.let {
                        builder = builder.error(it).placeholder(it)
                    }

                    builder.listener(requestListener).into(imageView)
                }
            url.startsWith("http") -> {
                var builder = Glide.with(imageView.context)
                    .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))

                redId?.let {
                    builder = builder.error(it).placeholder(it)
                }

                builder.into(imageView)
            }
            else -> {
                var builder = Glide.with(imageView.context).load(url)

                redId?.let {
                    builder = builder.error(it).placeholder(it)
                }

                builder.into(imageView)
            }
        }
    }

    /**
     * Unlike the other string loaders, there is no null or empty check and no http rewriting, so
     * url goes to Glide as given. blurRadius and sampling go straight to BlurTransformation.
     */
    fun loadBlur(imageView: ImageView, url: String?, blurRadius: Int, sampling: Int) {
        if (ActivityUtils.isDestroy(imageView.context)) return
        Glide.with(imageView.context).load(url).apply(
            RequestOptions
                .bitmapTransform(
                    BlurTransformation(blurRadius, sampling)
                )
        ).into(imageView)
    }

    fun loadWebP(
        imageView: ImageView,
        url: String?,
        requestListener: RequestListener<Drawable?>? = null
    ) {
        if (url.isNullOrEmpty()) return
        if (ActivityUtils.isDestroy(imageView.context)) return

        // With optionalTransform, the CenterInside transformation applies only when the result is
        // a WebpDrawable, and other resource types are not rejected. Each frame is scaled while
        // the animation is kept.
        val scale = CenterInside()
        when {
            requestListener != null -> if (url.startsWith("http")) {
                Glide.with(imageView.context)
                    .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                    .listener(requestListener)
                    .into(imageView)
            } else {
                Glide.with(imageView.context)
                    .load(url)
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                    .listener(requestListener)
                    .into(imageView)
            }
            url.startsWith("http") -> {
                Glide.with(imageView.context)
                    .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                    .into(imageView)
            }
            else -> {
                Glide.with(imageView.context).load(url).optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(scale)
                ).into(imageView)
            }
        }
    }

    fun loadWebPRadius(
        imageView: ImageView,
        url: String?,
        roundingRadius: Int,
        requestListener: RequestListener<Drawable?>? = null
    ) {
        // Here url is passed to Glide without the emptiness check or the HiyaGlideUrl wrapping, so
        // an http url loads without getSuccessUrl applied. Rounded corners are added through apply
        // with a bitmap transformation.
        if (ActivityUtils.isDestroy(imageView.context)) return
        val scale = CenterInside()
        if (requestListener == null) {
            Glide.with(imageView.context)
                .load(url)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(roundingRadius)))
                .into(imageView)
        } else {
            Glide.with(imageView.context)
                .load(url)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(roundingRadius)))
                .listener(requestListener)
                .into(imageView)
        }
    }

    /**
     * Sets only a placeholder and no error drawable. If the load fails, what the view shows is
     * left to Glide's default.
     */
    fun loadWebP(imageView: ImageView, url: String?, @DrawableRes placeholder: Int) {
        if (url.isNullOrEmpty()) return
        if (ActivityUtils.isDestroy(imageView.context)) return
        val scale = CenterInside();
        if (url.startsWith("http")) {
            Glide.with(imageView.context)
                .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                .placeholder(placeholder)
                .into(imageView)
        } else {
            Glide.with(imageView.context)
                .load(url)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                .placeholder(placeholder)
                .into(imageView)
        }
    }

    fun loadWebP(imageView: ImageView, redId: Int) {
        if (ActivityUtils.isDestroy(imageView.context)) return
        val scale = CenterInside();
        Glide.with(imageView.context).load(redId).optionalTransform(
            WebpDrawable::class.java,
            WebpDrawableTransformation(scale)
        ).into(imageView)
    }

    fun loadWebPFitXY(imageView: ImageView, redId: Int) {
        if (ActivityUtils.isDestroy(imageView.context)) return
        // FitCenter keeps the aspect ratio and scales the image to fit inside the view. This
        // differs from CenterInside, which does not scale smaller images up.
        val scale = FitCenter();
        Glide.with(imageView.context).load(redId).optionalTransform(
            WebpDrawable::class.java,
            WebpDrawableTransformation(scale)
        ).into(imageView)
    }

    fun loadWebPFitXY(
        imageView: ImageView,
        url: String?,
        requestListener: RequestListener<Drawable?>? = null
    ) {
        if (url.isNullOrEmpty()) return
        if (ActivityUtils.isDestroy(imageView.context)) return
        val scale = FitCenter()
        if (requestListener == null) {
            if (url.startsWith("http")) {
                Glide.with(imageView.context)
                    .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                    .into(imageView)
            } else {
                Glide.with(imageView.context)
                    .load(url)
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                    .into(imageView)
            }
        } else {
            if (url.startsWith("http")) {
                Glide.with(imageView.context)
                    .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                    .listener(requestListener)
                    .into(imageView)
            } else {
                Glide.with(imageView.context)
                    .load(url)
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(scale))
                    .listener(requestListener)
                    .into(imageView)
            }
        }
    }

    fun loadWebP(imageView: ImageView, file: File) {
        if (ActivityUtils.isDestroy(imageView.context)) return
        val scale = CenterInside()
        Glide.with(imageView.context).load(file).optionalTransform(
            WebpDrawable::class.java,
            WebpDrawableTransformation(scale)
        ).into(imageView)
    }

    /**
     * Sets how many times the WebP animation repeats, by passing count straight to
     * WebpDrawable.setLoopCount.
     */
    fun setLoopCount(resource: WebpDrawable, count: Int) {
        resource.setLoopCount(count)
    }

    /**
     * Webp 动图总的时长
     */
    fun getWebpPlayTime(resource: Drawable): Int {
        // The caller must pass a WebpDrawable. Any other Drawable throws ClassCastException, which
        // none of the catch blocks below handle.
        val drawable = resource as WebpDrawable
        try {
            // 通过 WebpDrawable 获取到 WebpState 对象
            val stateField = WebpDrawable::class.java.getDeclaredField("state")
            stateField.isAccessible = true

            // 通过 WebpState 获取到 WebpFrameLoader 对象
            val frameLoader = Class.forName("com.bumptech.glide.integration.webp.decoder.WebpDrawable\$WebpState")
                    .getDeclaredField("frameLoader")
            frameLoader.isAccessible = true

            val gifDecoder = Class.forName("com.bumptech.glide.integration.webp.decoder.WebpFrameLoader")
                    .getDeclaredField("gifDecoder")
            gifDecoder.isAccessible = true

            // 获取到 GifDecoder 对象
            val gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder")
            // Follows the chain from the drawable's state, to its frameLoader, to its gifDecoder,
            // reading private fields made accessible above. The result is the decoder that holds
            // the frame timings.
            val gifDecoderObject = gifDecoder[frameLoader[stateField[resource]]]
            // getDelay takes a frame index. Looking it up once here lets the loop below reuse the
            // same Method for every frame.
            val method = gifDecoderClass.getDeclaredMethod("getDelay", Int::class.javaPrimitiveType)
            method.isAccessible = true
            var time = 0
            // 遍历通过 GifDecoder 获取到每一帧的时间间隔
            for (i in 0 until drawable.frameCount) {
                val delay = method.invoke(gifDecoderObject, i) as Int
                time += delay
            }
            return time
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return 0
    }
}
