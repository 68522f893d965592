/*
 * Builds the wedding-room microphone panel: it inflates a fixed layout, binds a host seat and
 * numbered guest seats to placeholder MicJson data, and fills two decorative images from
 * downloadable assets. The base class drives it through the getHost, getBoss and initGod
 * overrides. Both init and onResume call load, so images still missing are fetched again whenever
 * the view resumes. This layout has no boss seat, so boss lookups return null.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.MicJson
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.WebImageView

class WeddingMicrophoneParentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneParentView(context, attrs, defStyleAttr) {

    /**
     * Evaluated once, on the first read of minPercent: 45 divided by the physical screen size
     * value reported by UIUtils.
     */
    private val minPercentLazy = lazy {
        45.toFloat() / UIUtils.getPhysicsScreenSize()
    }

    val minPercent: Float by minPercentLazy

    private val dp2Lazy = lazy {
        UIUtils.dpToPx(2.0f)
    }

    val dp2: Int by dp2Lazy

    var microphoneWidth: Int = 0

    /**
     * Order matters here: the layout must be inflated before any findViewById call, and load needs
     * the image views that the layout creates.
     */
    init {
        View.inflate(context, R.layout.layout_wedding_microphone_parent, this)
        // The host seat is bound to placeholder data with seat id 1000 and on_call set to -1.
        val host = MicJson(1000)
        host.on_call = -1
        findViewById<WeddingMicrophoneHostView>(R.id.microphone_host).setData(host)
        // Scales a width of 63 from a 375-wide design to the real screen using integer division,
        // so a 1080 px screen gives 1080*63/375 = 181.
        microphoneWidth = UIUtils.getScreenWidth() * 63 / 375
        load()
    }

    override fun getHost(): BaseMicrophoneView? {
        return findViewById<WeddingMicrophoneHostView>(R.id.microphone_host)
    }

    /**
     * There is no boss seat in this layout, so getBossAvatar also always yields null.
     */
    override fun getBoss(): BaseMicrophoneView? {
        return null
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById(R.id.rl_avatar)
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById(R.id.rl_avatar)
    }

    override fun initGod(mic_cnt: Int?) {
        godViews.clear()
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone1))
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone2))
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone3))
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone4))
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone5))
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone6))
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone7))
        godViews.add(findViewById<WeddingMicrophoneView2>(R.id.microphone8))
        newViews.add(findViewById<WeddingMicrophoneView>(R.id.microphone4000))
        newViews.add(findViewById<WeddingMicrophoneView>(R.id.microphone4001))
        // Guest seats get ids 1 to 8 in list order, and the two extra seats get 4000 and 4001.
        // Every seat is labelled with the empty-seat string until real data arrives.
        for ((index, microphoneView) in godViews.withIndex()) {
            val mic = MicJson(index + 1)
            mic.empty = context.getString(R.string.empty)
            microphoneView.setData(mic)
        }
        for ((index, microphoneView) in newViews.withIndex()) {
            val mic = MicJson(if (index == 0) 4000 else 4001)
            mic.empty = context.getString(R.string.empty)
            microphoneView.setData(mic)
        }
    }


    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * Each image is loaded only while its URI is still empty. A cached asset path is applied at
     * once; otherwise the asset is downloaded and applied in onComplete. Errors are ignored, which
     * leaves the URI empty, so the next onResume tries again. The view's context must be an
     * Activity, or the cast throws.
     */
    fun load() {
        if (findViewById<WebImageView>(R.id.iv_room_mic_wedding_god).mImageUri.isNullOrEmpty()) {
            DownloaderAssets.getFilePath(
                context as Activity,
                10033
            )?.let {
                findViewById<WebImageView>(R.id.iv_room_mic_wedding_god).setImagePath(it)
            } ?: let {
                DownloaderAssets.download(
                    context as Activity,
                    10033,
                    object : SVGAUtil.OnDownloadComplete {
                        override fun onComplete(fileCachePath: String) {
                            findViewById<WebImageView>(R.id.iv_room_mic_wedding_god).setImagePath(
                                fileCachePath
                            )
                        }

                        override fun onError() {}
                    })
            }
        }
        // Uses the same cached-or-download flow as above, but for asset 10034 and the main image.
        if (findViewById<WebImageView>(R.id.iv_room_mic_wedding_main)?.mImageUri.isNullOrEmpty()) {
            DownloaderAssets.getFilePath(context as Activity, 10034)?.let {
                findViewById<WebImageView>(R.id.iv_room_mic_wedding_main).setImagePath(it)
            } ?: let {
                DownloaderAssets.download(context as Activity, 10034,
                    object : SVGAUtil.OnDownloadComplete {
                        override fun onComplete(fileCachePath: String) {
                            findViewById<WebImageView>(R.id.iv_room_mic_wedding_main).setImagePath(
                                fileCachePath
                            )
                        }

                        override fun onError() {}
                    })
            }
        }
    }
}
