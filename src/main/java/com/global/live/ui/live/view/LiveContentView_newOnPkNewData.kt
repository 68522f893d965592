/*
 * Applies a PK update according to the action type fixed at construction. PREPARE shows the PK
 * background and adds the PK view, deferring setData to onAddView. START only refreshes pkNewView.
 * CLOSE stores the data, removes the PK view and background, and refreshes room details. CHANGE
 * merges seats and teams into the stored PK info and refreshes the mics. STOP stores the data and
 * posts a stop bullet, and START_CHANGE stores the data and refreshes. Any other type does
 * nothing.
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

internal class LiveContentView_newOnPkNewData(
    private val type: Int,
    private val view: LiveContentView_new
) : Function1<PkNewJson, Unit> {
    override fun invoke(pkJson: PkNewJson) {
        val type = this.type
        if (type != LiveAction.ACTION_PK_PREPARE) {
            if (type == LiveAction.ACTION_PK_START) {
                this.view.pkNewView?.setData(pkJson, this.type)
            } else if (type != LiveAction.ACTION_PK_CLOSE) {
                if (type != LiveAction.ACTION_PK_CHANGE) {
                    if (type == LiveAction.ACTION_PK_STOP) {
                        // The final result is stored on the shared room details so later reads see
                        // it; the store is skipped when roomDetailJson or room_info is null.
                        RoomInstance.instance.roomDetailJson?.room_info
                            ?.pk_new_info = pkJson
                        this.view.pkNewView?.setData(pkJson, this.type)
                        val json = MsgJson()
                        json.type = LiveAction.ACTION_PK_STOP
                        json.pk_new_info = pkJson
                        this.view.liveBulletView.addMsg(json)
                    } else if (type == LiveAction.ACTION_PK_START_CHANGE) {
                        RoomInstance.instance.roomDetailJson?.room_info
                            ?.pk_new_info = pkJson
                        this.view.pkNewView?.setData(pkJson, this.type)
                    }
                } else {
                    // The stored pk_status is copied onto the incoming data before display, so
                    // pkNewView shows the status held in room details; with no stored PK info the
                    // status becomes null.
                    pkJson.pk_status = RoomInstance.instance.roomDetailJson?.room_info
                        ?.pk_new_info?.pk_status
                    // Only seats and teams are merged, and only into PK info that already exists;
                    // the incoming object is not stored itself.
                    RoomInstance.instance.roomDetailJson?.room_info
                        ?.pk_new_info?.seat_list = pkJson.seat_list
                    RoomInstance.instance.roomDetailJson?.room_info
                        ?.pk_new_info?.team_list = pkJson.team_list
                    this.view.setMicData(RoomInstance.instance.roomDetailJson?.mic_room_info)
                    this.view.pkNewView?.setData(pkJson, this.type)
                }
            } else {
                RoomInstance.instance.roomDetailJson?.room_info
                    ?.pk_new_info = pkJson
                this.view.pkNewView?.setData(pkJson, this.type)
                this.view.removePK()
                this.view.findViewById<RtlImageView>(R.id.iv_habi_pk_bg).setVisibility(View.GONE)
                RoomHeartManager.instance.refreshDetail()
            }
        } else {
            this.view.findViewById<RtlImageView>(R.id.iv_habi_pk_bg).setVisibility(View.VISIBLE)
            this.view.addPK()
            // setData is deferred to pkNewView's onAddView callback; if pkNewView is null after
            // addPK, no callback is set and the data is not shown.
            this.view.pkNewView?.onAddView = LiveContentView_newOnPkNewDataAddView(this.view, pkJson, this.type)
        }
    }

}
