/*
 * Binds a mixed list of share targets, where each row is either a group or a member, and lets the
 * user open its details or share it. getViewType picks the row kind from whether group_info is
 * set, onCreateAdapterViewHolder builds the matching holder, and onBindAdapterViewHolder hands the
 * item to it. Each holder keeps the item from its last bind and reads it in onClick. Taps on a
 * holder that has never been bound, or whose item had no group or member, do nothing. Share taps
 * are passed out through shareMember and shareFamily.
 */
package com.global.live.ui.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.global.base.json.account.MemberJson
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.json.live.ChatGroupJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class SharePkRoomAdapter : HeaderAdapter<ShareMemberAndGroup> {
    /**
     * Called with the bound member when a user row's share button is tapped; when null, the tap
     * does nothing.
     */
    var shareMember: ((MemberJson?) -> Unit)? = null
    /**
     * Called with the bound group when a group row's share button is tapped; when null, the tap
     * does nothing.
     */
    var shareFamily: ((ChatGroupJson?) -> Unit)? = null

    constructor(
        context: Context,
        shareMember: ((MemberJson?) -> Unit)?,
        shareFamily: ((ChatGroupJson?) -> Unit)?
    ) : super(context) {
        this.shareMember = shareMember
        this.shareFamily = shareFamily
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ShareMemberAndGroup> {
        // getViewType returns 1 for rows with group_info; every other value, including 0, gets a
        // user row.
        return when (viewType) {
            1 -> {
                GroupHolder(parent, R.layout.item_share_group)
            }
            else -> {
                Holder(parent, R.layout.item_share_user)
            }
        }
    }

    override fun getViewType(position: Int): Int {
        // A row that has both group_info and member is shown as a group.
        return if (data[position]?.group_info != null) 1 else 0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<ShareMemberAndGroup>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class GroupHolder(parent: ViewGroup, @LayoutRes id: Int) :
        BaseViewHolder<ShareMemberAndGroup>(parent, id), View.OnClickListener {
        private var mItem: ChatGroupJson? = null
        override fun bind(item: ShareMemberAndGroup?, position: Int) {
            mItem = item?.group_info
            itemView.findViewById<WebImageView>(R.id.win_group_cover).setImageURI(mItem?.cover?.lowResolution)
            // A null or non-positive family_id hides the family badge. The badge icon comes from
            // the signed-in account's family level, not from this group.
            if ((mItem?.family_id ?: 0L) <= 0) {
                itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility = View.GONE
            } else {
                itemView.findViewById<WebImageView>(R.id.wiv_family_icon).setImageURI(AccountManager.getInstance().getUserInfo()?.getFamily()?.getLevel_info()?.getIcon())
                itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility = View.VISIBLE
            }
            itemView.findViewById<FakeBoldTextView>(R.id.tv_group_name).setText(mItem?.name ?: "")
        }

        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_group_invite).setOnClickListener(this)
            // The share button is set selected and given the share label once, when the holder is
            // created, not on each bind.
            itemView.findViewById<FilletTextView>(R.id.tv_group_invite).setSelected(true)
            itemView.findViewById<FilletTextView>(R.id.tv_group_invite).setText(R.string.share)
        }

        override fun onClick(view: View?) {
            if (mItem == null) return
            if (FastClickUtils.isFastClick()) {
                // A whole-row tap opens family details only when family_id is positive; the share
                // button instead passes the group to shareFamily.
                if (view === itemView) {
                    if ((mItem?.family_id ?: 0L) > 0) {
                        FamilyDetailsActivity.open(mContext, mItem!!.family_id, "room")
                    }
                } else if (view === itemView.findViewById<FilletTextView>(R.id.tv_group_invite)) {
                    shareFamily?.invoke(mItem)
                }
            }
        }
    }


    inner class Holder(
        parent: ViewGroup,
        @LayoutRes id: Int
    ) : BaseViewHolder<ShareMemberAndGroup>(parent, id),
        View.OnClickListener {
        private var mItem: MemberJson? = null
        override fun bind(item: ShareMemberAndGroup?, position: Int) {
            mItem = item?.member
            itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(mItem)
            // A missing member or name writes an empty string, so a recycled row never keeps the
            // previous row's name.
            itemView.findViewById<FakeBoldTextView>(R.id.tv_user_name).text = mItem?.name ?: ""
        }

        override fun onClick(v: View?) {
            if (mItem == null) return
            if (FastClickUtils.isFastClick()) {
                if (v === itemView) {
                    // A whole-row tap opens the member's profile by id; only the tv_invite button
                    // shares.
                    UserDetails3Activity.open(
                        mContext,
                        mItem!!.id, -1
                    )
                } else if (v === itemView.findViewById<FilletTextView>(R.id.tv_invite)) {
                    shareMember?.invoke(mItem)
                }
            }
        }

        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_invite).setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_invite).setSelected(true)
            itemView.findViewById<FilletTextView>(R.id.tv_invite).setText(R.string.share)
        }
    }
}
