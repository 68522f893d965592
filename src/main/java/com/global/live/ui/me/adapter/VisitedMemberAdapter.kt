/*
 * Lists visitors of the user and decides for each one whether to reveal, hide or replace it, based
 * on isVip, useType and isVisibleMap. These three values are set from outside and read again on
 * every bind and every click. BlackListHolder picks one of three layouts per row. Avatar taps go
 * to the visitor's profile, or to a VIP sheet when the visitor is hidden from a non-VIP viewer in
 * mode 0.
 */
package com.global.live.ui.me.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.MemberJson
import com.global.base.utils.DateUtils
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.me.sheet.SeeMeOpenVipSheet
import com.global.live.ui.user.UserDetails3Activity
import kotlinx.android.synthetic.main.item_visitors_member.view.*

class VisitedMemberAdapter : HeaderAdapter<MemberJson> {
    var isVip = false
    var useType = 0

    constructor(context: Context) : super(context)

    // Maps a member id to true for visitors shown as a mystery visitor. A null id or a missing key
    // reads as null, which counts as not marked.
    var isVisibleMap = mutableMapOf<Long, Boolean>()

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<MemberJson?>? {
        return BlackListHolder(parent, R.layout.item_visitors_member)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class BlackListHolder : BaseViewHolder<MemberJson?>, View.OnClickListener {
        private var memberJson: MemberJson? = null

        constructor(parent: ViewGroup?, layoutId: Int) : super(parent, layoutId) {
            itemView.iv_avatar.setOnClickListener(this)

        }

        override fun bind(item: MemberJson?, position: Int) {
            memberJson = item
            // All three views are reset first because a recycled row may keep visibility from an
            // earlier bind. Each branch below then turns on only what it needs.
            itemView.iv_vip_see.setVisibility(View.INVISIBLE)
            itemView.iv_avatar.setVisibility(View.VISIBLE)
            itemView.tv_name1.setVisibility(View.INVISIBLE)
            // Branch one covers a marked member when useType is not 1. A fixed image and
            // mystery-visitor text replace the avatar, the name and the time.
            if (isVisibleMap[memberJson?.id] == true && useType!=1) {
                itemView.iv_vip_see.setVisibility(View.VISIBLE)
                itemView.iv_avatar.setVisibility(View.INVISIBLE)
                itemView.iv_vip_see.setImageResource(R.drawable.ic_vip_see_avatar_show)
                itemView.iv_blur_text.setVisibility(View.GONE)
                itemView.tv_name1.setVisibility(View.VISIBLE)
                itemView.tv_name1.text = itemView.resources.getString(R.string.Hiya_vip_visitor_mystery)
                itemView.tv_visitors_time.text = itemView.resources.getString(R.string.Hiya_vip_visitor_use)
            } else if (!isVip && useType!=1) {
                if (item?.is_show == true) {
                    itemView.iv_avatar.setAvatar(item)
                    itemView.tv_name1.setVisibility(View.VISIBLE)
                    itemView.iv_blur_text.setVisibility(View.INVISIBLE)

                } else {
                    setHeader(position % 10)
                    itemView.iv_blur_text.setVisibility(View.VISIBLE)
                }
                itemView.tv_name1.text = memberJson?.name
                // vt is scaled by 1000 before formatting, so 90 becomes 90000. A null vt stays
                // null through the safe calls.
                itemView.tv_visitors_time.text =
                    DateUtils.getTimeFormat(memberJson?.vt?.times(1000L))
            } else {
                itemView.iv_avatar.setAvatar(item)
                itemView.tv_name1.text = memberJson?.name
                itemView.tv_name1.setVisibility(View.VISIBLE)
                itemView.iv_blur_text.setVisibility(View.INVISIBLE)
                itemView.tv_visitors_time.text =
                    DateUtils.getTimeFormat(memberJson?.vt?.times(1000L))
            }

            itemView.userGenderAndVipLayout.setGender(memberJson)
            itemView.userGenderAndVipLayout.updateView()

        }

        override fun onClick(v: View?) {
            // Only in mode 0, a tap on a marked mystery visitor is ignored. A non-VIP tap on a
            // visitor without is_show opens SeeMeOpenVipSheet instead of the profile. That call
            // casts mContext to Activity, so the cast throws ClassCastException if this adapter
            // was built with any other context.
            if (useType==0 ){
                if (isVisibleMap[memberJson?.id] == true){
                    return
                }
                if (!isVip&&memberJson?.is_show != true){
                    SeeMeOpenVipSheet(mContext as Activity).showOption()
                    return
                }
            }

            // Remaining taps open the profile only when FastClickUtils.isFastClick() returns true
            // and the view is the avatar, the only view given this listener. memberJson!! requires
            // that a member was bound first.
            if (FastClickUtils.isFastClick()){
                if (v == itemView.iv_avatar){
                    UserDetails3Activity.open(mContext,memberJson!!.id)
                }
            }

        }

        // Shows one of ten placeholder avatars for a hidden visitor
        fun setHeader(mPosition: Int) {
            // Values outside 0..9 match no branch and leave the avatar unchanged. bind passes
            // position % 10, which stays within 0..9 for non-negative positions.
            when (mPosition) {
                0 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header)
                1 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header1)
                2 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header2)
                3 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header3)
                4 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header4)
                5 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header5)
                6 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header6)
                7 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header7)
                8 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header8)
                9 -> itemView.iv_avatar.setAvatar(R.drawable.ic_fake_header9)
            }
        }
    }
}
