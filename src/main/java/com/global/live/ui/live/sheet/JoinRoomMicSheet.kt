/*
 * Shows a centred sheet asking the user to join the current room's group, filled once at
 * construction from the room that RoomInstance holds. When from is "4", a short message replaces
 * the detail block. A join click passes a fast-click guard and, if the room charges a ticket, a
 * confirm dialog before liveJoinGroup is called. liveJoinGroup calls RoomHeartManager and handles
 * the status: on a low balance it opens the wallet, on failure it shows a toast, and on success it
 * updates the room state, runs the onJoin callback set through setOnJoin, and closes the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletWebImageView

class JoinRoomMicSheet : BaseCenterSheet, View.OnClickListener {
    /**
     * This is a snapshot taken in the constructor and is not re-read later. Its ticket is the
     * value passed to liveJoinGroup.
     */
    var roomInfo: RoomJson? = null
    private var onJoin: (() -> Unit)? = null
    /**
     * This is passed unchanged to liveJoinGroup, and "4" also picks the compact layout.
     */
    val from: String?

    constructor(activity: Activity, from: String?) : super(activity) {
        roomInfo = RoomInstance.getInstance().roomJson
        // The cover is used only when it is non-null and not empty. Otherwise the owner's
        // low-resolution avatar is shown.
        if (roomInfo?.cover != null && roomInfo!!.cover?.length!! > 0) {
            findViewById<FilletWebImageView>(R.id.iv_detail_profile).setImageURI(roomInfo?.cover)
        } else {
            findViewById<FilletWebImageView>(R.id.iv_detail_profile).setImageURI(
                roomInfo?.member?.avatar_urls?.lowResolution
            )
        }
        StringUtil.setText(findViewById<FakeBoldTextView>(R.id.tv_detail_name), roomInfo?.title)
        if (roomInfo?.special_icon != null && roomInfo?.special_icon?.length!! > 0) {
            findViewById<WebImageView>(R.id.iv_detail_user_id).visibility = View.VISIBLE
            findViewById<WebImageView>(R.id.iv_detail_user_id).setImageURI(roomInfo?.special_icon)
        } else {
            findViewById<WebImageView>(R.id.iv_detail_user_id).visibility = View.GONE
        }
        // new_show_id is preferred and show_id is the fallback. When both are null the ID is
        // empty. For example, show_id 123 with no new_show_id gives "ID:123" left to right and
        // "123:ID" right to left.
        val newShowId = roomInfo?.new_show_id ?: "${(roomInfo?.show_id ?: "")}"
        if (Language2Util.isRtl()) {
            findViewById<FakeBoldTextView>(R.id.tv_detail_id).text = "$newShowId:ID"
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_detail_id).text = "ID:$newShowId"
        }
        // In right-to-left layouts the counts are written max/current. With 5 of 20 members this
        // gives "20/5", while left to right gives "5/20".
        if (Language2Util.isRtl()) {
            findViewById<FakeBoldTextView>(R.id.tv_detail_member).text =
                "${mActivity.getString(R.string.Profile_Member)}${roomInfo?.group_info?.max_user ?: 0}/${roomInfo?.group_info?.cur_user_cnt ?: 0}"
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_detail_member).text =
                "${mActivity.getString(R.string.Profile_Member)}${roomInfo?.group_info?.cur_user_cnt ?: 0}/${roomInfo?.group_info?.max_user ?: 0}"
        }
        findViewById<LinearLayout>(R.id.ll_detail_profile_ticket).visibility = View.VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_detail_profile_join).setText(R.string.Join)
        // A null ticket is shown as "0".
        findViewById<FakeBoldTextView>(R.id.tv_detail_profile_ticket).text =
            "${roomInfo?.ticket ?: 0}"
        this.from = from

        // TextUtils.equals is null-safe, so a null from shows the full detail block.
        if (TextUtils.equals("4", from)) {
            findViewById<LinearLayout>(R.id.ll_room_detail).visibility = View.GONE
            findViewById<AutoResizeTextView>(R.id.tv_join_the_room_can).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_room_detail).visibility = View.VISIBLE
            findViewById<AutoResizeTextView>(R.id.tv_join_the_room_can).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fll_detail_profile_join).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_join_room_mic
    }

    override fun onClick(v: View) {
        // Clicks are ignored whenever isFastClick() returns false.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        when (v) {
            findViewById<ImageView>(R.id.iv_sheet_close) -> {
                this.dismiss()
            }
            findViewById<LinearLayout>(R.id.fll_detail_profile_join) -> {
                val ticket = roomInfo?.ticket ?: 0L
                // A ticket of 0 or null joins at once. A positive ticket needs confirmation first,
                // and the dialog's price is read from RoomInstance's current room, not from
                // roomInfo.
                if (ticket > 0) {
                    GLAlertDialog.Builder(context).setMessage(
                        context.getString(
                            R.string.Would_you_like_to_spend,
                            "${RoomInstance.getInstance().roomJson?.ticket}"
                        )
                    )
                        .setConfirm(R.string.Confirm) {
                            liveJoinGroup()
                        }
                        .show()
                } else {
                    liveJoinGroup()
                }
            }
        }
    }

    fun liveJoinGroup() {
        // The current from value, context and snapshot ticket go to RoomHeartManager, which
        // reports the result through this callback.
        RoomHeartManager.getInstance().liveJoinGroup(this@JoinRoomMicSheet.from, {
            // status 1: balance too low, 2: join failed, otherwise joined
            when (it?.status) {
                1 -> {
                    // The sheet stays open after the wallet opens, so the user can try again after
                    // recharging.
                    HiyaBase.openWallet(
                        context, "room_join_notenough", it!!.recharge_num,
                        fromPage = "roomclub"
                    )
                }
                2 -> {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.failed_Please_try_again)
                    // After a failure the sheet closes and onJoin is not called.
                    dismiss()
                }
                else -> {
                    // The joined flag is set locally (on the room as it is now: the sheet's copy may
                    // be an older one) before the refresh. onJoin runs after the room state is
                    // updated and before the sheet closes.
                    RoomInstance.getInstance().roomJson?.group_info?.joined = true
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Join_successfully)
                    RoomHeartManager.getInstance().refreshDetail()
                    RoomInstance.getInstance().updateJoinGroup()
                    onJoin?.invoke()
                    this@JoinRoomMicSheet.dismiss()
                }
            }
        }, context, null, roomInfo?.ticket)
    }

    fun getOnJoin(): (() -> Unit)? {
        return onJoin
    }

    /**
     * onJoin must be set before the join completes, because it is invoked only on the success
     * branch and only once per successful join.
     */
    fun setOnJoin(onJoin: (() -> Unit)?) {
        this.onJoin = onJoin
    }
}
