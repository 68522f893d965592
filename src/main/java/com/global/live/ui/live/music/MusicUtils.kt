package com.global.live.ui.live.music

import android.content.Context
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import java.io.File

/**
 * Finds local music for the room music player.
 */
object MusicUtils {

    /**
     * All music files known to the media store that still exist, newest first.
     */
    fun scanMusic(context: Context): ArrayList<MusicJson> {
        val list = ArrayList<MusicJson>()
        val projection = arrayOf(
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST
        )
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
            MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
            MediaStore.Audio.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getString(0) ?: continue
                if (!File(path).exists()) continue
                val music = MusicJson()
                music.fileUrl = path
                music.name = cursor.getString(1) ?: File(path).nameWithoutExtension
                music.author = cursor.getString(2)
                list.add(music)
            }
        }
        return list
    }

    /**
     * The music at path, named by the file's metadata (name stays null when it has none).
     */
    fun getMusicFromPath(path: String?): MusicJson {
        val music = MusicJson()
        music.fileUrl = path
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            // Without a title in the file, its name stands, as for the scanned songs.
            music.name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: File(path ?: "").name
            music.author = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
        } catch (ignored: Exception) {
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
        return music
    }
}
