package com.global.live.ui.live.game.turntable

import android.app.Activity
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance

/**
 * Lets a manager open a roulette game: the coins each player pays to join (ticket) and the most
 * players. A game that is open or running can be ended here as well.
 */
class TurntableCreateSheet(activity: Activity) : TurntableBaseSheet(activity) {

    private val roomApi = RoomApi()
    private val etTicket = addNumberInput(R.string.Coins)
    private val etMaxUser = addNumberInput(R.string.Members)

    init {
        addButton(R.string.Create) { create() }
        val status = RoomInstance.getInstance().turntableInfo?.status
        if (status == 0 || status == 2) {
            addButton(R.string.End) { stop() }
        }
    }

    private fun addNumberInput(hintRes: Int): EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        setHint(hintRes)
        panel.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun create() {
        val ticket = etTicket.text.toString().toIntOrNull() ?: return
        val maxUser = etMaxUser.text.toString().toIntOrNull() ?: return
        // mode 2 opens the game again after one has closed (status 4); 1 opens the first one.
        val mode = if (RoomInstance.getInstance().turntableInfo?.status == 4) 2 else 1
        roomApi.liveTurntableCreate(RoomInstance.getInstance().roomId, ticket, maxUser, mode).mainThread()
            .progressSubscribe({ json ->
                RoomInstance.getInstance().setTurntableInfo(json)
                dismiss()
            }, mActivity)
    }

    private fun stop() {
        roomApi.liveTurntableStop(RoomInstance.getInstance().roomId).mainThread()
            .progressSubscribe({
                RoomHeartManager.instance.turntableInfo(mActivity)
                dismiss()
            }, mActivity)
    }
}
