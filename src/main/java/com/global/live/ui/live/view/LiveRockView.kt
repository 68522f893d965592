/*
 * Queues rocket notifications and shows each one as a PAG animation with the sender's name and
 * avatar written into the animation's layers. playRock only adds to the queue, and checkQueue
 * starts the oldest entry when the previous one has finished. realPlay first tries to download the
 * audio, then playAnim loads the avatar with Glide and the PAG file asynchronously. playAnim then
 * posts the layer edits and playback to the view. Once the animation has started, the sound is
 * fetched and played through RoomInstance on the main thread.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.global.base.download.Downloader
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.HabiRocketJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FileUtil
import com.global.base.utils.SVGAUtil
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import java.util.LinkedList
import org.libpag.PAGImage
import org.libpag.PAGImageView
import org.libpag.PAGText
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Plays queued rocket effects one at a time. isEnd stays false from realPlay until the PAG
 * animation ends or its file or the avatar fails to load.
 */
class LiveRockView : FrameLayout {
    /**
     * playRock adds at the front and checkQueue takes from the back, so rockets play in arrival
     * order.
     */
    private val msgList = LinkedList<HabiRocketJson>()
    private var isEnd = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_live_rock, this)
        // Only the end callback matters: it frees the queue and hides the view until the next
        // rocket becomes visible.
        findViewById<PAGImageView>(R.id.pag_video).addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(phAnimationView: PAGImageView?) {

            }

            override fun onAnimationEnd(phAnimationView: PAGImageView?) {
                isEnd = true
                visibility = View.GONE
            }

            override fun onAnimationCancel(phAnimationView: PAGImageView?) {

            }

            override fun onAnimationRepeat(phAnimationView: PAGImageView?) {

            }

            override fun onAnimationUpdate(phAnimationView: PAGImageView?) {

            }
        })
        visibility = View.GONE
    }

    /**
     * realPlay clears isEnd before it returns, so the entry is removed right away and stays
     * removed even if loading later fails.
     */
    fun checkQueue() {
        val rocketJson = msgList.peekLast()
        if (rocketJson != null && isEnd) {
            realPlay(rocketJson)
            msgList.pollLast()
        }
    }

    fun playRock(rocketJson: HabiRocketJson) {
        msgList.addFirst(rocketJson)
    }


    private fun realPlay(rocketJson: HabiRocketJson?) {
        isEnd = false
        // When isNNNEmpty accepts audio_url, the download runs first, and playAnim runs whether it
        // completes or fails.
        if (isNNNEmpty(rocketJson?.audio_url)) {
            Downloader().loadAssetFromURL(rocketJson?.audio_url, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    playAnim(rocketJson)
                }

                override fun onError() {
                    playAnim(rocketJson)
                }

            })
        } else {
            playAnim(rocketJson)
        }
    }

    private fun playAnim(rocketJson: HabiRocketJson?) {
        // If the avatar fails to load, nothing is shown and onLoadFailed only frees the queue.
        Glide.with(this).asBitmap().load(rocketJson?.avatar).into(object : CustomTarget<Bitmap?>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                if (findViewById<PAGImageView>(R.id.pag_video) == null) {
                    return
                }
                findViewById<PAGImageView>(R.id.pag_video).setPathAsync(rocketJson?.url) { pagFile ->
                    if (pagFile == null) {
                        // Without a loaded PAG file nothing plays, so isEnd is reset here or the
                        // queue would stay blocked.
                        isEnd = true
                        return@setPathAsync
                    }
                    // The setPathAsync callback may arrive off the UI thread, so the view and
                    // layer changes are posted to the view.
                    post {
                        visibility = View.VISIBLE

                        val pagText = PAGText()
                        //替换图层的文字内容
                        pagText.text = rocketJson?.name
                        //设置字号与颜色
                        pagText.fontSize = 26f
                        pagText.fillColor = ColorUtils.parseColor("#FFFFD9")
                        pagText.justification = 1
                        pagText.fauxBold = true
                        // Layer 0 of the composition takes the name text and layer 1 takes the
                        // avatar bitmap.
                        pagFile.replaceText(0, pagText)
                        pagFile.replaceImage(1, PAGImage.FromBitmap(resource))

                        // Plays once, so onAnimationEnd fires after a single pass and hides the
                        // view.
                        findViewById<PAGImageView>(R.id.pag_video)?.setRepeatCount(1)
                        findViewById<PAGImageView>(R.id.pag_video)?.setComposition(pagFile)
                        findViewById<PAGImageView>(R.id.pag_video)?.play()

                        if (TextUtils.isEmpty(rocketJson?.audio_url)) {
                            return@post
                        }

                        // SVGAUtil's error path completes without emitting, so the subscriber
                        // receives nothing and no sound plays.
                        Observable.unsafeCreate<String> { sub ->
                            SVGAUtil.loadAssetFromURL(context, rocketJson?.audio_url, object : SVGAUtil.OnDownloadComplete {
                                override fun onComplete(path: String?) {
                                    sub.onNext(path)
                                    sub.onCompleted()
                                }

                                override fun onError() {
                                    sub.onCompleted()
                                }
                            })
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ p ->
                                if (!FileUtil.exists(p)) return@subscribe
                                // Each sound gets a new id from the shared counter before
                                // RoomInstance plays it at volume 70.
                                RoomInstance.EFFECT_ID++
                                RoomInstance.getInstance().playEffect(p, RoomInstance.EFFECT_ID, volume = 70)
                            }) { }
                    }
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                isEnd = true
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }

        })
    }
}
