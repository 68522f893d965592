/*
 * Lays out a room's seats five to a row with MicrophoneView3: one host seat and a given number of
 * guest seats, each a fifth of the screen wide. The init block fixes that width, builds the host
 * from the shared lazy size config and gives it placeholder seat data. initGod later puts the host
 * first into the fl_god flow layout and then appends each guest built from the same config. There
 * is no boss seat here, so both boss getters yield null.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.global.base.json.live.MicJson
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FlowLayout

class MicrophoneParentView3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MicrophoneParentBaseView(context, attrs, defStyle) {
    /**
     * The multiply runs before the integer divide on a 375-wide design scale, so a 1080 px screen
     * gives 3240 / 375 = 8 for sw3 and 11880 / 375 = 31 for sw11.
     */
    val sw3: Int by lazy { UIUtils.getScreenWidth() * 3 / 375 }
    val sw11: Int by lazy { UIUtils.getScreenWidth() * 11 / 375 }
    val live_black_30: Int by lazy { ContextCompat.getColor(context, R.color.live_black_30) }
    val CC_4: Int by lazy { ContextCompat.getColor(context, R.color.CC_4) }

    // Sizes are proportional to the microphone width, so it must be set before first access
    val microphoneConfig: MicrophoneConfig by lazy {
        val cf = MicrophoneConfig()
        cf.microphoneWidth = microphoneWidth
        // With a 1080 px screen, microphoneWidth is 216, so the avatar is 125 px wide and sits 45
        // px down.
        cf.avatarWidth = (0.580645f * microphoneWidth).toInt()
        cf.avatarTop = (0.209677f * microphoneWidth).toInt()
        cf.avatarCoverWidth = (0.870967f * microphoneWidth).toInt()
        cf.avatarCoverTop = (0.080645f * microphoneWidth).toInt()
        cf.micOffWidth = UIUtils.dpToPx(20f)
        cf.micOffTop = (0.516129f * microphoneWidth).toInt()
        cf.micOffStart = (0.5f * microphoneWidth).toInt()
        cf.emojiViewWidth = cf.avatarWidth
        cf.emojiViewTop = cf.avatarTop

        cf.scoreBoardTop = (1.080645f * microphoneWidth).toInt()
        cf.nameContainerTop = (0.870967f * microphoneWidth).toInt()
        cf
    }

    var microphone_host: MicrophoneView3? = null
    override fun getHost(): AppBaseMicrophoneView? = microphone_host
    override fun getBoss(): BaseMicrophoneView? = null
    override fun getLayoutResId(): Int = R.layout.layout_microphone_parent3

    init {
        // This must run before microphoneConfig is first read a few lines below, because that read
        // freezes every size in the config.
        microphoneWidth = UIUtils.getScreenWidth() / 5
        val params = MarginLayoutParams(microphoneWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        microphone_host = MicrophoneView3(context)
        microphone_host?.layoutParams = params
        microphone_host?.initView(microphoneConfig, true)
        val mic = MicJson(1000)
        mic.on_call = -1
        microphone_host?.setData(mic)
    }

    override fun initGod(mic_cnt: Int?) {
        val startTime = System.currentTimeMillis()
        godViews.clear()
        // The host is added before the loop, so it leads the flow layout ahead of every guest.
        findViewById<FlowLayout>(R.id.fl_god).addView(microphone_host)

        mic_cnt?.let {
            // A null count adds no guests and 0 gives an empty range; guests get seat numbers 1 to
            // mic_cnt in the order they are added.
            for (i in 1..it) {
                val microphone = MicrophoneView3(context)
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

    override fun getHostAvatar(): View? = getHost()?.findViewById(R.id.rl_avatar)
    override fun getBossAvatar(): View? = getBoss()?.findViewById(R.id.rl_avatar)

    override fun updateBoss() {
        super.updateBoss()
    }
}
