/*
 * A bottom sheet asking for a second confirmation of a push-notification setting, with all its
 * texts taken from the item's pop fields. Refuse sends setPushInformSetting with cancel_id, and
 * accept sends it with the item id. The result is delivered on the main thread to selectSuccess,
 * and then the sheet dismisses. Close dismisses without any request.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.SettingItemJson
import com.global.base.json.live.SettingListJson
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_quick_push_setting_second_confirm.view.*

class QuickPushSettingSecondConfirmSheet(
    activity: Activity,
    var mItem: SettingItemJson?,
    var selectSuccess: ((SettingListJson) -> Unit)? = null
) : BaseBottomSheet(activity), View.OnClickListener {

    init {
        setCancelable(false)
        tv_refuse.setOnClickListener(this)
        tv_accept.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        tv_topic.text = mItem?.pop_title
        tv_mes.text = mItem?.pop_content
        tv_refuse.text = mItem?.pop_cancel
        tv_accept.text = mItem?.pop_confirm
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_quick_push_setting_second_confirm
    }

    override fun onClick(v: View?) {
        if (v === iv_close) {
            dismiss()
        } else if (v === tv_refuse) {
            // Only send a cancel request when the item defines a cancel option
            if ((mItem?.cancel_id ?: 0L) > 0) {
                val roomApi = RoomApi()
                // The sheet dismisses only inside onNext, after the updated SettingListJson has
                // been handed to selectSuccess.
                roomApi.setPushInformSetting(mItem?.cancel_id, null)
                    .mainThread()
                    .progressSubscribe(onNext = {
                        selectSuccess?.invoke(it)
                        dismiss()
                    })
            } else {
                dismiss()
            }
        } else if (v === tv_accept) {
            val roomApi = RoomApi()
            // Accept always sends a request; if mItem is null, the id passed is null.
            roomApi.setPushInformSetting(mItem?.id, null)
                .mainThread()
                .progressSubscribe(onNext = {
                    selectSuccess?.invoke(it)
                    dismiss()
                })
        }
    }
}
