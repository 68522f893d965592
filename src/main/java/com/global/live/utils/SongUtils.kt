/*
 * Finds, checks and downloads the local audio and lyric files for songs. Each file lives under
 * PathManager's song directory for a folder key: the song's sid, or URL_SONG_PATH or
 * URL_SONG_WORD_PATH for files fetched by bare url. It is named by the MD5 key of its source url,
 * with .mp3 added for audio and nothing added for lyrics. The get, exist and downLoad methods each
 * rebuild that path themselves, so all of them must build it the same way to find each other's
 * files. The file also holds a blocking fetch that only logs its result, and a wired-headset
 * check.
 */
package com.global.live.utils

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build

import com.download.FileDownloadManager
import com.global.base.json.song.SongJson
import com.global.base.json.song.SongSearchItemJson
import com.solvevio.common.PathManager
import com.solvevio.util.MD5Utils
import com.liulishuo.filedownloader.FileDownloadListener
import com.xl.basic.coreutils.log.XLLog

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object SongUtils {

    /**
     * These folder keys keep files fetched by bare url apart from the per-sid folders; the url
     * download calls pass the same constant as their folder argument.
     */
    const val URL_SONG_PATH = "url_song_path"
    const val URL_SONG_WORD_PATH = "url_song_word_path"

    /**
     * Returns the lyric path only if the file is already on disk, else null. A null song makes
     * song?.sid.toString() yield the text "null", so that becomes the folder name looked up.
     */
    fun getSongWordURL(item: SongSearchItemJson): String? {
        val song = item.song
        val bzw =
            PathManager.getInstance().getASongDir(song?.sid.toString()) + "//" + MD5Utils
                .getMd5Key(song?.lrc_url)
        val file = File(bzw)
        return if (file.exists()) {
            bzw
        } else null
    }

    /**
     * Same existence check for a lyric fetched by bare url, looked up under the URL_SONG_WORD_PATH
     * folder.
     */
    fun getSongWordURLFromUrl(url: String): String? {
        val bzw =
            PathManager.getInstance().getASongDir(URL_SONG_WORD_PATH) + "//" + MD5Utils
                .getMd5Key(url)
        val file = File(bzw)
        return if (file.exists()) {
            bzw
        } else null
    }

    /**
     * Picks a playable audio path. For tab_from 2 only the mp3_url file counts; otherwise the
     * processed_url file is tried first, then the mp3_url file. Example: tab_from 0, processed
     * file missing, mp3 file present gives the mp3 path. Returns null when every candidate is
     * absent.
     */
    fun getSongURL(item: SongSearchItemJson): String? {
        val song = item.song
        val sidUrl =
            PathManager.getInstance().getASongDir(song?.sid.toString()) + "//" + MD5Utils
                .getMd5Key(song?.processed_url) + ".mp3"
        val file = File(sidUrl)
        //类型为2时只使用原始mp3
        if (item.tab_from == 2) {
            val mp3sidUrl =
                PathManager.getInstance().getASongDir(song?.sid.toString()) + "//" + MD5Utils
                    .getMd5Key(song?.mp3_url) + ".mp3"
            val mpfile = File(mp3sidUrl)
            return if (mpfile.exists()) {
                mp3sidUrl
            } else null
        }
        if (file.exists()) {
            return sidUrl
        }

        //获取不到数据使用mp3 的
        val mp3urlPath =
            PathManager.getInstance().getASongDir(song?.sid.toString()) + "//" + MD5Utils
                .getMd5Key(song?.mp3_url) + ".mp3"
        // Unlike existSong, this fallback is taken even when processed_url is non-empty, so a song
        // whose processed file is absent can still resolve to its mp3.
        return if (File(mp3urlPath).exists()) {
            mp3urlPath
        } else null
    }

    fun getSongURLFromUrl(url: String): String? {
        val path = PathManager.getInstance().getASongDir(URL_SONG_PATH) + "//" + MD5Utils
            .getMd5Key(url) + ".mp3"
        val file = File(path)
        return if (file.exists()) {
            path
        } else null
    }

    /**
     * Returns true when no lyric download is needed, either because there is no lrc_url or because
     * the file is present, and false after starting one. The listener goes to the downloader only
     * in the false case, so callers must carry on directly on true.
     */
    fun downLoadSongWord(songJson: SongJson, listener: FileDownloadListener): Boolean {
        //如果数据为空的时候直接回调成功
        if (songJson.lrc_url.isNullOrEmpty()) {
            return true
        }

        val sidUrl = PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
            .getMd5Key(songJson.lrc_url!!)
        val file = File(sidUrl)
        if (songJson.lrc_url.isNullOrEmpty() || !file.exists()) {
            FileDownloadManager.downloadSongMes(
                songJson.lrc_url!!,
                songJson.sid.toString(),
                false,
                listener
            )
            return false
        }
        return true
    }

    /**
     * Url variant of downLoadSongWord that stores the lyric under URL_SONG_WORD_PATH; an empty url
     * counts as nothing to fetch and returns true.
     */
    fun downLoadSongWordFromUrl(url: String, listener: FileDownloadListener): Boolean {
        //如果数据为空的时候直接回调成功
        if (url.isEmpty()) {
            return true
        }

        val sidUrl =
            PathManager.getInstance().getASongDir(URL_SONG_WORD_PATH) + "//" + MD5Utils
                .getMd5Key(url)
        val file = File(sidUrl)
        if (url.isNotEmpty() && !file.exists()) {
            FileDownloadManager.downloadSongMes(
                url,
                URL_SONG_WORD_PATH,
                false,
                listener
            )
            return false
        }
        return true
    }

    /**
     * Same test as downLoadSongWord without downloading: true when lrc_url is null or empty, or
     * when the lyric file exists.
     */
    fun existSongWord(songJson: SongJson): Boolean {
        if (songJson.lrc_url.isNullOrEmpty()) {
            return true
        }
        val sidUrl = PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
            .getMd5Key(songJson.lrc_url!!)
        val file = File(sidUrl)
        return songJson.lrc_url.isNullOrEmpty() || file.exists()
    }

    /**
     * Returns exactly what downLoadSong would return for the same from, without downloading.
     * Example: from 0, processed_url set, only the mp3 on disk gives false, even though getSongURL
     * would return the mp3 path.
     */
    fun existSong(songJson: SongJson, from: Int): Boolean {
        val sidUrl =
            PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
                .getMd5Key(songJson.processed_url) + ".mp3"
        val file = File(sidUrl)

        if (from == 2) {
            val mp3sidUrl =
                PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
                    .getMd5Key(songJson.mp3_url) + ".mp3"
            val mpfile = File(mp3sidUrl)
            return mpfile.exists()
        }

        if (file.exists()) {
            return true
        }
        //数据为空的时候直接走原始的mp3
        if (songJson.processed_url.isNullOrEmpty()) {
            val mp3sidUrl =
                PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
                    .getMd5Key(songJson.mp3_url) + ".mp3"
            val mpfile = File(mp3sidUrl)
            return mpfile.exists()
        }
        return false
    }


    /**
     * Returns true if the needed audio is already on disk; otherwise starts one download and
     * returns false. A from of 2 fetches only mp3_url, while other values prefer processed_url and
     * use mp3_url only when processed_url is null or empty. Audio downloads pass true as the third
     * argument, lyric downloads pass false.
     */
    fun downLoadSong(
        songJson: SongJson,
        from: Int = 0,
        listener: FileDownloadListener
    ): Boolean {

        val sidUrl =
            PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
                .getMd5Key(songJson.processed_url) + ".mp3"
        val file = File(sidUrl)
        //类型为2时只使用原始mp3
        if (from == 2) {
            val mp3sidUrl =
                PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
                    .getMd5Key(songJson.mp3_url) + ".mp3"
            val mpfile = File(mp3sidUrl)
            if (!mpfile.exists()) {
                FileDownloadManager.downloadSongMes(
                    songJson.mp3_url!!,
                    songJson.sid.toString(),
                    true,
                    listener
                )
                return false
            }
            return true
        }
        if (file.exists()) {
            return true
        }

        // A missing processed file is downloaded even if the mp3 file already exists, so the
        // processed version is used whenever processed_url is set.
        if (!songJson.processed_url.isNullOrEmpty()) {
            FileDownloadManager.downloadSongMes(
                songJson.processed_url!!,
                songJson.sid.toString(),
                true,
                listener
            )
            return false
        }

        //数据为空的时候直接走原始的mp3
        val mp3sidUrl =
            PathManager.getInstance().getASongDir(songJson.sid.toString()) + "//" + MD5Utils
                .getMd5Key(songJson.mp3_url) + ".mp3"
        val mpfile = File(mp3sidUrl)
        if (!mpfile.exists()) {
            FileDownloadManager.downloadSongMes(
                songJson.mp3_url!!,
                songJson.sid.toString(),
                true,
                listener
            )
            return false
        }

        return true
    }

    /**
     * For bare-url audio: returns true if the file exists under URL_SONG_PATH; otherwise starts a
     * download into that folder and returns false.
     */
    fun downLoadSongFromUrl(
        url: String,
        listener: FileDownloadListener
    ): Boolean {
        val path = PathManager.getInstance().getASongDir(URL_SONG_PATH)
        val file = File(path + "//" + MD5Utils.getMd5Key(url) + ".mp3")
        if (!file.exists()) {
            FileDownloadManager.downloadSongMes(url, URL_SONG_PATH, true, listener)
            return false
        }
        return true
    }

    /**
     * execute() runs the request synchronously and blocks the calling thread until a response or
     * an exception arrives. On Android's main thread, the network call throws
     * NetworkOnMainThreadException. On success, the body text is only written to the debug log.
     */
    fun downLoadWordtext() {
        val request: Request = Request.Builder()
            .url("http://img01.example/download/file?obj=mefile/2d/52/17a0-a40c-11ec-ae81-00163e04069f")
            .build()
        val response: Response = OkHttpClient().newCall(request).execute()
        val body = response.body
        if (response.isSuccessful) {
            XLLog.d("word", body?.string())
        } else {
            XLLog.d("word", "body.toString()")
            response.close()
        }
    }

    /**
     * Returns true only for wired headsets or wired headphones; Bluetooth and other outputs are
     * not counted. A null context or a missing AudioManager yields false, and any exception is
     * caught and turned into false.
     */
    fun isHeadsetExists(context: Context?): Boolean {
        return try {
            val localAudioManager: AudioManager? =
                context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            // getDevices exists only from API 23, so older devices use the isWiredHeadsetOn flag,
            // while newer ones scan the output device list and stop at the first wired match.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                localAudioManager?.isWiredHeadsetOn() ?: false
            } else {
                val devices =
                    localAudioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS) ?: return false
                for (device in devices) {
                    if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        return true
                    }
                }
                false
            }
        } catch (e: Exception) {
            false
        }
    }
}
