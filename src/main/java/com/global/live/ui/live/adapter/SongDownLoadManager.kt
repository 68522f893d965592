/*
 * Downloads a song's lyrics and then its audio, recording progress for each song and reporting
 * progress, success and failure to one DownLoadListener. addDownLoad sets the song's entry in
 * downLoadMap to 0 and starts the lyric download. The audio download then starts straight away if
 * SongUtils.downLoadSongWord returns true, or else from the lyric listener's completed callback.
 * As bytes arrive, the audio listener writes the fraction done into downLoadMap. Callbacks read
 * downLoadListener when they fire, so a listener set or replaced later still gets events from
 * downloads already running.
 */
package com.global.live.ui.live.adapter

import android.util.Log
import com.global.base.json.song.SongSearchItemJson
import com.global.live.utils.SongUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.xl.basic.coreutils.log.XLLog

class SongDownLoadManager {
    var downLoadListener: DownLoadListener? = null
    /**
     * Maps a song's sid to its download fraction from 0 to 1. LinkedHashMap keeps sids in the
     * order they were first added; a repeated sid keeps its place but is reset to 0.
     */
    val downLoadMap: MutableMap<Long, Float> = LinkedHashMap()

    fun setDownLoadLister(downLoadListener: DownLoadListener) {
        this.downLoadListener = downLoadListener
    }

    fun addDownLoad(mItem: SongSearchItemJson?, from: Int, pickFailCallBack: (()-> Unit)? = null) {
        // The double-bang throws NullPointerException when the item, its song or the sid is null,
        // before any download starts.
        downLoadMap[mItem?.song?.sid!!] = 0f
        mItem!!.song?.let {
            var islyric = false
            var islyricTranslation = false

            //  先下载歌词
            islyric = SongUtils.downLoadSongWord(it, object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun completed(task: BaseDownloadTask?) {
                    Log.d("downloadSong", "${task?.url ?: ""}")
                    XLLog.d("SongListAdapter", "歌词下载完成！！！")
                    // Once the lyrics finish, the audio download starts here. Success is reported
                    // at once only if downLoadSong returns true.
                    islyricTranslation = addDownLoadSong(mItem, from, pickFailCallBack)
                    if (islyricTranslation) {
                        downLoadListener?.successful(mItem, pickFailCallBack)
                    }
                }

                override fun warn(task: BaseDownloadTask?) {
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    // A lyric failure reports error, and the audio download is never started from
                    // this path.
                    downLoadListener?.error()
                    XLLog.d("SongListAdapter", "歌词下载失败！！！")
                }

            })

            // When downLoadSongWord returns true, the audio download starts immediately instead of
            // waiting for completed.
            if (islyric) {
                islyricTranslation = addDownLoadSong(mItem, from, pickFailCallBack)
            }

            // When both calls return true, success is reported right away without waiting for a
            // listener callback.
            if (islyric && islyricTranslation) {
                XLLog.d("SongListAdapter", "已经全部下载好了")
                downLoadListener?.successful(mItem, pickFailCallBack)
            }
        }
    }

    /**
     * 加载歌曲
     */
    fun addDownLoadSong(mItem: SongSearchItemJson, from: Int, pickFailCallBack: (()-> Unit)? = null): Boolean {
        // Returns whatever SongUtils.downLoadSong returns. Completion and failure can still arrive
        // later through the listener below, and each reports to downLoadListener.
        return SongUtils.downLoadSong(
                mItem.song!!,
                from,
                object : FileDownloadListener() {
                    override fun pending(
                            task: BaseDownloadTask?,
                            soFarBytes: Int,
                            totalBytes: Int,
                    ) {
                    }

                    override fun progress(
                            task: BaseDownloadTask?,
                            soFarBytes: Int,
                            totalBytes: Int,
                    ) {
                        XLLog.d("SongListAdapter", "下载ing: $soFarBytes / $totalBytes")
                        // Example: 512 of 2048 bytes stores 0.25. Progress is skipped while totalBytes
                        // is not positive.
                        if (totalBytes > 0) {
                            // Stores the same fraction that is then passed to progress, keyed by
                            // the song's sid.
                            downLoadMap[mItem.song?.sid!!] = (soFarBytes.toFloat() / totalBytes.toFloat())
                            downLoadListener?.progress((soFarBytes.toFloat() / totalBytes.toFloat()), mItem.song!!.sid!!)
                        }
                    }

                    override fun paused(
                            task: BaseDownloadTask?,
                            soFarBytes: Int,
                            totalBytes: Int,
                    ) {
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        XLLog.d("SongListAdapter", task?.url ?: "")
                        XLLog.d("SongListAdapter", "音乐下载完成！！！")
                        // Reports success with the same item and pickFailCallBack that were given
                        // to addDownLoad; pickFailCallBack is left for the listener to use.
                        downLoadListener?.successful(mItem, pickFailCallBack)
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        // Reports error with no arguments and leaves this song's entry in
                        // downLoadMap at its last fraction.
                        downLoadListener?.error()
                        XLLog.d("SongListAdapter", "音乐下载失败！！！")
                    }

                })
    }
}
