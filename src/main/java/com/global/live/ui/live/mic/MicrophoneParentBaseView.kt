/*
 * Abstract base for microphone seat panels. Its constructor inflates the subclass layout into this
 * view, gives the host view a MicJson built with 1000 and on_call -1, and logs how long setup
 * took. Assigning boss_seat_info passes it through updateBoss to bossMicrophoneView, if one is
 * set.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.global.base.json.live.BossSeatInfoJson
import com.global.base.json.live.MicJson
import com.global.base.utils.LiveLogUtils

abstract class MicrophoneParentBaseView : BaseMicrophoneParentView {

    var bossMicrophoneView: BossMicrophoneView? = null

    var boss_seat_info: BossSeatInfoJson? = null
        set(value) {
            field = value
            updateBoss()
        }

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        val st = System.currentTimeMillis()
        // getLayoutResId is called here, inside the base constructor, so an override must return a
        // constant and must not read subclass state.
        View.inflate(context, getLayoutResId(), this)
        MicJson(1000).let {
            it.on_call = -1
            getHost()?.setData(it)
        }
        LiveLogUtils.addStartTimeLog(this, System.currentTimeMillis() - st)
    }

    open fun updateBoss() {
        bossMicrophoneView?.boss_seat_info = boss_seat_info
    }

    var microphoneWidth = 0

    abstract fun getLayoutResId(): Int
}
