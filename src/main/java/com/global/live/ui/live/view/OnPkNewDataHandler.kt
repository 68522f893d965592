/*
 * Routes a new-PK payload by the action type fixed at construction. Prepare shows the PK
 * background and adds the PK view. Close, stop and start-change store the payload as the room's
 * pk_new_info in RoomInstance. Every branch except prepare pushes the payload into
 * pkNewView.setData, and a type that matches no branch is ignored.
 */
package com.global.live.ui.live.view

import android.view.View

import com.global.base.json.live.MsgJson
import com.global.base.json.live.PkNewJson
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.RtlImageView

internal class OnPkNewDataHandler(
    private val type: Int,
    private val liveContentView: LiveContentView
) : (PkNewJson) -> Unit {

    override fun invoke(pkJson: PkNewJson) {
        when (type) {
            LiveAction.ACTION_PK_PREPARE -> {
                liveContentView.findViewById<RtlImageView>(R.id.iv_habi_pk_bg).visibility = View.VISIBLE
                liveContentView.addPK()
                // Prepare does not call setData itself. It stores the payload and type in
                // onAddView, and setData runs with them when that action is invoked. The hook is
                // attached only after addPK() returns.
                liveContentView.pkNewView?.onAddView = OnPkNewDataAddViewAction(liveContentView, pkJson, type)
            }
            LiveAction.ACTION_PK_START -> {
                liveContentView.pkNewView?.setData(pkJson, type)
            }
            LiveAction.ACTION_PK_CLOSE -> {
                // The payload is stored first, and only then is the PK view updated and removed
                // and the background hidden. RoomHeartManager.refreshDetail runs last.
                RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info = pkJson

                liveContentView.pkNewView?.setData(pkJson, type)
                liveContentView.removePK()
                liveContentView.findViewById<RtlImageView>(R.id.iv_habi_pk_bg).visibility = View.GONE
                RoomHeartManager.getInstance().refreshDetail()
            }
            LiveAction.ACTION_PK_CHANGE -> {
                // The stored pk_status is copied onto the payload, so a change never alters the
                // status. Only seat_list and team_list are written back, and the mic data is
                // redrawn from mic_room_info before setData.
                val status = RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.pk_status
                pkJson.pk_status = status
                RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.seat_list = pkJson.seat_list
                RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.team_list = pkJson.team_list
                liveContentView.setMicData(RoomInstance.getInstance().roomDetailJson?.mic_room_info)
                liveContentView.pkNewView?.setData(pkJson, type)
            }
            LiveAction.ACTION_PK_STOP -> {
                RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info = pkJson
                liveContentView.pkNewView?.setData(pkJson, type)
                // Besides updating the view, stop posts a bullet message of type ACTION_PK_STOP
                // that carries the payload.
                val message = MsgJson()
                message.type = LiveAction.ACTION_PK_STOP
                message.pk_new_info = pkJson
                liveContentView.liveBulletView.addMsg(message)
            }
            LiveAction.ACTION_PK_START_CHANGE -> {
                RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info = pkJson
                liveContentView.pkNewView?.setData(pkJson, type)
            }
        }
    }
}
