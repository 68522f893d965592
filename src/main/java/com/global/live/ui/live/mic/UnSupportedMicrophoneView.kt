/*
 * Shows one seat of an unsupported mic layout: a lock or add icon when empty, otherwise the
 * member's nickname, with no video animation. Any accepted tap posts a ClickUserEvent for the
 * seat's member, whatever the seat's state, using id 0 when the seat has none.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import kotlinx.android.synthetic.main.layout_microphone_un_supported.view.*
import org.greenrobot.eventbus.EventBus

class UnSupportedMicrophoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {

    override fun getLayoutResId(): Int = R.layout.layout_microphone_un_supported

    override fun showEmpty() {
        // A locked seat shows the lock icon and any other empty seat the add icon; running
        // animation is cleared before the base class handles the empty state.
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_game_seat_add)
        }
        removeAnim()
        super.showEmpty()
    }

    override fun updateData() {
        // Returns before super.updateData when micJson is null; a missing member or name shows as
        // an empty string.
        if (micJson == null) return
        super.updateData()
        tv_mic_nick_name.text = micJson?.member?.name.orEmpty()
    }

    /**
     * Video animation hooks are no-ops for this seat type.
     */
    override fun videoAnimStart() = Unit

    override fun videoAnimStop() = Unit

    init {
        setOnClickListener {
            // Proceeds only when FastClickUtils.isFastClick() returns true.
            if (!FastClickUtils.isFastClick()) return@setOnClickListener
            EventBus.getDefault().post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
        }
    }
}
