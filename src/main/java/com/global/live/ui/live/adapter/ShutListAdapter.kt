/*
 * Shows a list of muted members, one row layout per entry. A tap on a row opens that member's
 * profile, and a tap on the unblock button passes the member and row position to the OnReomve
 * callback. The adapter has one view type and binds mDataList entries by position. Each holder
 * keeps the item it was last bound to, so its click handler reads that item later.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ShutUpItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

/**
 * OnReomve is optional; when it is null, unblock taps pass the checks but invoke nothing.
 */
class ShutListAdapter(context: Context, val OnReomve: ((MemberJson,Int) -> Unit)? = null) : HeaderAdapter<ShutUpItemJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ShutUpItemJson> {
        return BlackListHolder(parent, R.layout.item_shut_list)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<ShutUpItemJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses the single view type 0, so one layout serves all rows.
        return 0
    }

    inner class BlackListHolder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<ShutUpItemJson>(parent, layoutId), View.OnClickListener {
        /**
         * This is replaced on each bind, so onClick acts on whichever item the recycled holder
         * currently shows.
         */
        private var memberJson: ShutUpItemJson? = null
        override fun bind(item: ShutUpItemJson?, position: Int) {
            memberJson = item
            // Listeners are attached again on every bind. The holder is the listener for both the
            // row and the button, and onClick tells them apart by comparing view identity.
            itemView.setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_unblock).setOnClickListener(this)
            itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(item?.member_st)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_name).text = StringUtil.notNull(memberJson?.member_st?.name)
            // The operator value is converted with toString and used as the argument of the
            // Hiya_kick_out_operator string resource.
            itemView.findViewById<TextView>(R.id.tv_id).text = itemView.resources.getString(R.string.Hiya_kick_out_operator,item?.operator?.toString())
            itemView.findViewById<TextView>(R.id.tv_pick_out_time).text = item?.kick_out_time
            itemView.findViewById<TextView>(R.id.tv_unblock_time).text = item?.un_block_time
            // Gender 1 shows the girl icon and 2 the boy icon. Any other value, or a missing
            // member, hides the icon, so a recycled row does not keep the previous row's icon.
            when(memberJson?.member_st?.gender){
                1 -> {
                    itemView.findViewById<ImageView>(R.id.iv_gender).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_gender).setImageResource(com.global.base.R.drawable.ic_user_girl)
                }
                2 ->{
                    itemView.findViewById<ImageView>(R.id.iv_gender).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_gender).setImageResource(com.global.base.R.drawable.ic_user_boy)
                }
                else -> itemView.findViewById<ImageView>(R.id.iv_gender).visibility = View.GONE
            }
        }

        override fun onClick(v: View) {
            // Both click targets are handled only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                if (v === itemView) {
                    // Opening the profile needs a member, so taps on rows without member_st are
                    // ignored.
                    if (memberJson?.member_st != null) {
                        HiyaBase.openUserActivity(mContext, memberJson!!.member_st!!.id)
                    }
                } else if (v === itemView.findViewById<FilletTextView>(R.id.tv_unblock)) {
                    val member = memberJson?.member_st
                    // The remove callback fires only for a member whose atted is null or 0; any
                    // other value leaves the tap with no effect. adapterPosition is passed so the
                    // caller can locate the row.
                    if (member != null && (member.atted == null || member.atted == 0)) {
                        OnReomve?.invoke(member,adapterPosition)
                    }
                }
            }
        }

    }

}
