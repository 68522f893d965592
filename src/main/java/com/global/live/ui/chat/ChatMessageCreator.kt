package com.global.live.ui.chat

import android.graphics.BitmapFactory
import com.example.matisse.matisse.media.LocalMedia
import org.json.JSONObject

/**
 * Builds the content of outgoing chat messages.
 */
object ChatMessageCreator {

    /**
     * Image message before upload: {"path", "w", "h"}. The size is read from the file when the
     * picker did not report it. The upload later adds the server "id".
     */
    fun createImageMessage(media: LocalMedia): JSONObject {
        var w = media.width
        var h = media.height
        if (w <= 0 || h <= 0) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(media.path, options)
            w = options.outWidth
            h = options.outHeight
        }
        val json = JSONObject()
        json.put("path", media.path)
        json.put("w", w)
        json.put("h", h)
        return json
    }
}
