/*
 * Bottom sheet for starting a PK: the user picks a duration and a host team, and the start button
 * sends both to the room API. Every tap goes through onClick, which updates the curTime and pkTeam
 * fields and restyles the chosen button after resetTime or resetTeam has cleared its group. The
 * start request and the rules button each log an analytics event built from RoomInstance data.
 * Rooms whose max_mic_cnt is below three, or unknown, are limited to the red team during init.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.utils.TimeUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.solvevio.network.ClientErrorException
import kotlinx.android.synthetic.main.sheet_habi_pk_create.*

class HabiPkCreateSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {

    // Built on first access, which happens on the first start tap.
    private val roomApi by lazy { RoomApi() }

    // Only 300, 600, 900 or 1800 are ever assigned. The value goes to preparepk as is and is
    // divided by 60 for analytics.
    var curTime = 5 * 60  //单位秒
    var pkTeam = 0 //0为不选队，1为红队，2为蓝队

    // All taps are sent to onClick, which tells the buttons apart by identity.
    init {
        tv_time_5.setOnClickListener(this)
        tv_time_10.setOnClickListener(this)
        tv_time_15.setOnClickListener(this)
        tv_time_30.setOnClickListener(this)
        tv_team_none.setOnClickListener(this)
        tv_team_red.setOnClickListener(this)
        tv_team_blue.setOnClickListener(this)
        tv_pk_start.setOnClickListener(this)
        iv_pk_ask.setOnClickListener(this)

        val json = RoomInstance.getInstance().roomDetailJson
        // A missing room detail or mic info counts as 0 seats, so such rooms also take the
        // red-only path.
        val maxmicCount = json?.mic_room_info?.max_mic_cnt ?: 0
        // For max_mic_cnt 2, pkTeam becomes 1, the none button is removed, and blue is hidden but
        // keeps its space, so red is the only choice left.
        if (maxmicCount < 3) {
            pkTeam = 1
            // resetTeam runs first so that red's highlighted style is applied over the neutral
            // look.
            resetTeam()
            tv_team_red.setTextColor(resources.getColor(R.color.TC_1))
            tv_team_red.setBackgroundResource(R.drawable.bg_radius16_h_red)
            tv_team_none.visibility = View.GONE
            tv_team_blue.visibility = View.INVISIBLE
        } else {
            pkTeam = 0

        }
        // Runs in both branches. In the red-only case the none button is already GONE, so this
        // highlight only shows in larger rooms, where it matches pkTeam 0.
        tv_team_none.setTextColor(resources.getColor(R.color.TC_1))
        tv_team_none.setBackgroundResource(R.drawable.bg_radius16_black)

        // Each label is the minute count followed by the localized unit string.
        tv_time_5.text = "5${resources.getString(R.string.min)}"
        tv_time_10.text = "10${resources.getString(R.string.min)}"
        tv_time_15.text = "15${resources.getString(R.string.min)}"
        tv_time_30.text = "30${resources.getString(R.string.min)}"

    }


    override fun getLayoutResId(): Int? {
        return R.layout.sheet_habi_pk_create
    }


    // Dispatches by comparing the tapped view to each synthetic view reference. A null or
    // unmatched view does nothing.
    override fun onClick(v: View?) {
        // Each time option clears all four time buttons, stores its length in seconds and
        // highlights itself. For example, tv_time_15 sets curTime to 900.
        if (v == tv_time_5) {
            resetTime()
            curTime = 5 * 60
            tv_time_5.setTextColor(resources.getColor(R.color.CT_1))
            tv_time_5.setBackgroundResource(R.drawable.bg_cb_radius16_stroke)

        } else if (v == tv_time_10) {
            resetTime()
            curTime = 10 * 60
            tv_time_10.setTextColor(resources.getColor(R.color.CT_1))
            tv_time_10.setBackgroundResource(R.drawable.bg_cb_radius16_stroke)

        } else if (v == tv_time_15) {
            resetTime()
            curTime = 15 * 60
            tv_time_15.setTextColor(resources.getColor(R.color.CT_1))
            tv_time_15.setBackgroundResource(R.drawable.bg_cb_radius16_stroke)

        } else if (v == tv_time_30) {
            resetTime()
            curTime = 30 * 60
            tv_time_30.setTextColor(resources.getColor(R.color.CT_1))
            tv_time_30.setBackgroundResource(R.drawable.bg_cb_radius16_stroke)

        } else if (v == tv_team_none) {
            // Team options work the same way on the three team buttons and set pkTeam to 0, 1 or
            // 2.
            resetTeam()
            pkTeam = 0
            tv_team_none.setTextColor(resources.getColor(R.color.TC_1))
            tv_team_none.setBackgroundResource(R.drawable.bg_radius16_black)

        } else if (v == tv_team_red) {
            resetTeam()
            pkTeam = 1
            tv_team_red.setTextColor(resources.getColor(R.color.TC_1))
            tv_team_red.setBackgroundResource(R.drawable.bg_radius16_h_red)

        } else if (v == tv_team_blue) {
            resetTeam()
            pkTeam = 2
            tv_team_blue.setTextColor(resources.getColor(R.color.TC_1))
            tv_team_blue.setBackgroundResource(R.drawable.bg_radius16_h_blue)

        } else if (v == tv_pk_start) {
            // Sends the current duration and team, and the second argument is always 0. Results
            // are delivered on the main thread, where the sheet's views are touched.
            roomApi.preparepk(RoomInstance.getInstance().roomId, 0, curTime, pkTeam).mainThread()
                .subscribe({ json ->
                    dismiss()
                    // Only the success path dismisses the sheet. On failure it stays open behind a
                    // toast, so the user can try again.
                    val map = HashMap<String, Any?>()
                    map["user_mid"] = HiyaBase.getMid()
                    map["user_role"] =
                        if (RoomInstance.getInstance().isFangzhu()) "owner" else if (RoomInstance.getInstance().isAdmin()) "admin" else "user"
                    map["room_id"] = RoomInstance.getInstance().roomId
                    map["event_time"] = TimeUtils.getPkFormat(System.currentTimeMillis())
                    // curTime and pkTeam are read when the callback runs, so they reflect the
                    // fields at that moment. For example, 600 seconds logs as 10.
                    map["pk_mode_time"] = curTime / 60
                    // An unknown seat count falls back to 8 here and is reported as 9 after adding
                    // one.
                    val maxMicCount = RoomInstance.getInstance().roomDetailJson?.mic_room_info?.max_mic_cnt ?: 8
                    map["room_seats_number"] = (maxMicCount + 1)
                    // pkTeam 0, or any value other than 1 or 2, logs as neither.
                    if (pkTeam == 1)
                        map["pk_host_role"] = "red"
                    else if (pkTeam == 2)
                        map["pk_host_role"] = "blue"
                    else
                        map["pk_host_role"] = "neither"
                    map["is_success"] = 1
                    liveEvent("pk_launchbutton", "click", map)

                }, { e ->
                    ToastUtil.showLENGTH_SHORT(e)
                    val map = HashMap<String, Any?>()
                    map["user_mid"] = HiyaBase.getMid()
                    map["user_role"] =
                        if (RoomInstance.getInstance().isFangzhu()) "owner" else if (RoomInstance.getInstance().isAdmin()) "admin" else "user"
                    map["room_id"] = RoomInstance.getInstance().roomId
                    map["event_time"] = TimeUtils.getPkFormat(System.currentTimeMillis())
                    map["pk_mode_time"] = curTime / 60
                    val maxMicCount = RoomInstance.getInstance().roomDetailJson?.mic_room_info?.max_mic_cnt ?: 8
                    map["room_seats_number"] = (maxMicCount + 1)
                    if (pkTeam == 1)
                        map["pk_host_role"] = "red"
                    else if (pkTeam == 2)
                        map["pk_host_role"] = "blue"
                    else
                        map["pk_host_role"] = "neither"
                    // Only the ClientErrorException codes -1017 and -1018 get their own is_success
                    // values, 2 and 3. Every other error logs 0.
                    if (e is ClientErrorException) {
                        if (e.errCode() == -1017) {
                            map["is_success"] = 2
                        } else if (e.errCode() == -1018) {
                            map["is_success"] = 3
                        } else {
                            map["is_success"] = 0
                        }
                    } else {
                        map["is_success"] = 0
                    }
                    liveEvent("pk_launchbutton", "click", map)
                })
        } else if (v == iv_pk_ask) {
            // Opens the rules screen and logs a shorter event with only the user and room fields.
            OpenActivity2Utils.openPkRules(context)
            val map = HashMap<String, Any?>()
            map["user_mid"] = HiyaBase.getMid()
            map["user_role"] =
                if (RoomInstance.getInstance().isFangzhu()) "owner" else if (RoomInstance.getInstance().isAdmin()) "admin" else "user"
            map["room_id"] = RoomInstance.getInstance().roomId
            liveEvent("pk_rule", "click", map)
        }
    }

    // Sets all four time buttons back to TC_2 text with no background, and callers then restyle
    // the chosen one.
    private fun resetTime() {
        tv_time_5.setTextColor(resources.getColor(R.color.TC_2))
        tv_time_5.setBackgroundResource(0)

        tv_time_10.setTextColor(resources.getColor(R.color.TC_2))
        tv_time_10.setBackgroundResource(0)

        tv_time_15.setTextColor(resources.getColor(R.color.TC_2))
        tv_time_15.setBackgroundResource(0)

        tv_time_30.setTextColor(resources.getColor(R.color.TC_2))
        tv_time_30.setBackgroundResource(0)
    }

    // Unlike resetTime, each team button keeps its own text color and gets the black5 background
    // instead of none.
    private fun resetTeam() {

        tv_team_none.setTextColor(resources.getColor(R.color.TC_2))
        tv_team_none.setBackgroundResource(R.drawable.bg_radius16_black5)

        tv_team_red.setTextColor(resources.getColor(R.color.h_red))
        tv_team_red.setBackgroundResource(R.drawable.bg_radius16_black5)

        tv_team_blue.setTextColor(resources.getColor(R.color.h_blue))
        tv_team_blue.setBackgroundResource(R.drawable.bg_radius16_black5)


    }


}
