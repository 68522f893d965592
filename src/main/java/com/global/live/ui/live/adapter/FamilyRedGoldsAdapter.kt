/*
 * Shows the members who received a red packet, with avatar, name, receive time, coin amount and a
 * lucky badge for the best share. Tapping the avatar or the name opens that user's profile, using
 * id 0 when the id is missing and passing 20 as the extra argument.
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

class FamilyRedGoldsAdapter(context: Context) : HeaderAdapter<RedPacketMemberJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RedPacketMemberJson> {
        return MemberListHolder(parent, R.layout.item_live_red_golds)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RedPacketMemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Every row uses the same single view type.
     */
    override fun getViewType(position: Int) = 0

    inner class MemberListHolder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<RedPacketMemberJson>(parent, layoutId) {

        override fun bind(item: RedPacketMemberJson?, position: Int) {
            itemView.apply {
                findViewById<AvatarView>(R.id.avatar_view).setAvatar(item?.avatar_urls)
                // Listeners are set again on every bind, so each click uses the item captured at
                // the latest bind rather than one from an earlier row.
                findViewById<AvatarView>(R.id.avatar_view).setOnClickListener {
                    HiyaBase.openUserActivity(context, item?.id ?: 0L, 20)

                }
                findViewById<FakeBoldTextView>(R.id.tv_name).setOnClickListener {
                    HiyaBase.openUserActivity(context, item?.id ?: 0L, 20)

                }
                findViewById<FakeBoldTextView>(R.id.tv_name).text = item?.name
                // recv_time is multiplied by 1000 before formatting, so a value of 60 becomes
                // 60000; a missing time is treated as 0.
                findViewById<FakeBoldTextView>(R.id.tv_time).text = DateUtils.getTimeFormat((item?.recv_time ?: 0L) * 1000)

                findViewById<FakeBoldTextView>(R.id.tv_coins).text = item?.recv_coins.toString()
                // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or
                // not the member got the best share.
                if (item?.is_best == true) {
                    findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.VISIBLE

                } else {
                    findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.INVISIBLE
                }

            }
        }
    }

}
