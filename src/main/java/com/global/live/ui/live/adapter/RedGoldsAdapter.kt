/*
 * Lists the members who received a red packet, one row each with avatar, name, receive time, coin
 * amount and a lucky badge. All rows share view type 0. MemberListHolder inflates
 * item_live_red_golds through the BaseViewHolder constructor and fills every view inside bind.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.base.json.live.RedPacketMemberJson
import com.global.base.utils.DateUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarView

class RedGoldsAdapter(context: Context) : HeaderAdapter<RedPacketMemberJson>(context) {

    override fun getViewType(position: Int): Int {
        return 0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RedPacketMemberJson>?, position: Int) {
        holder?.bind(mDataList[position],position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RedPacketMemberJson> {
        return MemberListHolder(parent, R.layout.item_live_red_golds)
    }

    inner class MemberListHolder(parent: ViewGroup, i: Int) : BaseViewHolder<RedPacketMemberJson>(parent, i) {
        /**
         * Click listeners are set again on every bind so they capture the current item. A recycled
         * row therefore opens the user it now shows, and a null item or id opens id 0.
         */
        override fun bind(item: RedPacketMemberJson?, position: Int) {
            val itemView = itemView
            itemView.findViewById<AvatarView>(R.id.avatar_view).setAvatar(item?.avatar_urls)
            itemView.findViewById<AvatarView>(R.id.avatar_view).setOnClickListener {
                HiyaBase.openUserActivity(itemView.context, item?.id ?: 0L, 8)
            }
            itemView.findViewById<FakeBoldTextView>(R.id.tv_name).setOnClickListener {
                HiyaBase.openUserActivity(itemView.context, item?.id ?: 0L, 8)
            }
            itemView.findViewById<FakeBoldTextView>(R.id.tv_name).text = item?.name
            // recv_time is multiplied by 1000 before formatting, so 1700 becomes 1700000. A null
            // item or time becomes 0.
            itemView.findViewById<FakeBoldTextView>(R.id.tv_time).text = DateUtils.getTimeFormat((item?.recv_time
                    ?: 0L) * 1000)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_coins).text = (item?.recv_coins).toString()
            if (item?.is_best == true) {
                itemView.findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without it
                // keep the same layout.
                itemView.findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.INVISIBLE
            }
        }

    }
}
