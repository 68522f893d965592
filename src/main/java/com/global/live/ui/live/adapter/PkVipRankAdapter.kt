/*
 * Binds PK VIP ranking entries into item_vip_rank rows that show a rank, a member name, an avatar,
 * a PK score and a level icon loaded from its URI. bind stores the entry's member, so the click
 * listener set in init acts on the latest bound row.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.live.PkVipPersonDataJson
import com.global.base.utils.FastClickUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.user.AvatarView

class PkVipRankAdapter(context: Context?) : HeaderAdapter<PkVipPersonDataJson>(context) {

    inner class ApplyMemberHolder(parent: ViewGroup, resId: Int) : BaseViewHolder<PkVipPersonDataJson>(parent, resId) {
        private var memberJson: MemberJson? = null

        val tv_index: TextView = itemView.findViewById(R.id.tv_index)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        val iv_avatar: AvatarView = itemView.findViewById(R.id.iv_avatar)
        val tv_coin: TextView = itemView.findViewById(R.id.tv_coin)
        val wiv_level : WebImageView = itemView.findViewById(R.id.wiv_level)

        init {
            // This acts only when FastClickUtils.isFastClick() returns true. A member whose
            // user_status_room_id is above 0 has that room opened; otherwise
            // HiyaBase.openUserActivity is called with the member id, or 0 when the member is
            // missing, and 19.
            itemView.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    if ((memberJson?.user_status_room_id ?: 0) > 0) {
                        OpenRoomUtils.openRoom(mContext, memberJson?.user_status_room_id ?: 0)
                    } else {
                        HiyaBase.openUserActivity(mContext, memberJson?.id ?: 0,19)
                    }
                }
            }
        }

        override fun bind(item: PkVipPersonDataJson?, position: Int) {
            memberJson = item?.member
            // The rank comes from the entry's rank field, not from the row position.
            tv_index.text = item?.rank.toString()
            tv_name.text = memberJson?.name
            iv_avatar.setAvatar(memberJson)
            tv_coin.text = item?.pk_score.toString()
            wiv_level.setImageURI(item?.level_icon)
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PkVipPersonDataJson> {
        return ApplyMemberHolder(parent, R.layout.item_vip_rank)
    }


    override fun onBindAdapterViewHolder(holder: BaseViewHolder<PkVipPersonDataJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses one view type, so onCreateAdapterViewHolder ignores viewType.
        return 0
    }
}
