/*
 * Binds the same item_session_friends row as FriendsAdapter, with avatar, nick and badges, but
 * hides the chat button, so the whole row is the only tap target. Each holder keeps the member it
 * last bound, and a row tap passes that member to the callback given to setOnItemClick. Until a
 * callback is set, or before a row is bound, taps do nothing.
 */
package com.global.live.ui.me.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.OfficialUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import kotlinx.android.synthetic.main.item_session_friends.view.*

/**
 * Friend rows to pick the receiver of a decoration; a tap on a row goes to the item click.
 */
class FriendsSendAdapter(context: Context) : HeaderAdapter<MemberJson>(context) {
    // Set from outside through setOnItemClick; taps are ignored while it is null.
    private var onItemClick: ((MemberJson) -> Unit)? = null

    fun setOnItemClick(onItemClick: (MemberJson) -> Unit) {
        this.onItemClick = onItemClick
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson?>? {
        return Holder(parent, R.layout.item_session_friends)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(parent: ViewGroup?, layoutId: Int) : BaseViewHolder<MemberJson?>(parent, layoutId) {
        private var memberJson: MemberJson? = null

        init {
            // The button is hidden once per holder, since bind never shows it again on reuse.
            itemView.tv_friend_chat.visibility = View.GONE
            itemView.setOnClickListener {
                // A row that has not been bound yet has no member, so its tap is ignored.
                val member = memberJson ?: return@setOnClickListener
                // The callback runs only when isFastClick() returns true.
                if (FastClickUtils.isFastClick()) onItemClick?.invoke(member)
            }
        }

        override fun bind(item: MemberJson?, position: Int) {
            memberJson = item
            itemView.iv_avatar.setAvatar(item)
            itemView.tv_name.setNick(item?.name, item?.live_privilege?.profile, R.color.CB)
            itemView.userGenderAndVipLayout.setOfficial(OfficialUtils.isOfficial(item?.id))
            itemView.userGenderAndVipLayout.setAristocracy(item?.aristocracy)
            itemView.userGenderAndVipLayout.setRaXunzhangContainer(item?.live_privilege)
            itemView.userGenderAndVipLayout.setVipXunzhangContainer(item?.live_privilege)
            itemView.userGenderAndVipLayout.setWealthLevel(item?.wealth_level)
            itemView.userGenderAndVipLayout.setCharmLevel(item?.charm_level)
            itemView.userGenderAndVipLayout.setNewUser(item?.is_new_user)
            itemView.userGenderAndVipLayout.setGender(item)
            // Applies all the badge setters above at once, so it must run after them.
            itemView.userGenderAndVipLayout.updateView()
        }
    }
}
