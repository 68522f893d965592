/*
 * Binds each MemberJson into an item_session_friends row: avatar, nick and the badge layout, whose
 * setters are applied by the final updateView call. Each holder keeps its bound member, so both
 * the row click and the button click act on that member. The type field decides both what bind
 * shows on the button and what a button click does. Accepting a request calls userApi, marks the
 * member locally and redraws every row, so the button then reads Accepted and is disabled.
 */
package com.global.live.ui.me.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.OfficialUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.user.UserDetails3Activity
import kotlinx.android.synthetic.main.item_session_friends.view.*

/**
 * Friend rows. Type 1 lists friends, whose button opens the chat; type 0 lists friend requests,
 * whose button accepts the request.
 */
class FriendsAdapter(context: Context) : HeaderAdapter<MemberJson>(context) {
    // Defaults to 0, so rows act as friend requests until setType(1); bind and onClick both read
    // it.
    private var type = 0
    // Stays null until setUserApi is called, and accept does nothing while it is null.
    private var userApi: UserApi? = null

    fun setType(type: Int) {
        this.type = type
    }

    fun setUserApi(userApi: UserApi) {
        this.userApi = userApi
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson?>? {
        return FriendsHolder(parent, R.layout.item_session_friends)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses the same view type and layout.
        return 0
    }

    inner class FriendsHolder(parent: ViewGroup?, layoutId: Int) : BaseViewHolder<MemberJson?>(parent, layoutId), View.OnClickListener {
        private var memberJson: MemberJson? = null

        init {
            // The row and its button share this holder as click listener; onClick tells them apart
            // by the view it gets.
            itemView.setOnClickListener(this)
            itemView.tv_friend_chat.setOnClickListener(this)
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
            itemView.userGenderAndVipLayout.updateView()
            // Only type 0 changes the button; in type 1 it keeps the text from the layout.
            if (type == 0) {
                // user_friend_status 1 shows Accepted and disables the button; any other value,
                // null included, shows Accept and leaves it enabled.
                val accepted = item?.user_friend_status == 1
                itemView.tv_friend_chat.setText(if (accepted) R.string.Accepted else R.string.Accept)
                itemView.tv_friend_chat.isEnabled = !accepted
            }
        }

        override fun onClick(v: View?) {
            val member = memberJson ?: return
            // A click goes on only when isFastClick() returns true.
            if (!FastClickUtils.isFastClick()) return
            if (v == itemView) {
                UserDetails3Activity.open(mContext, member.id)
            } else if (v == itemView.tv_friend_chat) {
                if (type == 0) {
                    accept(member)
                } else {
                    ChatProxy.open(mContext, member)
                }
            }
        }

        private fun accept(member: MemberJson) {
            // Without a userApi the tap is dropped and no request is made.
            val api = userApi ?: return
            api.userProcess(member.id, 1).mainThread().subscribe({
                // On success the member is marked 1 and all rows are redrawn, so bind turns this
                // button into a disabled Accepted.
                member.user_friend_status = 1
                notifyDataSetChanged()
            }, {
                // On failure the error is shown as a short toast and the member stays unchanged.
                ToastUtil.showLENGTH_SHORT(it)
            })
        }
    }
}
