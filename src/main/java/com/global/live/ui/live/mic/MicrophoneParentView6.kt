/*
 * Builds a mic seat panel in which a host seat and seat 1 sit side by side in one row, with any
 * further guest seats flowing below them. The init block sets the seat width to a fifth of the
 * screen before the lazy config is first read. It then creates both top-row seats and marks the
 * host with seat number 1000 and on_call -1. initGod rebuilds the guest list by reusing seat 1 and
 * appending new seats, numbered from 2 up to the count, into the flow container. No boss seat is
 * ever created.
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

class MicrophoneParentView6 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MicrophoneParentBaseView(context, attrs, defStyleAttr) {

    override fun getLayoutResId() = R.layout.layout_microphone_parent6

    /**
     * Scales a value from a 375-wide design to the screen, so a 750 px screen gives 16.
     */
    val sw8: Int by lazy {
        UIUtils.getScreenWidth() * 8 / 375
    }
    val sw21: Int by lazy {
        UIUtils.getScreenWidth() * 21 / 375
    }

    /**
     * Evaluated once, on the first initView call in init, so it captures the screen-fifth width
     * and ignores later changes to microphoneWidth. Inside apply the bare names are the config's
     * own fields, which is why the outer width is read as w. With w = 75, the seat is 62, the
     * avatar 36 and its top 14.
     */
    val microphoneConfig by lazy {
        MicrophoneConfig().apply {
            val w = this@MicrophoneParentView6.microphoneWidth

            microphoneWidth = (w * 0.837837f).toInt()

            avatarWidth = (w * 0.486486f).toInt()
            avatarTop = (w * 0.189189f).toInt()

            avatarCoverWidth = (w * 0.729729f).toInt()
            avatarCoverTop = (w * 0.067567f).toInt()

            videoTop = (w * 0.013513f).toInt()

            micOffWidth = UIUtils.dpToPx(20f)
            micOffTop = (w * 0.432432f).toInt()
            micOffStart = (w * 0.513513f).toInt()

            emojiViewWidth = avatarWidth
            emojiViewTop = avatarTop

            scoreBoardTop = (w * 0.918918f).toInt()

            nameContainerTop = (w * 0.729729f).toInt()
        }
    }

    var microphone_host: MicrophoneView2? = null

    var microphone_1: MicrophoneView2? = null

    override fun getHost(): AppBaseMicrophoneView? {
        return microphone_host
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById<View>(R.id.rl_avatar)
    }

    /**
     * Always null here, so getBossAvatar returns null too.
     */
    override fun getBoss(): BaseMicrophoneView? {
        // 别去创建
        return null
    }

    override fun updateBoss() {
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById<View>(R.id.rl_avatar)
    }

    override fun initGod(mic_cnt: Int?) {
        /**
         * 设置嘉宾
         */
        val startTime = System.currentTimeMillis()

        godViews.clear()
        // Seat 1 sits in the top row, not in the flow container, yet it still counts as the first
        // guest.
        godViews.add(microphone_1!!)
        val json1 = MicJson(1)
        microphone_1!!.setData(json1)

        mic_cnt?.also {
            // Skipped when mic_cnt is null or below 2, which leaves seat 1 as the only guest.
            for (i in 2..it) {
                MicrophoneView2(context).apply {
                    layoutParams = ViewGroup.MarginLayoutParams(this@MicrophoneParentView6.microphoneWidth, -2)
                    initView(this@MicrophoneParentView6.microphoneConfig, false)
                }.also { microphone ->
                    godViews.add(microphone)
                    microphone.setData(MicJson(i))
                    this@MicrophoneParentView6.findViewById<FlowLayout>(R.id.fl_god).addView(microphone)
                }
            }
        }
        LiveLogUtils.addStartTimeLog(microphone_host!!, System.currentTimeMillis() - startTime)
    }

    init {
        microphoneWidth = UIUtils.getScreenWidth() / 5

        // Both top-row seats share this single params object.
        val mlp = ViewGroup.MarginLayoutParams(microphoneWidth, -2)

        microphone_host = MicrophoneView2(context).apply {
            layoutParams = mlp
            initView(this@MicrophoneParentView6.microphoneConfig, true)
        }
        findViewById<LinearLayout>(R.id.ll_microphone_host)?.addView(microphone_host)

        microphone_1 = MicrophoneView2(context).apply {
            layoutParams = mlp
            initView(this@MicrophoneParentView6.microphoneConfig, true)
        }
        findViewById<LinearLayout>(R.id.ll_microphone_host)?.addView(microphone_1)

        val json = MicJson(1000)
        json.on_call = -1
        microphone_host?.setData(json)
    }
}
