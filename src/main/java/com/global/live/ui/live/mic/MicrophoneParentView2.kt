/*
 * Seat panel laid out five to a row, built from MicrophoneView2. Init creates the host seat but
 * does not attach it, and initGod later places it first in fl_god, followed by the numbered seats.
 * All offsets in microphoneConfig are fractions of microphoneWidth, so seat content scales with
 * the screen. There is no boss seat and updateBoss does nothing, so assigning boss_seat_info has
 * no visible effect. initGod also logs its elapsed time against the host view.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.MicJson
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FlowLayout

class MicrophoneParentView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MicrophoneParentBaseView(context, attrs, defStyleAttr) {

    override fun getHost(): AppBaseMicrophoneView? {
        return microphone_host
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById(R.id.rl_avatar)
    }

    override fun getBoss(): BaseMicrophoneView? {
        return null
    }

    override fun updateBoss() {
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById(R.id.rl_avatar)
    }

    /**
     * This is lazy, so it must first be read after init sets microphoneWidth; if it were read
     * earlier, every size would be fixed at zero. With 216 px seats (1080 / 5), the seat content
     * is 180 px wide and the avatar is 105 px.
     */
    val microphoneConfig by lazy {
        MicrophoneConfig().apply {
            microphoneWidth = (this@MicrophoneParentView2.microphoneWidth * 0.837837f).toInt()
            avatarWidth = (this@MicrophoneParentView2.microphoneWidth * 0.486486f).toInt()
            avatarTop = (this@MicrophoneParentView2.microphoneWidth * 0.189189f).toInt()
            avatarCoverWidth = (this@MicrophoneParentView2.microphoneWidth * 0.729729f).toInt()
            avatarCoverTop = (this@MicrophoneParentView2.microphoneWidth * 0.067567f).toInt()
            videoTop = (this@MicrophoneParentView2.microphoneWidth * 0.013513f).toInt()
            micOffWidth = UIUtils.dpToPx(20f)
            micOffTop = (this@MicrophoneParentView2.microphoneWidth * 0.432432f).toInt()
            micOffStart = (this@MicrophoneParentView2.microphoneWidth * 0.513513f).toInt()
            // The emoji view reuses the avatar's width and top, so it lines up with the avatar.
            emojiViewWidth = avatarWidth
            emojiViewTop = avatarTop
            scoreBoardTop = (this@MicrophoneParentView2.microphoneWidth * 0.918918f).toInt()
            nameContainerTop = (this@MicrophoneParentView2.microphoneWidth * 0.729729f).toInt()
        }
    }

    var microphone_host: MicrophoneView2? = null
        set(value) {
            field = value
        }

    override fun getLayoutResId(): Int {
        return R.layout.layout_microphone_parent2
    }

    init {
        // This must be set first, because the microphoneConfig read by initView below depends on
        // it.
        microphoneWidth = UIUtils.getScreenWidth() / 5

        // The host is not added to a parent here; initGod adds it.
        MicrophoneView2(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                this@MicrophoneParentView2.microphoneWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            microphone_host = this
            initView(this@MicrophoneParentView2.microphoneConfig, true)
            MicJson(1000).let {
                it.on_call = -1
                setData(it)
            }
        }
    }

    override fun initGod(mic_cnt: Int?) {
        val st = System.currentTimeMillis()
        godViews.clear()
        // The host goes in first so it leads the flow. Call initGod only once, because adding a
        // view that already has a parent throws.
        findViewById<FlowLayout>(R.id.fl_god).addView(microphone_host!!)

        // A null count adds only the host. Unlike MicrophoneParentView, there is no default of
        // eight seats.
        mic_cnt?.apply {
            for (i in 1..mic_cnt) {
                val microphoneView = MicrophoneView2(
                    context,
                ).apply {
                    layoutParams = ViewGroup.MarginLayoutParams(
                        this@MicrophoneParentView2.microphoneWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                }
                microphoneView.initView(microphoneConfig, false)
                godViews.add(microphoneView)

                microphoneView.setData(MicJson(i))
                findViewById<FlowLayout>(R.id.fl_god).addView(microphoneView)
            }
        }
        LiveLogUtils.addStartTimeLog(microphone_host!!, System.currentTimeMillis() - st)
    }
}
