/*
 * Shows friends as rows with avatar, nickname and a strip of rank and privilege badges, and sends
 * taps either to the member's profile or to a chat. The adapter reports view type 0 for every row
 * and binds the item at each position into FriendsHolder. The holder keeps the bound member so
 * that one click listener, shared by the whole row and the chat button, can tell which view was
 * tapped and whom to open.
 */
package com.global.live.ui.me.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.OfficialUtils
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.user.UserDetails3Activity
import kotlinx.android.synthetic.main.item_session_friends.view.*

class SessionFriendsAdapter : HeaderAdapter<MemberJson> {
    // Set only through the constructor, where it defaults to 0.
    var type: Int = 0
    var onItemClick:((MemberJson, Int)->Unit)? = null
    var userApi: UserApi? = null
    constructor(context: Context, type: Int = 0) : super(context) {
        this.type = type
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson?>? {
        return FriendsHolder(parent, R.layout.item_session_friends)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    // Every row uses the same view type, so every row is built by FriendsHolder.
    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class FriendsHolder : BaseViewHolder<MemberJson?>, View.OnClickListener {
        private var memberJson: MemberJson? = null

        constructor(parent: ViewGroup?, layoutId: Int) : super(parent, layoutId) {
            itemView.setOnClickListener(this)
            itemView.tv_friend_chat.setOnClickListener(this)
        }

        override fun bind(item: MemberJson?, position: Int) {
            memberJson = item
            // Every field below is read through safe calls, so a null item reaches each setter as
            // null rather than failing here.
            itemView.iv_avatar.setAvatar(item)
            itemView.tv_name.setNick(memberJson?.name, memberJson?.live_privilege?.profile, R.color.CB)
            itemView.userGenderAndVipLayout.setOfficial(OfficialUtils.isOfficial(memberJson?.id))
            itemView.userGenderAndVipLayout.setAristocracy(memberJson?.aristocracy)
            itemView.userGenderAndVipLayout.setRaXunzhangContainer(memberJson?.live_privilege)
            itemView.userGenderAndVipLayout.setVipXunzhangContainer(memberJson?.live_privilege)
            itemView.userGenderAndVipLayout.setWealthLevel(memberJson?.wealth_level)
            itemView.userGenderAndVipLayout.setCharmLevel(memberJson?.charm_level)
            itemView.userGenderAndVipLayout.setNewUser(memberJson?.is_new_user)
            itemView.userGenderAndVipLayout.setGender(memberJson)
            // Called last, after every setter on the badge layout has received its value.
            itemView.userGenderAndVipLayout.updateView()
        }

        /**
         * Taps do nothing until a member is bound, and that null check is what the !! on the chat
         * branch relies on. Past it, a tap acts only when FastClickUtils.isFastClick() returns
         * true. A row tap opens the profile with the member id, or 0 when id is null, and a
         * chat-button tap opens ChatProxy with the member.
         */
        override fun onClick(v: View?) {
            if (memberJson == null) return
            if (FastClickUtils.isFastClick()) {
                if (v == itemView) {
                    UserDetails3Activity.open(mContext,memberJson?.id?:0)
                }else if(v == itemView.tv_friend_chat) {
                    ChatProxy.open(mContext,memberJson!!)
                }
            }
        }
    }
}
