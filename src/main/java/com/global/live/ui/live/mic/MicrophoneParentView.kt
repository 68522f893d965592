/*
 * Seat panel laid out four to a row. A host seat sits in ll_microphone_host, and initGod fills
 * fl_god with numbered seats. Every seat is a MicrophoneView sized from one shared
 * MicrophoneConfig. Seat widths come from the screen width, but the avatar, mic-off, emoji, score
 * and name offsets inside each seat are fixed fractions of 88dp. There is no boss seat, and the PK
 * update callbacks are empty.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.json.live.MicJson
import com.global.base.json.live.PkInfoJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FlowLayout

class MicrophoneParentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MicrophoneParentBaseView(context, attrs, defStyleAttr), PKRoomUpdateImp {

    val minPercent by lazy {
        45f / UIUtils.getPhysicsScreenSize()
    }

    val dp88: Int by lazy {
        UIUtils.dpToPx(88f)
    }

    /**
     * This is built on first access. Its offsets scale with dp88, not microphoneWidth, so seat
     * content keeps its size while the seat width follows the screen. At 3x density dp88 is 264
     * px, so avatarWidth is (264 * 0.5682).toInt() = 150.
     */
    val microphoneConfig by lazy {
        MicrophoneConfig().apply {
            microphoneWidth = dp88
            avatarWidth = (dp88 * 0.56820f).toInt()
            avatarTop = (dp88 * 0.215900f).toInt()
            avatarCoverWidth = (dp88 * 0.852270f).toInt()
            avatarCoverTop = (dp88 * 0.067567f).toInt()
            micOffWidth = UIUtils.dpToPx(20f)
            micOffTop = (dp88 * 0.579540f).toInt()
            micOffStart = (dp88 * 0.613630f).toInt()
            emojiViewWidth = (dp88 * 0.568180f).toInt()
            emojiViewTop = (dp88 * 0.215909f).toInt()
            scoreBoardTop = (dp88 * 1.05681).toInt()
            nameContainerTop = (dp88 * 0.840909).toInt()
        }
    }

    override fun getHost(): AppBaseMicrophoneView? {
        return microphone_host
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById(R.id.rl_avatar)
    }

    /**
     * There is no boss seat here, so getBossAvatar also returns null.
     */
    override fun getBoss(): AppBaseMicrophoneView? {
        return null
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById(R.id.rl_avatar)
    }

    var microphone_host: MicrophoneView? = null
        set(value) {
            field = value
        }

    override fun getLayoutResId(): Int {
        return R.layout.layout_microphone_parent
    }

    init {
        // This fits four seats per row after a 5dp margin. For example, a 1080 px screen at 3x
        // density gives (1080 - 15) / 4 = 266 px.
        microphoneWidth = (UIUtils.getScreenWidth() - UIUtils.dpToPx(5f)) / 4

        MicrophoneView(
            context,
        ).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                this@MicrophoneParentView.microphoneWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // The view is kept so that getHost and getHostAvatar return it.
            microphone_host = this
            initView(this@MicrophoneParentView.microphoneConfig, true)
            MicJson(1000).let {
                it.on_call = -1
                setData(it)
            }
            this@MicrophoneParentView.findViewById<LinearLayout>(R.id.ll_microphone_host)?.addView(this)
        }

        // Only one progress image is mirrored horizontally: the blue one under RTL and the red one
        // otherwise, so which side flips depends on layout direction.
        if (Language2Util.isRtl()) {
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_blue).rotationY = 180f
        } else {
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_red).apply {
                rotationY = 180f
            }
        }
    }

    override fun updatePk(pk_info: PkInfoJson?) {
    }

    override fun updateBossSeatView(pk_info: PkInfoJson?) {
    }

    override fun initGod(mic_cnt: Int?) {
        godViews.clear()
        // A null count falls back to eight seats. Zero or a negative count adds none, because
        // 1..count is then empty. Seats get MicJson ids 1..count in order.
        val count = mic_cnt ?: 8
        for (i in 1..count) {
            val microphoneView = MicrophoneView(
                context,
            ).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    this@MicrophoneParentView.microphoneWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            }
            microphoneView.initView(microphoneConfig, false)
            godViews.add(microphoneView)

            microphoneView.setData(MicJson(i))
            // Each seat is appended after any existing children of fl_god, in seat order.
            findViewById<FlowLayout>(R.id.fl_god).addView(microphoneView)
        }
    }
}
