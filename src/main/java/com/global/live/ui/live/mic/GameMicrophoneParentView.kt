/*
 * Builds the game room seat row: a host seat created once in init, then one numbered seat per mic
 * slot added by initGod. Seat width is a fifth of the screen width, and all seats share one
 * MicrophoneConfig whose sizes are fractions of that width. initGod places the host seat first in
 * the fl_god row, then seats 1 through mic_cnt in order. The host is reached through getHost,
 * while the boss accessors always return null.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.global.base.json.live.MicJson
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R

class GameMicrophoneParentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MicrophoneParentBaseView(context, attrs, defStyleAttr) {

    /**
     * Scales 3 and 11 units from a 375-wide reference to the screen, multiplying before the
     * integer division; a 1080 px screen gives 3240 / 375 = 8 for sw3.
     */
    val sw3 by lazy { UIUtils.getScreenWidth() * 3 / 375 }
    val sw11 by lazy { UIUtils.getScreenWidth() * 11 / 375 }

    val live_black_30 by lazy { ContextCompat.getColor(context, R.color.live_black_30) }
    val CC_4 by lazy { ContextCompat.getColor(context, R.color.CC_4) }

    // Sizes are proportional to the seat width
    val microphoneConfig: MicrophoneConfig by lazy {
        // Computed once on first read, which happens in init right after microphoneWidth is set,
        // so it uses that width. For example, a width of 75 gives avatarWidth 43 and avatarTop 15,
        // because toInt truncates.
        val config = MicrophoneConfig()
        config.microphoneWidth = microphoneWidth
        config.avatarWidth = (microphoneWidth * 0.580645f).toInt()
        config.avatarTop = (microphoneWidth * 0.209677f).toInt()
        config.avatarCoverWidth = (microphoneWidth * 0.870967f).toInt()
        config.avatarCoverTop = (microphoneWidth * 0.080645f).toInt()
        config.micOffWidth = UIUtils.dpToPx(20f)
        config.micOffTop = (microphoneWidth * 0.516129f).toInt()
        config.micOffStart = (microphoneWidth * 0.5f).toInt()
        config.emojiViewWidth = config.avatarWidth
        config.emojiViewTop = config.avatarTop
        config.scoreBoardTop = (microphoneWidth * 1.080645f).toInt()
        config.nameContainerTop = (microphoneWidth * 0.870967f).toInt()
        config
    }

    var microphone_host: MicrophoneView3? = null

    override fun getHost(): AppBaseMicrophoneView? {
        return microphone_host
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById<View>(R.id.rl_avatar)
    }

    /**
     * This layout has no boss seat, so getBossAvatar also always yields null.
     */
    override fun getBoss(): BaseMicrophoneView? {
        return null
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById<View>(R.id.rl_avatar)
    }

    init {
        microphoneWidth = UIUtils.getScreenWidth() / 5
        val params = ViewGroup.MarginLayoutParams(microphoneWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        microphone_host = MicrophoneView3(context)
        microphone_host?.layoutParams = params
        microphone_host?.initView(microphoneConfig, true)
        // Position 1000 is the host seat, kept apart from the numbered seats 1..mic_cnt.
        val micJson = MicJson(1000)
        micJson.on_call = -1
        microphone_host?.setData(micJson)
    }

    override fun initGod(mic_cnt: Int?) {
        val startTime = System.currentTimeMillis()
        // godViews tracks only the numbered seats; the host seat is held in microphone_host.
        godViews.clear()
        findViewById<LinearLayout>(R.id.fl_god).addView(microphone_host)
        // A null mic_cnt leaves only the host seat, and 0 adds none because 1..0 is empty.
        if (mic_cnt != null) {
            for (i in 1..mic_cnt) {
                val microphoneView = MicrophoneView3(context)
                val params = ViewGroup.MarginLayoutParams(microphoneWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                microphoneView.layoutParams = params
                microphoneView.initView(microphoneConfig, false)
                godViews.add(microphoneView)
                microphoneView.setData(MicJson(i))
                findViewById<LinearLayout>(R.id.fl_god).addView(microphoneView)
            }
        }
        // Logs how many milliseconds building the row took, keyed to the host seat view.
        LiveLogUtils.addStartTimeLog(microphone_host!!, System.currentTimeMillis() - startTime)
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_microphone_parent_game
    }

    override fun updateBoss() {
        super.updateBoss()
    }

}
