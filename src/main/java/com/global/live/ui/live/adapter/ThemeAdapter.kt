/*
 * Shows a list of room themes from BgCoverJson entries, mixing section-title rows with theme rows.
 * Each theme row shows its thumbnail, a play icon, time left, and an in-use or use-this badge.
 * Tapping a theme row opens a preview sheet, while tapping its status area applies the theme at
 * once. Both paths send the same roomUpdate request for the current room. On success they store
 * the theme id as the host ThemeActivity's selectId and rebind every row, so the in-use badge
 * moves to the new theme.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.BgCoverJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.ThemeActivity
import com.global.live.ui.live.sheet.LiveThemeLookSheet
import kotlinx.android.synthetic.main.item_live_theme.view.*
import kotlinx.android.synthetic.main.item_live_theme_title.view.*

/**
 * ***************************************************************
 * <p>此类描述的是：直播间主题适配器</p>
 */
class ThemeAdapter(context: Context) : HeaderAdapter<BgCoverJson>(context) {
    // Created on first use, so a list that is never clicked never builds the API object.
    private val roomApi: RoomApi by lazy { RoomApi() }
    // Chooses the last roomUpdate argument: 15 when kind is 2, otherwise 4.
    var kind = 0

    /**
     * 创建View Holder
     *
     * @param parent   父视图
     * @param viewType 视图类型
     */
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BgCoverJson> {
        return if (viewType == 1) {
            HolderTitle(parent, R.layout.item_live_theme_title)
        } else {
            Holder(parent, R.layout.item_live_theme)
        }
    }

    override fun getViewType(position: Int): Int {
        // An entry with an id above zero is a theme row (type 0). A null, zero or negative id
        // makes it a title row (type 1), so an entry with id 0 and a title "Free" shows as a
        // header.
        return if ((data[position]?.id ?: 0L) > 0L) {
            0
        } else {
            1
        }
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<BgCoverJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    // Top margin for every title row except the one at position 0.
    private val dp14 by lazy {
        UIUtils.dpToPx(14f)
    }

    inner class Holder(parent: ViewGroup, layoutRes: Int) :
        BaseViewHolder<BgCoverJson>(parent, layoutRes), View.OnClickListener {
        /**
         * Holds the last bound entry so onClick acts on the row as it now is.
         */
        var mItem: BgCoverJson? = null

        init {
            itemView.setOnClickListener(this)
            // The row and its status area share one listener, and onClick tells them apart by the
            // view passed in.
            itemView.fl_theme_status.setOnClickListener(this)
        }

        override fun bind(item: BgCoverJson?, position: Int) {
            mItem = item
            itemView.iv_bg_theme.setImageURI(item?.thumb)
            val themeActivity =
                (mContext as ThemeActivity)
            // The adapter must be hosted in ThemeActivity, or this cast fails. The row counts as
            // in use only when its id equals that activity's selectId.
            if (themeActivity.selectId == item?.id) {
                itemView.ll_in_use.visibility = View.VISIBLE
                itemView.tv_use_this.visibility = View.GONE
            } else {
                itemView.ll_in_use.visibility = View.GONE
                itemView.tv_use_this.visibility = View.VISIBLE
            }

            // Only bg_cover_typ 1 shows the play icon.
            if (item?.bg_cover_typ == 1) {
                itemView.iv_habi_theme_play.visibility = View.VISIBLE
            } else {
                itemView.iv_habi_theme_play.visibility = View.GONE
            }

            if (item?.has_expire == true) {
                itemView.fl_time.visibility = View.VISIBLE
                // Values above 24 hours are shown as whole days, cut down by integer division: 50
                // becomes "2" days. Exactly 24 stays "24H".
                if ((item.expire_hours ?: 0) > 24) {
                    itemView.tv_time.text =
                        itemView.resources.getString(R.string.Days, ((item.expire_hours ?: 0) / 24).toString())
                } else {
                    itemView.tv_time.text = "${item.expire_hours ?: 0}H"
                }
            } else {
                // INVISIBLE rather than GONE, so the row keeps the space of the time label.
                itemView.fl_time.visibility = View.INVISIBLE
            }

            // Status 1 shows only the preview overlay. Status 0 or 2 shows the status button, and
            // any other status hides both.
            if (item?.status == 1) {
                itemView.fl_preview.visibility = View.VISIBLE
                itemView.fl_theme_status.visibility = View.GONE
            } else {
                itemView.fl_preview.visibility = View.GONE
                if (mItem?.status == 0 || mItem?.status == 2) {
                    itemView.fl_theme_status.visibility = View.VISIBLE
                } else {
                    itemView.fl_theme_status.visibility = View.GONE
                }
            }

        }

        override fun onClick(v: View?) {
            // The click is handled only when isFastClick returns true.
            if (FastClickUtils.isFastClick()) {
                // Only entries with status 0 or 2 react to either tap.
                if (mItem?.status == 0 || mItem?.status == 2) {
                    if (v == itemView) {
                        LiveThemeLookSheet(
                            mContext as Activity,
                            mItem
                        ) {
                            // With no current room, the sheet's callback does nothing.
                            val room = RoomInstance.instance.roomJson ?: return@LiveThemeLookSheet

                            // 是此房间不设置
                            if (mItem?.id == (mContext as ThemeActivity).selectId) {
                                return@LiveThemeLookSheet
                            }

                            // Sends the entry's bg_cover_id and bg_cover to the room and leaves
                            // the other fields null.
                            roomApi.roomUpdate(
                                room.room_id, null, null, null, mItem?.bg_cover_id,
                                mItem?.bg_cover,
                                null,
                                if (kind == 2) 15 else 4
                            ).mainThread().progressSubscribe({
                                (mContext as ThemeActivity).selectId = mItem?.id
                                ToastUtil.showLENGTH_LONG(R.string.Successful_switch)
                                // Rebinds all rows so the old theme loses its in-use badge and the
                                // new one gains it.
                                notifyDataSetChanged()
                            }, mContext, true)

                        }.showOption()
                    } else if (v == itemView.fl_theme_status) {
                        // Skips the preview sheet but makes the same checks and the same request
                        // as the sheet callback.
                        val room = RoomInstance.instance.roomJson ?: return
                        // 是此房间不设置
                        if (mItem?.id == (mContext as ThemeActivity).selectId) {
                            return
                        }

                        roomApi.roomUpdate(
                            room.room_id, null, null, null, mItem?.bg_cover_id,
                            mItem?.bg_cover,
                            null,
                            if (kind == 2) 15 else 4
                        ).mainThread().progressSubscribe({
                            (mContext as ThemeActivity).selectId = mItem?.id
                            ToastUtil.showLENGTH_LONG(R.string.Successful_switch)
                            notifyDataSetChanged()
                        }, mContext, true)
                    }
                }
            }
        }
    }

    inner class HolderTitle(parent: ViewGroup, layoutRes: Int) :
        BaseViewHolder<BgCoverJson>(parent, layoutRes) {
        var mItem: BgCoverJson? = null

        override fun bind(item: BgCoverJson?, position: Int) {
            mItem = item
            // The first title sits flush at the top, and later titles are pushed down by dp14 to
            // set them off from the section above.
            if (position == 0) {
                (itemView.tv_title.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            } else {
                (itemView.tv_title.layoutParams as ViewGroup.MarginLayoutParams).topMargin = dp14
            }
            // The margin was changed on the existing layout params, so a new layout pass is
            // requested for it to take effect.
            itemView.tv_title.requestLayout()
            itemView.tv_title.text = item?.title ?: ""
        }
    }
}
