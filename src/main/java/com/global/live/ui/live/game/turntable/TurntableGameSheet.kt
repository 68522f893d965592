package com.global.live.ui.live.game.turntable

import android.app.Activity
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.TurntableInfoJson
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance

/**
 * The room's roulette game: who has joined, Join for everyone while the game is open (status 0),
 * Start for managers, and Create, which hands over to the create sheet. The drop-out rounds and
 * the winner are played by the room view and the victory sheet.
 */
class TurntableGameSheet(activity: Activity) : TurntableBaseSheet(activity) {

    interface OnSheetShowCreateListener {
        fun showCreateSheet()
    }

    private var onSheetShowCreateListener: OnSheetShowCreateListener? = null
    private val roomApi = RoomApi()
    private val tvMembers = addText()
    private val btnJoin = addButton(R.string.Join) { join() }
    private val btnStart = addButton(R.string.Start) { start() }
    private val btnCreate = addButton(R.string.Create) {
        onSheetShowCreateListener?.showCreateSheet()
        dismiss()
    }

    init {
        update(RoomInstance.getInstance().turntableInfo)
        refresh()
    }

    fun setOnSheetShowCreateListener(listener: OnSheetShowCreateListener?) {
        onSheetShowCreateListener = listener
    }

    private fun refresh() {
        RoomHeartManager.instance.turntableInfo(mActivity, { update(it) })
    }

    private fun update(info: TurntableInfoJson?) {
        val status = info?.status
        val isManager = RoomInstance.getInstance().isManager()
        tvMembers.text = info?.join_users.orEmpty().joinToString(", ") { it.name ?: "" }
        btnJoin.visibility = if (status == 0 && !RoomInstance.getInstance().isTurntableGame()) View.VISIBLE else View.GONE
        btnStart.visibility = if (status == 0 && isManager) View.VISIBLE else View.GONE
        // No new game while one is spinning or showing its result.
        btnCreate.visibility = if (isManager && status != 2 && status != 3) View.VISIBLE else View.GONE
    }

    private fun join() {
        roomApi.liveTurntableJoin(RoomInstance.getInstance().roomId).mainThread()
            .progressSubscribe({ refresh() }, mActivity)
    }

    private fun start() {
        roomApi.liveTurntableStart(RoomInstance.getInstance().roomId).mainThread()
            .progressSubscribe({ refresh() }, mActivity)
    }
}
