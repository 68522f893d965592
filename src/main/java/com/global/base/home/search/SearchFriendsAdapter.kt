/*
 * Binds search results into a list whose rows all use one layout and one holder type, whatever
 * view type each item reports. The adapter reads each SearchItemJson from mDataList, and
 * SearchFriendsHolder draws the item's member: avatar, nickname and badge row. It then calls
 * updateView so the badge layout redraws. Each bind overwrites mItem, which the row's click
 * listener reads later to open that member's profile.
 */
package com.global.base.home.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.account.MemberJson
import com.global.base.json.live.SearchItemJson
import com.global.base.utils.OfficialUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.UserGradeTextLayout

class SearchFriendsAdapter(context: Context) :
    HeaderAdapter<SearchItemJson?>(context) {
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SearchItemJson?>?, position: Int) {
        // A null holder skips binding. A null item reaches bind and is drawn as an empty row.
        holder?.bind(mDataList.get(position), position)
    }

    /**
     * Each position must hold a non-null item, or the !! throws. The item's type is reported as
     * the view type, but onCreateAdapterViewHolder ignores it.
     */
    override fun getViewType(position: Int) =  mDataList?.get(position)!!.type


    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<SearchItemJson?> {
        return SearchFriendsHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_friends, (parent), false)
        )
    }

    /**
     * Base holder whose bind does nothing. Subclasses override it and still call super.bind first.
     */
    inner abstract class BaseSearchHolder(view: View) :
        BaseViewHolder<SearchItemJson?>(view) {
        open override fun bind(item: SearchItemJson?, position: Int) {
        }
    }

    inner class SearchFriendsHolder(view: View) :
        BaseSearchHolder(view) {

        lateinit var iv_avatar: AvatarView
        lateinit var tv_name: UserGradeTextLayout
        lateinit var userGenderAndVipLayout: UserGenderAndVipLayout
        /**
         * Member of the most recently bound item. It is null when that item had no member.
         */
        var mItem: MemberJson? = null

        init {
            iv_avatar = itemView.findViewById(R.id.iv_avatar)
            tv_name = itemView.findViewById(R.id.tv_name)
            userGenderAndVipLayout = itemView.findViewById(R.id.userGenderAndVipLayout)
            // mItem is read at click time, so a recycled row opens the member it was bound to
            // last. With no member, the id passed is 0.
            itemView.setOnClickListener {
                HiyaBase.openUserActivity(mContext, mItem?.id ?: 0)
            }
        }

        override fun bind(item: SearchItemJson?, position: Int) {
            super.bind(item, position)
            mItem = item?.member
            // Without a member the row is cleared, nothing below is drawn and mItem stays null.
            if (mItem == null) {
                iv_avatar.setAvatar(null as MemberJson?)
                tv_name.setNick(null, null, R.color.TC_1)
                userGenderAndVipLayout.setOfficial(false)
                userGenderAndVipLayout.setAristocracy(null)
                userGenderAndVipLayout.setRaXunzhangContainer(null)
                userGenderAndVipLayout.setVipXunzhangContainer(null)
                userGenderAndVipLayout.setCountry(null)
                userGenderAndVipLayout.setWealthLevel(null)
                userGenderAndVipLayout.setCharmLevel(null)
                userGenderAndVipLayout.setNewUser(null)
                userGenderAndVipLayout.updateView()
                return
            }
            iv_avatar.setAvatar(mItem)
            tv_name.setNick(
                mItem?.name,
                mItem?.live_privilege?.profile,
                R.color.TC_1
            )
            // 官方认证
            userGenderAndVipLayout.setOfficial(OfficialUtils.isOfficial(mItem?.id))
            userGenderAndVipLayout.setAristocracy(mItem?.aristocracy)
            userGenderAndVipLayout.setRaXunzhangContainer(mItem?.live_privilege)
            userGenderAndVipLayout.setVipXunzhangContainer(mItem?.live_privilege)
            userGenderAndVipLayout.setCountry(mItem?.flag)
            // Only one level badge is shown. Wealth is shown when its id is at least the charm id,
            // with a missing level counting as 0; otherwise charm is shown. For example, wealth 5
            // and charm 5 shows wealth, and a missing wealth with charm 3 shows charm (0 < 3).
            if ((item?.member?.wealth_level?.id ?: 0) >= (item?.member?.charm_level?.id ?: 0)) {
                userGenderAndVipLayout.setWealthLevel(item?.member?.wealth_level)
                userGenderAndVipLayout.setCharmLevel(null)
            } else {
                userGenderAndVipLayout.setCharmLevel(item?.member?.charm_level)
                userGenderAndVipLayout.setWealthLevel(null)
            }
            userGenderAndVipLayout.setNewUser(mItem?.is_new_user)
            // Called last, after every setter, so the layout redraws with the full set of values.
            userGenderAndVipLayout.updateView()
        }
    }
}
