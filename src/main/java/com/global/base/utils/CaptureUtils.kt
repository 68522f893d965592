package com.global.base.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

object CaptureUtils {

    /**
     * Draws the view as it is on screen into a bitmap; null while it has no size.
     */
    @JvmStatic
    fun captureView(view: View?): Bitmap? {
        if (view == null || view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Like captureView, on a white background, for saving as JPEG.
     */
    @JvmStatic
    fun captureView1(view: View?): Bitmap? {
        if (view == null || view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Adds the bitmap to the device gallery as a JPEG (on the io scheduler) and emits its uri.
     */
    @JvmStatic
    fun saveToGallery(context: Context, bitmap: Bitmap): Observable<Uri> {
        return Observable.fromCallable {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "Picture_" + System.currentTimeMillis() + ".jpg")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("gallery insert failed")
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                ?: throw IllegalStateException("gallery write failed")
            uri
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Writes the bitmap as a JPEG to path (on the io scheduler) and emits the file's uri.
     */
    @JvmStatic
    fun saveToFile(bitmap: Bitmap, path: String): Observable<Uri> {
        return Observable.fromCallable {
            val file = File(path)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            Uri.fromFile(file)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * File path behind a content uri from the gallery; the uri's own path when it has none.
     */
    @JvmStatic
    fun getRealPathFromURI(uri: Uri, context: Context): String? {
        if (uri.scheme == "file") return uri.path
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.path
        } catch (e: Exception) {
            uri.path
        }
    }
}
