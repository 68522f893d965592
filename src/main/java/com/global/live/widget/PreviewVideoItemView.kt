/*
 * Plays a looping preview video on a SurfaceView inside an aspect-ratio frame, and shows a static
 * cover image from a cached URL file or a downloaded asset id until playback is ready. Playback
 * starts only when four gates all hold: the surface exists, path is non-empty, the host has called
 * onResume, and the view is VISIBLE. Both onResume and surfaceCreated call startPlayer, so
 * whichever comes last starts playback. onPause, surfaceDestroyed, detach and player errors
 * release the player, and mPendingSeekPos carries the last position across a release so the next
 * prepare resumes there.
 */
package com.global.live.widget

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.download.FileDownloadManager
import com.example.matisse.matisse.media.PlayerFactory
import com.global.base.R
import com.global.base.download.DownloaderAssets
import com.global.base.utils.GlideLoader
import com.global.live.analytics.liveEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.okhttp.DataSourceCache
import com.google.android.exoplayer2.video.VideoListener
import com.solvevio.common.PathManager
import com.solvevio.media.player.ExoMediaPlayer
import com.solvevio.util.ExceptionUtils
import com.solvevio.util.MD5Utils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import java.io.File

class PreviewVideoItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) :
        FrameLayout(context, attrs, style), SurfaceHolder.Callback {
    /**
     * Owned by this view: created only in preparePlayer and set to null only in releasePlayer.
     */
    private var mPlayer: ExoMediaPlayer? = null
    var isResume = false
    /**
     * True once the cover image has been loaded, so setBgCover only has to show it again; a change
     * to either cover source resets it.
     */
    var isShowStatic = false

    /**
     * The video size reported first after each prepare; zero means not yet known, so the aspect
     * ratio is applied once per player.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    /**
     * Position in ms to seek to after the next prepare, where 0 means start from the beginning; it
     * is cleared when the player reaches STATE_READY.
     */
    private var mPendingSeekPos = 0
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed together with mSurfaceHolder, so while
     * this is true preparePlayer can dereference the holder.
     */
    private var mSurfacePrepared = false
    private var mSurfaceHolder: SurfaceHolder? = null
    var path: String? = null
        set(value) {
            // A new video starts from its beginning, not from the position saved for the old one.
            if (field != value) {
                mPendingSeekPos = 0
            }
            field = value
        }

    //static cover
    var static_bg_cover: String? = null
        set(value) {
            // A new URL forces setBgCover to look up and load the new image instead of showing the
            // old one again.
            if (field != value) {
                isShowStatic = false
            }
            field = value
        }
    var static_bg_cover_id: Long? = null
        set(value) {
            if (field != value) {
                isShowStatic = false
            }
            field = value
        }

    /**
     * The cover is set first so it sits over the surface before startPlayer checks the gates.
     */
    fun onResume() {
        isResume = true
        setBgCover()
        startPlayer()
    }

    /**
     * Resolves the cover by priority: a URL cached in imageCacheDir under its MD5 key, then an
     * asset id, otherwise none. A missing cover is hidden while its download runs. A finished URL
     * download calls this again, and then the file is found.
     */
    fun setBgCover() {
        if (isShowStatic) {
            findViewById<ImageView>(R.id.iv_video_bg).visibility = View.VISIBLE
            return
        }
        if (static_bg_cover != null) {
            var path = MD5Utils.getMd5Key(static_bg_cover)
            path = PathManager.getInstance().imageCacheDir + path
            val cover = File(path)
            // A zero-length file counts as missing, so a partial cache file is downloaded again.
            if (!cover.exists() || cover.length() <= 0) {
                isShowStatic = false
                findViewById<ImageView>(R.id.iv_video_bg).setImageDrawable(null)
                findViewById<ImageView>(R.id.iv_video_bg).visibility = View.GONE
                FileDownloadManager.downloadImage(static_bg_cover!!, object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun completed(task: BaseDownloadTask?) {
                        setBgCover()
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {}

                    override fun warn(task: BaseDownloadTask?) {}
                })
            } else {
                GlideLoader.loadImg(findViewById<ImageView>(R.id.iv_video_bg), path, R.drawable.ic_room_bg_img_max2)
                isShowStatic = true
                findViewById<ImageView>(R.id.iv_video_bg).visibility = View.VISIBLE
                // Makes the whole view visible as well, which is one of the gates startPlayer
                // checks.
                visibility = View.VISIBLE
            }
        } else if ((static_bg_cover_id ?: 0L) > 0L) {
            // The cast requires the view to be created with an Activity context; any other context
            // throws ClassCastException.
            val path = DownloaderAssets.getFilePath(context as Activity, static_bg_cover_id ?: 0L)
            if (path == null || path.isEmpty()) {
                isShowStatic = false
                findViewById<ImageView>(R.id.iv_video_bg).setImageDrawable(null)
                findViewById<ImageView>(R.id.iv_video_bg).visibility = View.GONE
                // No listener is passed, so the cover appears only when setBgCover runs again, for
                // example on the next onResume.
                DownloaderAssets.download(context as Activity, static_bg_cover_id ?: 0L, null)
            } else {
                GlideLoader.loadImg(findViewById<ImageView>(R.id.iv_video_bg), path, R.drawable.ic_room_bg_img_max2)
                isShowStatic = true
                findViewById<ImageView>(R.id.iv_video_bg).visibility = View.VISIBLE
                visibility = View.VISIBLE
            }
        } else {
            isShowStatic = false
            findViewById<ImageView>(R.id.iv_video_bg).setImageDrawable(null)
            findViewById<ImageView>(R.id.iv_video_bg).visibility = View.GONE
        }
    }

    fun onPause() {
        isResume = false
        // A position is saved only if none is pending, so a saved position the last player never
        // reached READY on is kept.
        if (mPlayer != null && mPendingSeekPos == 0) {
            mPendingSeekPos = mPlayer!!.currentPosition.toInt()
        }
        releasePlayer()
    }

    /**
     * Moves the callback from any earlier holder to this one before marking the surface ready and
     * trying to start.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        if (mSurfaceHolder != null) {
            mSurfaceHolder!!.removeCallback(this)
        }
        mSurfaceHolder = holder
        mSurfacePrepared = true
        holder.addCallback(this)
        startPlayer()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    /**
     * The player is released because it must not keep rendering to a surface that is being
     * destroyed.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mSurfacePrepared = false
        mSurfaceHolder = null
        releasePlayer()
    }

    private fun startPlayer() {
        if (mSurfacePrepared && path != null && !path!!.isEmpty() &&
                isResume && visibility == VISIBLE) {
            // preparePlayer does nothing while mPlayer is non-null, so the old player must be
            // released for each fresh start.
            releasePlayer()
            preparePlayer()
        }
    }

    private fun releasePlayer() {
        // The size is reset so the next player's first size event applies the aspect ratio again.
        mVideoWidth = 0
        mVideoHeight = 0
        if (mPlayer != null) {
            if (mPlayer != null) {
                mPlayer!!.release()
            }
            mPlayer = null
        }
    }

    private fun preparePlayer() {
        if (mPlayer == null) {
            mPlayer = PlayerFactory.create()
            // Listeners are attached before prepare, so no state or size event of this player is
            // missed.
            mPlayer?.addPlayerEventListener(object : Player.EventListener {
                /**
                 * Hides the cover once ready and loops the video when it ends.
                 */
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_READY -> {
                            mPendingSeekPos = 0
                            if (findViewById<ImageView>(R.id.iv_video_bg).visibility == View.VISIBLE) {
                                // Hiding is posted to the view's message queue rather than done
                                // inside the player callback.
                                postDelayed(BgHideRun, 0)
                            }
                        }
                        Player.STATE_ENDED -> {
                            if (mPlayer != null) {
                                // Seeking to 0 and playing again makes the video loop.
                                mPlayer?.seekTo(0)
                                mPlayer?.setPlayWhenReady(true)
                            }
                        }
                        else -> {
                        }
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    handleMediaPlayerError(error)
                }

            })
            mPlayer?.addVideoListener(object : VideoListener {
                override fun onVideoSizeChanged(width: Int, height: Int, unAppliedRotationDegrees: Int, pixelWeightHeightRatio: Float) {
                    if (mVideoWidth == 0 || mVideoHeight == 0) {
                        mVideoHeight = height
                        mVideoWidth = width
                        // A height of 0 falls back to 1:1; for example 1280x720 gives 1280/720 ≈
                        // 1.78.
                        findViewById<AspectRatioFrameLayout>(R.id.video_frame).setAspectRatio(if (height == 0) 1f else width * 1f / height)
                    }
                }
            })

            // path is non-null here because startPlayer checks it before calling.
            val mediaSource = DataSourceCache.getInstance().createMediaSourceSimple(Uri.parse(path))
            if (mPlayer != null) {
                mPlayer!!.prepare(mediaSource)
                // The seek is applied only for a saved position; 0 needs none.
                if (mPendingSeekPos > 0) {
                    mPlayer!!.seekTo(mPendingSeekPos.toLong())
                }
            }
            if (mPlayer != null) {
                mPlayer!!.setVideoSurface(mSurfaceHolder!!.surface)
            }
            if (mPlayer != null) {
                mPlayer!!.setPlayWhenReady(true)
            }
        }
    }


    /**
     * Treats the error as a codec failure if its stack text mentions MediaCodec while codecs are
     * enabled: it turns codecs off through PlayerFactory for later players, passes the current
     * cover sources to the listener and logs an event. The position is saved in either case and
     * the player released; playback does not restart here. It always returns true.
     */
    private fun handleMediaPlayerError(error: ExoPlaybackException): Boolean {
        val errorInfo = ExceptionUtils.stackWrapper(error)
        val enableMediaCodec = PlayerFactory.enableMediaCodec()
        if (enableMediaCodec) {
            if (errorInfo.contains("MediaCodec") || errorInfo.contains("mediacodec")) {
                PlayerFactory.setMediaCodecEnable(false)
                onMediaCodecErrorListener?.onMediaCodecError(static_bg_cover, static_bg_cover_id)
                val params = HashMap<String, Any?>().apply {
                    put("errorInfo", errorInfo)
                }
                context.liveEvent("media_codec", "error", params)
            }
        }
        if (mPendingSeekPos == 0) {
            mPendingSeekPos = if (mPlayer != null) mPlayer!!.currentPosition.toInt() else 0
        }
        // The release is posted so it runs after this player callback returns, not from inside the
        // player's own listener.
        post { releasePlayer() }
        return true
    }


    /**
     * INVISIBLE keeps the image in the layout; the isShowStatic branch of setBgCover makes it
     * visible again.
     */
    val BgHideRun = Runnable { findViewById<ImageView>(R.id.iv_video_bg).visibility = View.INVISIBLE }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val surfaceView = findViewById<SurfaceView>(R.id.video_surface_view)
        // Taking the holder here registers for surface events, and surfaceCreated then tries to
        // start playback.
        mSurfaceHolder = surfaceView.holder
        if (mSurfaceHolder != null)
            mSurfaceHolder!!.addCallback(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending hide so it does not run after the view leaves the window.
        removeCallbacks(BgHideRun)
        releasePlayer()
    }

    interface OnMediaCodecErrorListener {
        fun onMediaCodecError(static_bg_cover: String?, static_bg_cover_id: Long?)
    }

    var onMediaCodecErrorListener: OnMediaCodecErrorListener? = null

    init {
        inflate(context, R.layout.view_preview_video_item, this)
        // Uses a 9:16 ratio (0.5625) until the first video size is reported.
        findViewById<AspectRatioFrameLayout>(R.id.video_frame).setAspectRatio(0.5625f)
    }
}
