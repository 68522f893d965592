/*
 * Shows a bottom sheet that ranks gift contributors for one PK side, red or blue. The constructor
 * sets the sheet height and then shows one of two states: an empty state with a gift button, or a
 * fixed list with ranks numbered from 1. It then applies the side's images or button colour and
 * logs a show event. Tapping the gift button gathers the member ids seated on that side's four mic
 * positions, posts a ClickUserGiftEvent on the default EventBus and closes the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.json.live.PkMemberDataJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.PkUserAdapter
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_live_pk_user_list.view.*
import org.greenrobot.eventbus.EventBus

/**
 * @desc: PK贡献礼物排行
 */
class PkUserSheet(activity: Activity, val pkMemberDataJson: PkMemberDataJson, val isRed: Boolean = false) :
    BaseBottomSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_pk_user_list
    }

    init {
        // The 406dp height is converted to pixels; if mSheetDialog or its layoutParams is null, no
        // height is set.
        mSheetDialog?.layoutParams?.height = UIUtils.dpToPx(406F)
        // A null list and an empty list both take the empty branch, so the !! in the else branch
        // only sees a non-empty list.
        if (pkMemberDataJson.list.isNullOrEmpty()) {
            refreshLayout.visibility = View.INVISIBLE
            fl_empty.visibility = View.VISIBLE
            // The gift button listener is attached only in the empty state, so onClick never runs
            // while a list is shown.
            tv_gift.setOnClickListener(this@PkUserSheet)
        } else {
            // Refresh and load-more are both off because the whole list comes from the constructor
            // argument.
            refreshLayout.setEnableRefresh(false)
            refreshLayout.setEnableLoadMore(false)
            val pkUserAdapter = PkUserAdapter(activity, isRed)
            refreshLayout.setAdapter(pkUserAdapter)
            // Ranks follow the incoming list order and are written onto the caller's items in
            // place, so three items get index 1, 2 and 3.
            pkMemberDataJson.list!!.apply {
                var rank = 0
                forEach {
                    it.index = ++rank
                }
            }.also {
                pkUserAdapter.setData(it)
            }
        }
        // Only the blue side swaps these images; the red side keeps the images from the layout.
        if (!isRed) {
            iv_bg.setImageResource(R.drawable.ic_pk_user_blue)
            iv_pk_img.setImageResource(R.drawable.ic_pk_user_blue_pk_empty)
        }
        if (isRed) {
            // 更换礼物按钮颜色
            tv_gift.filletViewModel.fillColor = ColorUtils.parseColor("#F85063")
        }
        // context!! throws if the sheet has no context at this point.
        liveEvent(context!!, "live_show", "contribute_broad")
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_gift -> {
                // Empty seats, and seats with no member or id, are skipped, so the list holds zero
                // to four ids in seat order.
                val toUserIds = arrayListOf<Long>()
                // The red side reads seats 3, 4, 7 and 8, and the blue side reads seats 1, 2, 5
                // and 6.
                if (isRed) {
                    RoomInstance.getInstance().getMicPos(3)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                    RoomInstance.getInstance().getMicPos(4)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                    RoomInstance.getInstance().getMicPos(7)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                    RoomInstance.getInstance().getMicPos(8)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                } else {
                    RoomInstance.getInstance().getMicPos(1)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                    RoomInstance.getInstance().getMicPos(2)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                    RoomInstance.getInstance().getMicPos(5)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                    RoomInstance.getInstance().getMicPos(6)?.member?.id?.let {
                        toUserIds.add(it)
                    }
                }
                // The host id falls back to 0 when no host member is present.
                EventBus.getDefault().post(
                    ClickUserGiftEvent(
                        RoomInstance.getInstance().host?.member?.id ?: 0,
                        "pk_boss_broad",
                        toMemberIds = toUserIds
                    )
                )
                // The sheet closes right after posting, without waiting for any subscriber.
                dismiss()
            }
        }
    }
}
