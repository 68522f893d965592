/*
 * Shows a mixed list of users and chat groups that a room can be shared to, picking a row layout
 * by whether the item carries group info. Tapping share on a user row, or invite on a group row,
 * logs an analytics event and calls GroupApi.shareRoom for room_id. On success the member or group
 * id is recorded in inviteMap or inviteGroupMap, and the button flips to "Invited". Both binds
 * read those maps, so a recycled row keeps its invited state while this adapter lives.
 */
package com.global.live.ui.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.ArrayMap

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.json.live.ChatGroupJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class ShareGroupAdapter(
    context: Context,
    private val room_id: Long? = null,
    var share_type: Int? = null
) : HeaderAdapter<ShareMemberAndGroup>(
    context
) {
    /**
     * Built lazily, so no API object exists until the first share tap.
     */
    private val groupApi: GroupApi by lazy {
        GroupApi()
    }
    /**
     * Keyed by member id, and set to true only after shareRoom succeeds for that member.
     * Holder.bind treats a missing or false entry as still invitable.
     */
    val inviteMap = ArrayMap<Long, Boolean>()
    /**
     * Same role as inviteMap, but keyed by group_id for GroupHolder rows.
     */
    val inviteGroupMap = ArrayMap<Long, Boolean>()

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ShareMemberAndGroup> {
        // Type 1 comes from getViewType for items with group_info; every other type gets the user
        // row.
        if (viewType == 1) {
            return GroupHolder(parent, R.layout.item_share_group)
        }
        return Holder(parent, R.layout.item_share_user)
    }

    override fun getViewType(position: Int): Int {
        // An item with a non-null group_info is a group row even if member is also set. Only items
        // without group_info become user rows.
        val item = data[position]
        if (item?.group_info != null) {
            return 1
        }
        return 0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<ShareMemberAndGroup>?, position: Int) {
        // The holder may be null here, so bind is skipped rather than throwing.
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(parent: ViewGroup, layoutRes: Int) :
        BaseViewHolder<ShareMemberAndGroup>(parent, layoutRes), View.OnClickListener {
        private var mItem: MemberJson? = null

        /**
         * Listeners are attached once per holder rather than on each bind, so onClick always acts
         * on whatever mItem the last bind stored.
         */
        init {
            itemView.findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_invite).setOnClickListener(this)
        }

        override fun bind(item: ShareMemberAndGroup?, position: Int) {
            mItem = item?.member
            itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(mItem)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_user_name).text = mItem?.name ?: ""
            // Selected means "can still invite". For example, if inviteMap[42] is true, isSelected
            // becomes false and the label reads Invited. A null member id looks up nothing, so the
            // row shows Invite.
            itemView.findViewById<FilletTextView>(R.id.tv_invite).isSelected = inviteMap[mItem?.id] != true
            if (itemView.findViewById<FilletTextView>(R.id.tv_invite).isSelected) {
                itemView.findViewById<FilletTextView>(R.id.tv_invite).setText(R.string.Invite)
            } else {
                itemView.findViewById<FilletTextView>(R.id.tv_invite).setText(R.string.Invited)
            }
        }

        /**
         * Both tv_share and tv_invite route here, but only a tap on tv_share starts a share. Even
         * that tap acts only while tv_invite is still selected.
         */
        override fun onClick(v: View?) {
            if (mItem == null) return
            // The share logic runs only when FastClickUtils.isFastClick() returns true; otherwise
            // the tap is ignored.
            if (FastClickUtils.isFastClick()) {
                if (v == itemView.findViewById<TextView>(R.id.tv_share)) {
                    if (itemView.findViewById<FilletTextView>(R.id.tv_invite).isSelected) {
                        // A share_type of 1 logs invite_button with the host and target ids. Any
                        // other value, including null, logs a private share from the list.
                        if (share_type != null && share_type == 1) {
                            mContext.liveEvent(
                                "click", "invite_button",
                                hashMapOf<String, Any?>(
                                    "host_id" to AccountManager.getInstance().id,
                                    "match_id" to mItem?.id,
                                    "room_type" to RoomInstance.getInstance().type,
                                    "game_tag" to RoomInstance.getInstance().roomJson?.game_tag
                                )
                            )
                        } else {
                            mContext.liveEvent(
                                "click",
                                "group_chat_room_share",
                                hashMapOf<String, Any?>(
                                    "from" to "list",
                                    "to" to "private",
                                    "room_type" to RoomInstance.getInstance().type,
                                    "game_tag" to RoomInstance.getInstance().roomJson?.game_tag
                                )
                            )
                        }
                        // share_type is passed through unchanged, and room_id may be null, since
                        // it defaults to null in the constructor.
                        groupApi.shareRoom(room_id, mItem!!.id, share_type = share_type)
                        .mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                            .progressSubscribe(
                                {
                                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                                    // The id is stored before the view is updated, so a later
                                    // rebind of any row for this member also shows Invited.
                                    inviteMap.put(mItem!!.id, true)
                                    itemView.findViewById<FilletTextView>(R.id.tv_invite).isSelected =
                                        false
                                    itemView.findViewById<FilletTextView>(R.id.tv_invite)
                                        .setText(R.string.Invited)
                                    // A second analytics event, invite_successfully, is sent only
                                    // for share_type 1 and only after the server call succeeds.
                                    if (share_type != null && share_type == 1) {
                                        mContext.liveEvent(
                                            "show", "invite_successfully",
                                            hashMapOf<String, Any?>(
                                                "host_id" to AccountManager.getInstance().id,
                                                "match_id" to mItem?.id,
                                                "room_type" to RoomInstance.getInstance().type,
                                                "game_tag" to RoomInstance.getInstance().roomJson?.game_tag
                                            )
                                        )
                                    }
                                }, mContext)
                    }
                }
            }
        }
    }

    inner class GroupHolder(parent: ViewGroup, layoutRes: Int) :
        BaseViewHolder<ShareMemberAndGroup>(parent, layoutRes), View.OnClickListener {
        private var mItem: ChatGroupJson? = null

        init {
            // The whole row listens as well as the invite button; onClick tells the two apart by
            // the view it receives.
            itemView.setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_group_invite).setOnClickListener(this)
        }

        override fun bind(item: ShareMemberAndGroup?, position: Int) {
            mItem = item?.group_info
            itemView.findViewById<WebImageView>(R.id.win_group_cover).setImageURI(mItem?.cover?.lowResolution)
            // A null family_id counts as 0, which hides the badge. The badge icon comes from the
            // current account's family level info, not from the group itself.
            if ((mItem?.family_id ?: 0L) > 0L) {
                itemView.findViewById<WebImageView>(R.id.wiv_family_icon).setImageURI(AccountManager.getInstance().userInfo?.family?.level_info?.icon)
                itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility = View.VISIBLE
            }else{
                itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility = View.GONE
            }
            itemView.findViewById<FakeBoldTextView>(R.id.tv_group_name).text = mItem?.name ?: ""
            // Same selected/label rule as the user row, keyed by group_id in inviteGroupMap.
            itemView.findViewById<FilletTextView>(R.id.tv_group_invite).isSelected = inviteGroupMap[mItem?.group_id] != true
            if (itemView.findViewById<FilletTextView>(R.id.tv_group_invite).isSelected) {
                itemView.findViewById<FilletTextView>(R.id.tv_group_invite).setText(R.string.Invite)
            } else {
                itemView.findViewById<FilletTextView>(R.id.tv_group_invite).setText(R.string.Invited)
            }
        }

        override fun onClick(v: View?) {
            if (mItem == null) return
            if (FastClickUtils.isFastClick()) {
                // Taps on the invite button share the room; a tap anywhere else on the row falls
                // to the family branch below.
                if (v == itemView.findViewById<FilletTextView>(R.id.tv_group_invite)) {
                    if (itemView.findViewById<FilletTextView>(R.id.tv_group_invite).isSelected) {
                        mContext.liveEvent(
                            "click",
                            "group_chat_room_share",
                            hashMapOf<String, Any?>(
                                "from" to "list",
                                "to" to "group",
                                "room_type" to RoomInstance.getInstance().type,
                                "game_tag" to RoomInstance.getInstance().roomJson?.game_tag
                            )
                        )
                        // No share_type is sent for groups, and unlike user rows the success block
                        // shows no toast.
                        groupApi.shareRoom(room_id,group_id = mItem!!.group_id)
                            .mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                            .progressSubscribe({
                                // Recording group_id keeps this group marked Invited when its row
                                // is rebound.
                                inviteGroupMap.put(mItem!!.group_id, true)
                                itemView.findViewById<FilletTextView>(R.id.tv_group_invite).isSelected =
                                    false
                                itemView.findViewById<FilletTextView>(R.id.tv_group_invite)
                                    .setText(R.string.Invited)
                            }, mContext)
                    }
                } else {
                    // Only groups with a positive family_id open family details, tagged with
                    // source "room"; other row taps do nothing.
                    if ((mItem?.family_id ?: 0L) > 0L) {
                        FamilyDetailsActivity.open(mContext,
                            mItem!!.family_id,
                            "room")
                    }
                }
            }
        }
    }

}
