/*
 * Shows a family rank list of members with their index, name, avatar, gold and level. Each
 * ApplyMemberHolder looks up its views once and keeps the bound MemberJson. The row's click
 * handler and bind both branch on the same user_status_room_id > 0 test. As a result, a row that
 * shows the in-room animation opens that room on tap, and any other row opens the member's
 * profile.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.family.width.FamilyLevelView
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView

class FamilyRankAdapter(context: Context) : HeaderAdapter<MemberJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return ApplyMemberHolder(parent, R.layout.item_family_rank)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Every row uses view type 0, so all rows share one holder layout.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    /**
     * The child views are found once, when the holder is built, and are reused on every rebind.
     */
    inner class ApplyMemberHolder(node: ViewGroup?, res: Int) : BaseViewHolder<MemberJson>(node, res) {

        val tv_index = itemView.findViewById<TextView>(R.id.tv_index)
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val iv_avatar = itemView.findViewById<AvatarView>(R.id.iv_avatar)
        val tv_coin = itemView.findViewById<TextView>(R.id.tv_coin)
        val iv_lottie_room = itemView.findViewById<MyPAGView>(R.id.iv_lottie_room)
        val tv_online = itemView.findViewById<View>(R.id.tv_online)
        val familyLevelView = itemView.findViewById<FamilyLevelView>(R.id.familyLevelView)
        /**
         * Set by bind and read by the click listener, so a tap always acts on the member currently
         * shown.
         */
        private var memberJson: MemberJson? = null

        init {
            itemView.setOnClickListener {
                // The tap goes on only when isFastClick returns true.
                if(!FastClickUtils.isFastClick()) return@setOnClickListener
                // A null member or a missing room id becomes 0, which falls through to the profile
                // branch.
                val roomId = memberJson?.user_status_room_id ?: 0
                val mContext = this@FamilyRankAdapter.mContext
                // Users currently in a room open that room, otherwise their profile
                if (roomId > 0) {
                    OpenRoomUtils.openRoom(mContext, roomId)
                } else {
                    // A null member id is passed as 0.
                    UserDetails3Activity.open(mContext, memberJson?.id ?: 0, 19)
                }
            }
        }

        override fun bind(item: MemberJson?, position: Int) {
            memberJson = item
            familyLevelView.setData(item?.level_info)
            // The rank index text comes from the member's extra field, not from the adapter
            // position.
            tv_index.text = item?.extra.toString()
            tv_name.text = memberJson?.name
            iv_avatar.setAvatar(memberJson)
            tv_coin.text = item?.gold.toString()
            // A member in a room gets the animated room view and no online badge. Otherwise the
            // badge shows only when user_status_online is true, and null counts as offline.
            val roomId = memberJson?.user_status_room_id ?: 0
            if (roomId > 0){
                tv_online.visibility = View.GONE
                iv_lottie_room.visibility = View.VISIBLE
            } else {
                iv_lottie_room.visibility = View.GONE
                if(memberJson?.user_status_online == true){
                    tv_online.visibility = View.VISIBLE
                } else {
                    tv_online.visibility = View.GONE
                }
            }
        }
    }

}
