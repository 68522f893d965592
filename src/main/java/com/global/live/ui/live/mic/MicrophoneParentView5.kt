/*
 * Lays out a host seat in ll_microphone_host and guest seats in the fl_god flow layout, four
 * MicrophoneView2 slots to a row. Each slot is a quarter of the screen width after 5 dp is taken
 * off. The init block fixes that width, builds the host from the lazy size config and attaches it.
 * initGod then appends the guests numbered from 1 and logs the elapsed time against the host. No
 * boss seat exists, so both boss getters return null.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.global.base.json.live.MicJson
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FlowLayout

class MicrophoneParentView5 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MicrophoneParentBaseView(context, attrs, defStyle) {
    // Sizes are proportional to the microphone width, so it must be set before first access
    val microphoneConfig: MicrophoneConfig by lazy {
        val cf = MicrophoneConfig()
        // Every size is a fixed fraction of the slot width: a 266 px slot gives a 222 px content
        // width and a 129 px avatar placed 50 px down.
        cf.microphoneWidth = (microphoneWidth * 0.837837f).toInt()
        cf.avatarWidth = (microphoneWidth * 0.486486f).toInt()
        cf.avatarTop = (microphoneWidth * 0.189189f).toInt()
        cf.avatarCoverWidth = (microphoneWidth * 0.729729f).toInt()
        cf.avatarCoverTop = (microphoneWidth * 0.067567f).toInt()
        cf.videoTop = (microphoneWidth * 0.013513f).toInt()
        cf.micOffWidth = UIUtils.dpToPx(20f)
        cf.micOffTop = (microphoneWidth * 0.432432f).toInt()
        cf.micOffStart = (microphoneWidth * 0.513513f).toInt()
        cf.emojiViewWidth = cf.avatarWidth
        cf.emojiViewTop = cf.avatarTop
        cf.scoreBoardTop = (microphoneWidth * 0.918918f).toInt()
        cf.nameContainerTop = (microphoneWidth * 0.729729f).toInt()
        cf
    }

    override fun getHostAvatar(): View? = getHost()?.findViewById(R.id.rl_avatar)
    override fun getBossAvatar(): View? = null
    var microphone_host: MicrophoneView2? = null
    override fun getHost(): AppBaseMicrophoneView? = microphone_host
    override fun getBoss(): AppBaseMicrophoneView? = null
    override fun getLayoutResId(): Int = R.layout.layout_microphone_parent5

    override fun initGod(mic_cnt: Int?) {
        val startTime = System.currentTimeMillis()
        godViews.clear()
        // A null count adds no guests and 0 makes the range empty, so only the host remains.
        mic_cnt?.let {
            for (i in 1..it) {
                val microphone = MicrophoneView2(context)
                microphone.layoutParams = MarginLayoutParams(microphoneWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                microphone.initView(microphoneConfig, false)
                godViews.add(microphone)
                val mic = MicJson(i)
                microphone.setData(mic)
                findViewById<FlowLayout>(R.id.fl_god).addView(microphone)
            }
        }
        LiveLogUtils.addStartTimeLog(microphone_host!!, System.currentTimeMillis() - startTime)
    }

    /**
     * This block runs after the microphone_host initializer, so the host assigned here is not
     * reset to null.
     */
    init {
        // Integer division drops the remainder: at a density where 5 dp is 15 px, a 1080 px screen
        // gives 1065 / 4 = 266.
        microphoneWidth = (UIUtils.getScreenWidth() - UIUtils.dpToPx(5f)) / 4
        val params = MarginLayoutParams(microphoneWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        microphone_host = MicrophoneView2(context)
        microphone_host?.layoutParams = params
        microphone_host?.initView(microphoneConfig, true)
        val mic = MicJson(1000)
        mic.on_call = -1
        microphone_host?.setData(mic)
        // If the inflated layout has no ll_microphone_host, the safe call skips attaching the
        // host, but the host is still used for logging.
        val llContainer = findViewById<LinearLayout>(R.id.ll_microphone_host)
        llContainer?.addView(microphone_host)
    }

    override fun updateBoss() {
        super.updateBoss()
    }
}
