/*
 * Shows a full-screen splash, either a cached static image (type 0) or an animation (type 1), with
 * a skip label that counts down once per second. The shared runnable drives the countdown by
 * posting itself again every 1000 ms. The splash ends when the countdown reaches zero, when skip
 * is tapped, when the view is tapped and a scheme is set, or when the animation ends or fails.
 * Each of these paths stops the ticker and calls onSplashEnd. destroy releases the animation and
 * stops any pending tick.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.account.MemberJson
import com.global.base.json.img.URLArray
import com.global.base.json.img.URLStruct
import com.global.base.json.live.SplashJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.utils.RtlUtils
import com.solvevio.common.PathManager
import com.solvevio.util.MD5Utils
import kotlinx.android.synthetic.main.view_splash.view.*

class SplashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attrs, style), LiveAnimView.OnAnimListener {
    init {
        inflate(context, R.layout.view_splash, this)
    }

    // Seconds left on the skip label; with 5 the label reads 5, then 4, 3, 2, 1 and 0, and the
    // splash ends at the 0 tick, about 5 seconds after showSplash.
    var duration = 5//倒计时
    val runnable = object : Runnable {
        override fun run() {
            // Decrements before drawing, so the first tick shows one less than the label set in
            // showSplash.
            --duration
            if (RtlUtils.isRtl()) {
                tv_skip.text = "\u202b${resources.getString(R.string.Skip)} ${duration}s"
            } else {
                tv_skip.text = "\u202a${resources.getString(R.string.Skip)} ${duration}s"
            }
            if (duration == 0) {
                onSplashEnd?.onSplashEnd()
                removeCallbacks(this)
                return
            }
            postDelayed(this, 1000)
        }
    }

    fun showSplash(splashJson: SplashJson) {
        this.visibility = View.VISIBLE
        // A duration of 0 from the server falls back to the default of 5 seconds.
        duration = if (splashJson.duration == 0) 5 else splashJson.duration
        val splashType = splashJson.splash_type
        val coverUrl = splashJson.static_url_long
        // A static splash needs a non-empty URL; the image is read from a cache file named by the
        // MD5 of that URL. Any other type, or an empty URL, shows neither child.
        if (splashType == 0 && !coverUrl.isNullOrEmpty()) {
            wiv_cover.visibility = View.VISIBLE
            val md5Key = MD5Utils.getMd5Key(coverUrl)
            val cachePath = PathManager.getInstance().soundEffectDir() + md5Key
            wiv_cover.setImagePath(cachePath)
        } else if (splashType == 1) {
            live_anim_view.visibility = View.VISIBLE
            // Builds a stand-alone member whose only avatar URL is the splash avatar, or an empty
            // string when it is null, so the animation can draw that avatar.
            val member = MemberJson(0)
            member.avatar_urls = URLStruct()
            member.avatar_urls?.aspect_low = URLArray()
            member.avatar_urls?.aspect_low?.urls = ArrayList()
            member.avatar_urls?.aspect_low?.urls?.add(splashJson.avatar ?: "")
            live_anim_view.anim(
                splashJson.effect_type,
                splashJson.effect_url,
                splashJson.sound,
                1,
                splashJson.show_effect_avatar,
                splashJson.avatar_location,
                member,
                splashJson.svga_avatar_key
            )
            // Lets the animation's end or error finish the splash before the countdown runs out.
            live_anim_view.onAnimListener = this
        }
        if (RtlUtils.isRtl()) {
            tv_skip.text = "\u202b${resources.getString(R.string.Skip)} ${duration}s"
        } else {
            tv_skip.text = "\u202a${resources.getString(R.string.Skip)} ${duration}s"
        }

        // The label already shows the full duration, so the first tick comes one second later.
        postDelayed(runnable, 1000)
        tv_skip.setOnClickListener {
            val map = HashMap<String, Any?>()
            map["sp_id"] = splashJson.id
            liveEvent(context, "skip_upload", "hiya_shanping", map)
            removeCallbacks(runnable)
            onSplashEnd?.onSplashEnd()
        }
        // A tap on the splash does nothing unless a scheme is set; when one is set, the scheme is
        // passed to the end callback.
        this.setOnClickListener {
            val scheme: String? = splashJson.scheme
            if (!scheme.isNullOrEmpty()) {
                val map = HashMap<String, Any?>()
                map["sp_id"] = splashJson.id
                liveEvent(context, "click_upload", "hiya_shanping", map)
                removeCallbacks(runnable)
                onSplashEnd?.onSplashEnd(scheme)
            }
        }

        val map = HashMap<String, Any?>()
        map["sp_id"] = splashJson.id
        liveEvent(context, "show_upload", "hiya_shanping", map)
    }

    // Stops the animation and any pending countdown tick.
    fun destroy() {
        live_anim_view.release()
        removeCallbacks(runnable)
    }

    override fun onDownload() {
        //do nothing
    }

    override fun onDownloadEnd() {
        //do nothing
    }


    override fun onAnimStart() {
        //do nothing
    }

    // A finished animation ends the splash even if countdown time remains.
    override fun onAnimEnd() {
        removeCallbacks(runnable)
        onSplashEnd?.onSplashEnd()
    }

    override fun onError() {
        removeCallbacks(runnable)
        onSplashEnd?.onSplashEnd()
    }

    var onSplashEnd: OnSplashEnd? = null

    interface OnSplashEnd {
        fun onSplashEnd(scheme: String? = null)
    }
}
