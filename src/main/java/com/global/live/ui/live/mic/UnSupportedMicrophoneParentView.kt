/*
 * Fills fl_god with one UnSupportedMicrophoneView per entry of the room's unsupported_mic_list. It
 * reports no boss or host seat or avatar and leaves initGod empty, so setMicData is the only place
 * that builds children. The lazy width and gap values are computed from screen width on first use
 * and reused by every rebuild.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.RoomMic
import com.global.base.utils.UIUtils
import com.global.live.room.R
import kotlinx.android.synthetic.main.layout_microphone_unsupported_parent.view.*

class UnSupportedMicrophoneParentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseMicrophoneParentView(context, attrs, defStyleAttr) {

    override fun getBoss(): BaseMicrophoneView? = null

    override fun getHost(): BaseMicrophoneView? = null

    override fun getBossAvatar(): View? = null

    override fun getHostAvatar(): View? = null


    override fun setMicData(micRoomInfo: RoomMic?): Boolean {
        // Clears newViews and fl_god first, so repeated calls replace the seats instead of
        // appending to them; a null list leaves both empty.
        newViews.clear()
        fl_god.removeAllViews()
        val unsupportedMicList = micRoomInfo?.unsupported_mic_list
        if (unsupportedMicList != null) {
            for ((index, roomMicJson) in unsupportedMicList.withIndex()) {
                val microphoneView = UnSupportedMicrophoneView(context)
                val marginLayoutParams = ViewGroup.MarginLayoutParams(microphoneWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Indices 0, 4, 8… get no start margin, so each group of four seats has three sw4
                // gaps between them.
                if (index % 4 != 0) {
                    marginLayoutParams.marginStart = sw4
                }
                microphoneView.layoutParams = marginLayoutParams
                newViews.add(microphoneView)
                fl_god.addView(microphoneView)
                // Data is set after the view is attached to fl_god.
                microphoneView.setData(roomMicJson)
            }
        }
        return false
    }

    override fun initGod(mic_cnt: Int?) {
    }

    // Integer math: at 1080 px width, 1080 × 90 / 375 = 259, and the gap is (1080 − 4 × 259) / 3 =
    // 44 / 3 = 14.
    val microphoneWidth: Int by lazy { UIUtils.getScreenWidth() * 90 / 375 }
    val sw4: Int by lazy { (UIUtils.getScreenWidth() - microphoneWidth * 4) / 3 }

    init {
        View.inflate(context, R.layout.layout_microphone_unsupported_parent, this)
    }
}
