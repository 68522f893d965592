/*
 * Shows push-notification setting options as a grid of cells, each with an icon and a description.
 * Cells whose status is 0 get a tinted fill and a thin stroke, and all others are white with no
 * stroke. A tap either opens QuickPushSettingSecondConfirmSheet, when the item has a pop_title, or
 * calls RoomApi.setPushInformSetting directly on the main thread with a progress subscription.
 * Either path ends in selectSuccess with the returned SettingListJson. This adapter never edits
 * its own list, so the caller must refresh the cells.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.SettingItemJson
import com.global.base.json.live.SettingListJson
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.user.sheet.QuickPushSettingSecondConfirmSheet
import com.global.live.widget.fillet.FilletLinearLayout
import kotlinx.android.synthetic.main.item_quick_setting.view.*

class QuickPushSettingAdapter(
    context: Context,
    var selectSuccess: ((selectItem: SettingListJson) -> Unit)? = null,
) : HeaderAdapter<SettingItemJson>(context) {

    // Created on first tap and reused for every later request from this adapter.
    val roomApi: RoomApi by lazy {
        RoomApi()
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SettingItemJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SettingItemJson> {
        return ApplyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quick_setting, parent, false))
    }

    inner class ApplyHolder(val view: View) : BaseViewHolder<SettingItemJson>(view) {
        private var mItem: SettingItemJson? = null

        init {

            // Integer division gives four cells per row, for example 1080 px wide at 3x density:
            // (1080 − 168) / 4 = 228 px; layoutParams exist here because the view was inflated
            // against its parent.
            itemView.layoutParams.width = (UIUtils.getScreenWidth() - UIUtils.dpToPx(56f)) / 4

            itemView.setOnClickListener {
                val item = mItem

                // Only a non-null pop_title that also passes isNNNEmpty goes through the confirm
                // sheet, which receives the same selectSuccess callback.
                if (item?.pop_title != null && isNNNEmpty(item?.pop_title)) {
                    // The cast requires the adapter to be built with an Activity context.
                    QuickPushSettingSecondConfirmSheet(mContext as Activity, mItem, selectSuccess).showOption()
                } else {
                    // A null id is passed through unchanged, and only a successful onNext reaches
                    // selectSuccess.
                    roomApi.setPushInformSetting(mItem?.id, null).mainThread().progressSubscribe(onNext = {
                        this@QuickPushSettingAdapter.selectSuccess?.invoke(it)
                    })
                }
            }
        }

        override fun bind(item: SettingItemJson?, position: Int) {
            mItem = item
            itemView.apply {
                iv_check.glideLoad(mItem?.icon)
                tv_name.text = mItem?.desc
            }

            // The item view must be a FilletLinearLayout, and both branches set fill, stroke color
            // and stroke width so a recycled cell never keeps the other style.
            if (mItem?.status == 0L) {
                val layout = itemView as FilletLinearLayout
                layout.filletViewModel.setFillColor(layout.resources.getColor(R.color.CM_A_8))
                layout.filletViewModel.setRadiusWidth(UIUtils.dpToPxF(0.5f))
                layout.filletViewModel.setStrokeColor(layout.resources.getColor(R.color.CM))
            } else {
                val layout = itemView as FilletLinearLayout
                layout.filletViewModel.setFillColor(layout.resources.getColor(R.color.live_white))
                // A stroke color of 0 and a width of 0f together remove the outline.
                layout.filletViewModel.setStrokeColor(0)
                layout.filletViewModel.setRadiusWidth(0f)
            }
        }
    }
}
