/*
 * Shows a centered dialog for a room level-up, filling a level badge, an optional unlock text and
 * a Lottie animation from the message it is given. Each time the sheet is shown, it first calls
 * liveReadUpgradeMsg for the current room id and then hands off to the base show logic. The result
 * and any error of that call are ignored. Tapping the dialog's root layout dismisses it.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.global.base.download.DownloaderAssets
import com.global.base.ext.mainThread
import com.global.base.json.EmptyJson
import com.global.base.json.live.RoomUpgradeMsgJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.dialog_room_upgrade.*

/**
 * 直播间升级提示
 */
class RoomUpgradeSheet(val activity: Activity, roomUpgradeMsgJson: RoomUpgradeMsgJson?) : BaseCenterSheet(activity),
    View.OnClickListener {

    init {

        level_view.filletViewModel.setRadius(UIUtils.dpToPxF(10.0f))
        // A null message or a null level falls back to level 0.
        level_view.setData(roomUpgradeMsgJson?.level ?: 0)

        val string = roomUpgradeMsgJson?.unlock_map?.en;
        // Only the English entry of unlock_map decides whether the line is shown. The text itself
        // comes from Language2Util.getStrByLanguage, which is given the whole map.
        if (TextUtils.isEmpty(string)){
            tv_text.visibility = View.GONE
        }else{
            tv_text.visibility = View.VISIBLE
            tv_text.text = Language2Util.getStrByLanguage(roomUpgradeMsgJson?.unlock_map)
        }
        layout_sheet_dialog.setOnClickListener{
            dismiss()
        }
        DownloaderAssets.loadAndStartLottie(context, lav_upgrade, 10016)

    }

    override fun getLayoutResId(): Int? {
        return R.layout.dialog_room_upgrade
    }

    override fun onClick(v: View?) {
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        // The read request goes out on every showOption call, before the sheet is displayed, so
        // showing it again sends it again. Both callbacks are empty.
        RoomApi().liveReadUpgradeMsg(RoomInstance.getInstance().roomId).mainThread()
            .subscribe({ json: EmptyJson? -> }) { throwable: Throwable? -> }

          return super.showOption(rootView, isTop, isShowNav)
    }
}
