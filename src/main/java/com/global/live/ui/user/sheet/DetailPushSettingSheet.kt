/*
 * Lets the user set one push notification option to one of four status codes. ic_all is 0,
 * ic_follow is 1, ic_friend is 2 and ic_close is 3. On open, each row's label is set and a tick is
 * shown on the row matching mItem.status; no tick appears for a null or other status. Tapping a
 * row calls selectStatus, which sends the request only when the code changes. The returned
 * SettingListJson goes to selectSuccess before the sheet dismisses.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.SettingItemJson
import com.global.base.json.live.SettingListJson
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class DetailPushSettingSheet(
    activity: Activity,
    var mItem: SettingItemJson?,
    var selectSuccess: ((SettingListJson) -> Unit)? = null
) : BaseBottomSheet(activity), View.OnClickListener {
    init {
        // All four rows share an inner layout, so tv_select and iv_select must be looked up
        // through each row view rather than the sheet.
        findViewById<View>(R.id.ic_all).setOnClickListener(this)
        findViewById<View>(R.id.ic_all).findViewById<TextView>(R.id.tv_select).text =
            resources.getString(R.string.ALL_select)
        findViewById<View>(R.id.ic_follow).setOnClickListener(this)
        findViewById<View>(R.id.ic_follow).findViewById<TextView>(R.id.tv_select).text =
            resources.getString(R.string.Followed_select)
        findViewById<View>(R.id.ic_friend).setOnClickListener(this)
        findViewById<View>(R.id.ic_friend).findViewById<TextView>(R.id.tv_select).text =
            resources.getString(R.string.Friends_select)
        findViewById<View>(R.id.ic_close).setOnClickListener(this)
        findViewById<View>(R.id.ic_close).findViewById<TextView>(R.id.tv_select).text =
            resources.getString(R.string.Not_Allow_select)
        // status is a Long, so the branches compare against 0L to 3L.
        when (mItem?.status) {
            0L -> {
                findViewById<View>(R.id.ic_all).findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            }
            1L -> {
                findViewById<View>(R.id.ic_follow).findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            }
            2L -> {
                findViewById<View>(R.id.ic_friend).findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            }
            3L -> {
                findViewById<View>(R.id.ic_close).findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_detail_push_setting

    /**
     * When the status equals the current one, the sheet dismisses without a request. Otherwise it
     * dismisses only after setPushInformSetting succeeds.
     */
    fun selectStatus(status: Long) {
        if (mItem?.status != status) {
            RoomApi().setPushInformSetting(
                mItem?.id,
                status
            ).mainThread().progressSubscribe({
                // The callback receives the server's SettingListJson rather than the local status,
                // and runs before dismiss.
                selectSuccess?.invoke(it)
                dismiss()
            })
        } else {
            dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<View>(R.id.ic_all) -> {
                selectStatus(0)
            }
            findViewById<View>(R.id.ic_follow) -> {
                selectStatus(1)
            }
            findViewById<View>(R.id.ic_friend) -> {
                selectStatus(2)
            }
            // ic_close is the "not allowed" option with status 3, not a close button, so tapping
            // it may send a request.
            findViewById<View>(R.id.ic_close) -> {
                selectStatus(3)
            }
        }
    }
}
