/*
 * Glide bitmap transformation that copies the image onto a pooled ARGB_8888 bitmap of the same
 * size and strokes a circle over it. Glide keys its caches by the disk key, equals and hashCode,
 * and all three depend on both border settings.
 */
package com.global.live.glidehelp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Draws a ring of borderWidth px in borderColor just inside the edge of a round image; apply it
 * after CircleCrop.
 */
class GlideCircleWithBorder(private val borderWidth: Float, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Uses the source size, not outWidth and outHeight, so the output keeps the input's
        // dimensions.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
            color = borderColor
        }
        // Half the stroke lies outside the path, so the radius is pulled in by borderWidth / 2.
        // For 100x80 with width 4, the radius is 40 - 2 = 38, and the outer edge sits at 40.
        val radius = minOf(toTransform.width, toTransform.height) / 2f - borderWidth / 2f
        canvas.drawCircle(toTransform.width / 2f, toTransform.height / 2f, radius, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("GlideCircleWithBorder$borderWidth-$borderColor".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is GlideCircleWithBorder && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int = 31 * borderWidth.hashCode() + borderColor
}
