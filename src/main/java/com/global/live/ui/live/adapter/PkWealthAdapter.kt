/*
 * Renders a ranked list of PK room members, one row per entry of mDataList, showing a 1-based rank
 * number, avatar, name and formatted score. The rank and its color come only from the adapter
 * position, so the list order alone decides who appears first. Tapping a row posts a
 * ClickUserEvent on the default EventBus with the bound member's mid. The type field is read
 * inside bind, so changing it only affects rows bound afterwards.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.PkRoomMemberJson
import com.global.base.utils.ColorUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.utils.NumberUtils
import kotlinx.android.synthetic.main.item_pk_wealth.view.*
import org.greenrobot.eventbus.EventBus

class PkWealthAdapter(context: Context) : HeaderAdapter<PkRoomMemberJson>(context) {
    /**
     * Parsed once, on first use, and shared by every Holder: positions 0, 1 and 2 each get their
     * own color, and all later positions share color4.
     */
    val color1 by lazy {
        ColorUtils.parseColor("#FFCD4D")
    }

    val color2 by lazy {
        ColorUtils.parseColor("#ADBAD7")
    }

    val color3 by lazy {
        ColorUtils.parseColor("#D89979")
    }

    val color4 by lazy {
        ColorUtils.parseColor("#7A8396")
    }

    // 0 shows the MVP badge on the first row
    var type: Int = 0;

    /**
     * A null holder is skipped and nothing is bound.
     */
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<PkRoomMemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PkRoomMemberJson> {
        return Holder(parent, R.layout.item_pk_wealth)
    }

    inner class Holder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<PkRoomMemberJson>(parent, layoutId), View.OnClickListener {
        private var mItem: PkRoomMemberJson? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(item: PkRoomMemberJson?, position: Int) {
            mItem = item
            // Position 0 shows "1" and position 4 shows "5".
            itemView.tv_pk_rank_index.text = (position + 1).toString()
            itemView.pk_rank_avatar.setAvatar(item?.avatar)
            // Every branch sets a color because rows are recycled; otherwise a reused top-three
            // row would keep its old rank color.
            when (position) {
                0 -> {
                    itemView.tv_pk_rank_index.setTextColor(color1)
                }
                1 -> {
                    itemView.tv_pk_rank_index.setTextColor(color2)
                }
                2 -> {
                    itemView.tv_pk_rank_index.setTextColor(color3)
                }
                else -> {
                    itemView.tv_pk_rank_index.setTextColor(color4)
                }
            }
            itemView.tv_pk_rank_name.text = mItem?.name ?: ""
            // A missing score is formatted as 0.
            itemView.tv_pk_count.text = NumberUtils.getTwoStepZhStr(mItem?.score ?: 0L, false)

            // Both branches set visibility so a recycled first row does not carry the badge to
            // another position, and any type other than 0 hides it everywhere.
            if (position == 0 && type == 0) {
                itemView.iv_boss_seat_mvp.visibility = View.VISIBLE
            } else {
                itemView.iv_boss_seat_mvp.visibility = View.GONE
            }
        }


        override fun onClick(v: View?) {
            // Only a positive mid posts an event, so a null item, a null mid or 0 is ignored.
            if ((mItem?.mid ?: 0) > 0) {
                EventBus.getDefault().post(ClickUserEvent(mItem?.mid ?: 0, ""))
            }
        }
    }
}
