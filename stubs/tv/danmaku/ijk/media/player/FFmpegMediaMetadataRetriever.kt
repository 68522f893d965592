// Stand-in for the custom ijkplayer FFmpegMediaMetadataRetriever (not published anywhere): reads
// metadata and frames through android.media.MediaMetadataRetriever. Keys are the FFmpeg names
// com.solvevio.media.FFmpegMetaRetriever passes; option codes equal Android's OPTION_* values.
package tv.danmaku.ijk.media.player

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

class FFmpegMediaMetadataRetriever {
    private val retriever = MediaMetadataRetriever()

    fun setDataSource(path: String) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            retriever.setDataSource(path, HashMap())
        } else {
            retriever.setDataSource(path)
        }
    }

    fun extractMetadata(key: String): String? {
        val androidKey = when (key) {
            "duration" -> MediaMetadataRetriever.METADATA_KEY_DURATION
            "video_width" -> MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
            "video_height" -> MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
            "rotate" -> MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
            else -> return null
        }
        return retriever.extractMetadata(androidKey)
    }

    fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? = retriever.getFrameAtTime(timeUs, option)

    fun release() {
        retriever.release()
    }
}
