package com.global.live.widget.danmu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.LruCache
import com.global.base.utils.SVGAUtil

/**
 * Bullet bubble backgrounds (nine-patch images from the server): downloaded once, kept in memory,
 * and handed out as drawables. Registered listeners hear when a download has finished, so views
 * can ask again.
 */
class DanmakuBitmapManager private constructor() {

    interface DownloadLoadListener {
        fun onFinish() {}
    }

    private val bitmaps = LruCache<String, Bitmap>(32)
    private val loading = HashMap<String, MutableList<DownloadLoadListener>>()
    private val listeners = LinkedHashSet<DownloadLoadListener>()

    fun registerDownloadLoadListener(listener: DownloadLoadListener) {
        listeners.add(listener)
    }

    fun unregisterDownloadLoadListener(listener: DownloadLoadListener) {
        listeners.remove(listener)
    }

    /**
     * The drawable for url when it is ready; otherwise starts the download and returns null
     * (listener, each listener passed for url while it downloads, and the registered listeners are
     * told when it is done).
     */
    fun getOrDownloadNineDrawable(context: Context, url: String?, listener: DownloadLoadListener?): Drawable? {
        if (url.isNullOrEmpty()) return null
        bitmaps.get(url)?.let { return toDrawable(context, it) }
        loading[url]?.let { waiting -> listener?.let { waiting.add(it) }; return null }
        loading[url] = listOfNotNull(listener).toMutableList()
        SVGAUtil.loadAssetFromURL(context, url, object : SVGAUtil.OnDownloadComplete {
            override fun onComplete(path: String) {
                val waiting = loading.remove(url).orEmpty()
                val bitmap = BitmapFactory.decodeFile(path) ?: return
                bitmaps.put(url, bitmap)
                waiting.forEach { it.onFinish() }
                listeners.toList().forEach { it.onFinish() }
            }

            override fun onError() {
                loading.remove(url)
            }
        })
        return null
    }

    private fun toDrawable(context: Context, bitmap: Bitmap): Drawable {
        val chunk = bitmap.ninePatchChunk
        return if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            NinePatchDrawable(context.resources, bitmap, chunk, Rect(), null)
        } else {
            BitmapDrawable(context.resources, bitmap)
        }
    }

    companion object {
        private val shared by lazy { DanmakuBitmapManager() }

        @JvmStatic
        fun getInstance(): DanmakuBitmapManager = shared
    }
}
