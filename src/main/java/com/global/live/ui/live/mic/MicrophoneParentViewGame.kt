/*
 * Builds a compact mic seat row for a game room, with a host seat followed by numbered guest seats
 * in one linear container. The init block sets a fixed 44 dp seat width and creates the host seat
 * with seat number 1000 and on_call -1, but does not attach it. initGod places the host first in
 * the container and then appends guest seats 1 to the count. The host is never added to godViews,
 * so guest handling sees only the numbered seats. No boss seat is created.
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

class MicrophoneParentViewGame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MicrophoneParentBaseView(context, attrs, defStyleAttr) {

    override fun getLayoutResId() = R.layout.layout_microphone_parent_game

    /**
     * Scales a value from a 375-wide design to the screen width, so a 750 px screen gives 6.
     */
    val sw3: Int by lazy {
        UIUtils.getScreenWidth() * 3 / 375
    }

    val sw11: Int by lazy {
        UIUtils.getScreenWidth() * 11 / 375
    }

    val live_black_30: Int by lazy {
        ContextCompat.getColor(context, R.color.live_black_30)
    }


    val CC_4: Int by lazy {
        ContextCompat.getColor(context, R.color.CC_4)
    }

    /**
     * First read during initView in init, after the 44 dp width is set. At a density of 3 that
     * width is 132 px, giving an avatar width of 85 and a score board top of 142. The cover's
     * width and top both equal the full seat width.
     */
    val microphoneConfig by lazy {
        MicrophoneConfig().apply {

            microphoneWidth = this@MicrophoneParentViewGame.microphoneWidth
            avatarWidth = (this@MicrophoneParentViewGame.microphoneWidth * 0.65).toInt()
            avatarTop = (this@MicrophoneParentViewGame.microphoneWidth * 0.209677f).toInt()

            avatarCoverWidth = (this@MicrophoneParentViewGame.microphoneWidth * 1)
            avatarCoverTop = (this@MicrophoneParentViewGame.microphoneWidth * 1)

            micOffWidth = UIUtils.dpToPx(12f)
            micOffTop = (this@MicrophoneParentViewGame.microphoneWidth * 0.516129f).toInt()
            micOffStart = (this@MicrophoneParentViewGame.microphoneWidth * 0.5f).toInt()

            emojiViewWidth = avatarWidth
            emojiViewTop = avatarTop
            scoreBoardTop = (this@MicrophoneParentViewGame.microphoneWidth * 1.080645f).toInt()
            nameContainerTop = (this@MicrophoneParentViewGame.microphoneWidth * 0.870967f).toInt()
        }
    }

    var microphone_host: MicrophoneViewGame? = null

    override fun getHost(): AppBaseMicrophoneView? {
        return microphone_host
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById<View>(R.id.rl_avatar)
    }

    override fun getBoss(): BaseMicrophoneView? {
        // 别去创建
        return null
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
        // Attaching the host here rather than in init puts it ahead of the guests. Because addView
        // rejects a child that already has a parent, this can run only once per view.
        this@MicrophoneParentViewGame.findViewById<LinearLayout>(R.id.fl_god).addView(microphone_host)

        mic_cnt?.also {
            // Numbering starts at 1 because the host holds 1000. A null count, or one below 1,
            // leaves only the host.
            for (i in 1..it) {
                MicrophoneViewGame(context).apply {
                    layoutParams = ViewGroup.MarginLayoutParams(this@MicrophoneParentViewGame.microphoneWidth, -2)
                    initView(this@MicrophoneParentViewGame.microphoneConfig, false)
                }.also { microphone ->
                    godViews.add(microphone)
                    microphone.setData(MicJson(i))
                    (this@MicrophoneParentViewGame.findViewById<LinearLayout>(R.id.fl_god)).addView(microphone)
                }
            }
        }
        LiveLogUtils.addStartTimeLog(microphone_host!!, System.currentTimeMillis() - startTime)
    }


    /**
     * Adds nothing beyond the base behavior.
     */
    override fun updateBoss() {
        super.updateBoss()
    }

    init {
        microphoneWidth = UIUtils.dpToPx(44f)

        microphone_host = MicrophoneViewGame(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(this@MicrophoneParentViewGame.microphoneWidth, -2)
            initView(this@MicrophoneParentViewGame.microphoneConfig, true)
        }
        val json = MicJson(1000)
        json.on_call = -1
        microphone_host?.setData(json)
    }
}
