/*
 * Offers two PK choices in a bottom sheet: a cross-room PK and an in-room combat. A "new" badge on
 * the room PK entry is shown until a common preference stores 1 under `key_bottom_room_pk_new`.
 * Choosing room PK opens `RoomPkSheet`, then requests `pkRankReward` and, unless the reply has
 * `hide` set to true, also opens `PkRoomStageSheet`. Combat is refused with a toast while the
 * room's `scoreboard_status` is 1; otherwise it opens `PkCreateSheet`.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

class LiveBottomPKSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {

    private val roomApi by lazy {
        RoomApi()
    }

    init {
        setViewClick()
        // Reads -1 when the key was never written. The only value stored below is 1, so the badge
        // shows until the first room PK click.
        if (AppInstances.getCommonPreference().getInt("key_bottom_room_pk_new", -1) < 1) {
            findViewById<FilletTextView>(R.id.tv_pk_new).visibility = VISIBLE
        } else {
            findViewById<FilletTextView>(R.id.tv_pk_new).visibility = GONE
        }
        liveEvent(context, "show", "room_pk_kind", hashMapOf<String, Any>())
    }

    override fun getLayoutResId(): Int {
       return R.layout.activity_bottom_pk_sheet
    }

    private fun setViewClick() {
        findViewById<ImageView>(R.id.im_room_pk).setOnClickListener(this)
        findViewById<ImageView>(R.id.im_combat).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.im_room_pk) -> {
                // Writes only while the badge is visible, so the preference is written at most
                // once per badge showing.
                if (findViewById<FilletTextView>(R.id.tv_pk_new).visibility == VISIBLE) {
                    AppInstances.getCommonPreference().edit()
                        .putInt("key_bottom_room_pk_new", 1).apply()
                }
                RoomPkSheet(context as Activity, 1).showOption()
                // This sheet is dismissed right after sending the request. The subscription is
                // bound to the context's lifecycle rather than this sheet's, so the reply is still
                // handled after the sheet closes.
                roomApi.pkRankReward().mainThread().compose(RxLifecycleUtil.bindUntilEvent(context))
                    .progressSubscribe({
                        it.run {
                            // Both null and false open the stage sheet.
                            if (hide != true) {
                                PkRoomStageSheet(context as Activity, this, true).showOption()
                            }
                        }
                })
                liveEvent(context, "click", "cross_room_pk", hashMapOf())
                dismiss()
            }
            findViewById<ImageView>(R.id.im_combat)->{
                val scoreboardStatus = RoomInstance.instance.roomJson?.scoreboard_status
                // When the scoreboard is in use, the sheet stays open and only the toast is shown.
                if (RoomInstance.instance.roomJson != null && scoreboardStatus == 1) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.The_room_is_using_the_scoreboard)
                } else {
                    PkCreateSheet(context as Activity).showOption()
                    liveEvent(context, "click", "in_room_pk", hashMapOf())
                    dismiss()
                }
            }
        }
    }

    /**
     * Unlike the invite sheet, touches go to the default handling and are not consumed here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

}
