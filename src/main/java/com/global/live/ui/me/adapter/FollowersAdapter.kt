/*
 * Renders a list of MemberJson rows with avatar, nickname, badge layout, online text and a follow
 * button. The button's icon comes from each member's atted value. Row taps go to onItemClick if it
 * is set, and otherwise open UserDetails3Activity. Follow-button taps call attentionAdd, after a
 * confirmation dialog when atted is non-zero. The adapter never writes atted, so the caller has to
 * update the data and rebind for the icon to change.
 */
package com.global.live.ui.me.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.OfficialUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.UserGradeTextLayout

/**
 * attentionAdd is called for both a follow tap and a confirmed unfollow. With isShowFollow set to
 * false, the follow button is hidden on every row.
 */
class FollowersAdapter(context: Context, var attentionAdd: ((MemberJson) -> Unit)?, val isShowFollow: Boolean = true) : HeaderAdapter<MemberJson>(context) {

    /**
     * When non-null, this replaces the default row-tap action of opening UserDetails3Activity.
     */
    var onItemClick: ((MemberJson, Int) -> Unit)? = null

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return FollowersHolder(parent, R.layout.item_followers)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class FollowersHolder(parent: ViewGroup?, layoutId: Int) : BaseViewHolder<MemberJson>(parent, layoutId), View.OnClickListener {


        private var memberJson: MemberJson? = null

        /**
         * Listeners are attached once per holder, and bind only swaps memberJson, so a recycled
         * holder routes clicks to whichever member it shows now.
         */
        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.icv_me_follow).setOnClickListener(this)
        }

        override fun bind(item: MemberJson?, position: Int) {
            memberJson = item
            itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(item)
            itemView.findViewById<UserGradeTextLayout>(R.id.tv_name).setNick(this.memberJson?.name, this.memberJson?.live_privilege?.profile, R.color.CT_1)
            // The button is also hidden when the row's member id is the current account's own id.
            if (!isShowFollow || AccountManager.getInstance().isSelf(item?.id)) {
                itemView.findViewById<ImageView>(R.id.icv_me_follow).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.icv_me_follow).visibility = View.VISIBLE
                // atted values 1 and 2 each get their own icon. Null, 0 and any other value fall
                // back to the third icon.
                when (this.memberJson?.atted) {
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.icv_me_follow).setImageResource(R.drawable.ic_me_follow_alone)
                    }
                    2 -> {
                        itemView.findViewById<ImageView>(R.id.icv_me_follow).setImageResource(R.drawable.ic_me_follow_each_other)
                    }
                    else -> {
                        itemView.findViewById<ImageView>(R.id.icv_me_follow).setImageResource(R.drawable.ic_follow_huiguan_big)
                    }
                }
            }
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setOfficial(OfficialUtils.isOfficial(memberJson?.id))
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setAristocracy(memberJson?.aristocracy)
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setRaXunzhangContainer(memberJson?.live_privilege)
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setVipXunzhangContainer(memberJson?.live_privilege)

            // Only one of the two levels is shown: the higher id wins, and the other is cleared
            // with null. A missing level counts as 0 and a tie goes to wealth. For example, wealth
            // 3 and charm 7 shows charm only, while both missing takes the wealth branch with a
            // null level.
            if ((this.memberJson?.wealth_level?.id ?: 0) >= (this.memberJson?.charm_level?.id
                            ?: 0)) {
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setWealthLevel(this.memberJson?.wealth_level)
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setCharmLevel(null)
            } else {
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setCharmLevel(this.memberJson?.charm_level)
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setWealthLevel(null)
            }
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setNewUser(this.memberJson?.is_new_user)
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setGender(this.memberJson)

            // Called after every setter above has been applied to this layout.
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).updateView()
            itemView.findViewById<TextView>(R.id.tv_online_status).text = this.memberJson?.online_desc
        }

        override fun onClick(v: View?) {
            if (this.memberJson == null) {
                return
            }
            // A tap is acted on only when isFastClick returns true.
            if (FastClickUtils.isFastClick()) {
                when (v) {
                    itemView -> {
                        if (onItemClick == null) {
                            UserDetails3Activity.open(mContext, this.memberJson!!.id, -1, adapterPosition)
                        } else onItemClick?.invoke(this.memberJson!!, adapterPosition)
                    }
                    itemView.findViewById<ImageView>(R.id.icv_me_follow) -> {
                        // For a non-null, non-zero atted, attentionAdd runs only if the dialog's
                        // Unfollow button is pressed. Otherwise it runs at once.
                        if (this.memberJson?.atted != null && this.memberJson?.atted != 0) {
                            GLAlertDialog.Builder(mContext)
                                    .setMessage(R.string.Unfollow_this_user)
                                    .setConfirm(R.string.Unfollow) {
                                        attentionAdd?.invoke(this.memberJson!!)
                                    }.show()
                        } else {
                            attentionAdd?.invoke(this.memberJson!!)
                        }
                    }
                }
            }
        }
    }

}
