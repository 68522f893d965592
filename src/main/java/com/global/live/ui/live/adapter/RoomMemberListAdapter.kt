/*
 * Binds room member entries to list rows that show an avatar, an optional avatar frame, a
 * nickname, badges, either the wealth or the charm level, and a role tag. Each Holder keeps the
 * item from its last bind in memberDataJson, and its click handlers read that field, so a row
 * always acts on the member it currently shows. Tapping a row posts a ClickUserEvent. Tapping the
 * settings icon opens MemberManageSheet, whose choices call RoomApi to change the member's role or
 * remove them. After a request succeeds, the holder either updates the stored role and redraws the
 * tag, or removes the item and calls removeClick.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.MemberDataJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.MemberManageSheet
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.UserGradeTextLayout
import org.greenrobot.eventbus.EventBus

/**
 * 此类是用于 {@link MemberDataJson}的Adapter
 */
class RoomMemberListAdapter(context: Context,val removeClick :(()->Unit)?=null) : HeaderAdapter<MemberDataJson>(context) {

    /**
     * One RoomApi is created on the first role change or kick and is then shared by every Holder,
     * because Holder is an inner class.
     */
    private val roomApi: RoomApi by lazy {
        RoomApi()
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberDataJson> {
        return Holder(parent, R.layout.item_live_member_list)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberDataJson>?, position: Int) {
        // The item is looked up in mDataList by the position the adapter receives.
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row returns view type 0, so all rows use the item_live_member_list layout.
        return 0
    }

    inner class Holder(parent: ViewGroup, res: Int) : BaseViewHolder<MemberDataJson>(parent, res), View.OnClickListener {
        /**
         * Set on each bind and read later by setIvDentity, onClick and the request methods, so a
         * recycled holder works on its newest item.
         */
        var memberDataJson: MemberDataJson? = null
        override fun bind(item: MemberDataJson?, position: Int) {
            memberDataJson=item
            itemView.findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(item?.member)

            val avatar = item?.member?.live_privilege?.avatar?.icon
            // The frame view is hidden when the icon is null or empty, so a recycled row does not
            // keep the previous member's frame.
            if (!avatar.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.wiv_avatar_ext).visibility = View.VISIBLE
                GlideLoader.loadWebP(itemView.findViewById<ImageView>(R.id.wiv_avatar_ext), item?.member?.live_privilege?.avatar?.icon)
            } else {
                itemView.findViewById<ImageView>(R.id.wiv_avatar_ext).visibility = View.GONE
            }
            itemView.findViewById<UserGradeTextLayout>(R.id.tv_nick)?.setNick(item?.member?.name, item?.member?.live_privilege?.profile, R.color.CB)
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setAristocracy(item?.member?.aristocracy)
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setVipXunzhangContainer(item?.member?.live_privilege)
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setXunzhangContainer(item?.member?.live_privilege)

            // A missing level counts as 0 in the comparison below.
            val wealthLevelId = item?.member?.wealth_level?.id ?: 0L
            val charmLevelId = item?.member?.charm_level?.id ?: 0L
            // Only the higher level is shown and the other is cleared, with ties going to wealth:
            // wealth 5 and charm 5 shows wealth, while wealth 3 and charm 7 shows charm.
            if (wealthLevelId >= charmLevelId) {
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setWealthLevel(item?.member?.wealth_level)
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setCharmLevel(null)
            } else {
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setCharmLevel(item?.member?.charm_level)
                itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setWealthLevel(null)
            }
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setGender(item?.member)
            // Called after all the setters above so that the layout applies them together.
            itemView.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).updateView()

            val uid = item?.member?.id
            // For a viewer where isFangzhu() is true, their own row keeps the icon's space but
            // hides it (INVISIBLE). Other viewers do not see the icon and it takes no space
            // (GONE).
            if (RoomInstance.instance.isFangzhu()) {
                if (HiyaBase.isSelf(uid)) {
                    itemView.findViewById<ImageView>(R.id.iv_member_setting).visibility = View.INVISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_member_setting).visibility = View.VISIBLE
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_member_setting).visibility = View.GONE
            }
            setIvDentity()
            // The holder is the listener for both the whole row and the settings icon. onClick
            // tells the two apart by comparing the view.
            itemView.setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.iv_member_setting).setOnClickListener(this)
        }

        // role 1: owner, 2: admin, otherwise member
        fun setIvDentity() {
            // Any other role falls through to the member style, and so does a null memberDataJson.
            if (memberDataJson?.role == 1) {
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).getFilletViewModel().setFillColor(Color.parseColor("#6B27FE"))
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).setTextColor(mContext.resources.getColor(R.color.CB))
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).setText(mContext.resources.getString(R.string.Habi_room_manage_owner))
            } else if (memberDataJson?.role == 2) {
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).getFilletViewModel().setFillColor(Color.parseColor("#FEB400"))
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).setTextColor(mContext.resources.getColor(R.color.CT_1))
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).setText(mContext.resources.getString(R.string.Habi_room_manage_admin))
            } else {
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).getFilletViewModel().setFillColor(Color.parseColor("#62A5FF"))
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).setTextColor(mContext.resources.getColor(R.color.CB))
                itemView.findViewById<FilletTextView>(R.id.tv_member_role).setText(mContext.resources.getString(R.string.Habi_room_manage_member))
            }
        }

        override fun onClick(v: View?) {
            // Nothing in the handler runs unless isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                // A click on a row whose member or member id is null does nothing.
                val uid = memberDataJson?.member?.id ?: return
                if (v == itemView.findViewById<ImageView>(R.id.iv_member_setting)) {
                    if (!HiyaBase.isSelf(uid)) {
                        // This cast requires the adapter's context to be an Activity. Any other
                        // context makes the cast throw.
                        var manageSheet = MemberManageSheet(mContext as Activity)
                        // option 1: make admin, 2: make member, 3: remove from group
                        manageSheet.onClick = {
                            when (it) {
                                1 -> {
                                    // Option 1 would send role 2. If the member already has role
                                    // 2, a toast is shown instead and no request is sent.
                                    if(memberDataJson?.role==2){
                                        ToastUtil.showLENGTH_LONG_CENTER(R.string.This_user_is_already_the_identity)
                                    }else{
                                        liveUpdateGroupManager(2)
                                    }
                                }
                                2 -> {
                                    // Option 2 would send role 0. Only a current role of 0 counts
                                    // as already being a member, so roles 1 and 2 both lead to a
                                    // request.
                                    if(memberDataJson?.role==0){
                                        ToastUtil.showLENGTH_LONG_CENTER(R.string.This_user_is_already_the_identity)
                                    }else{
                                        liveUpdateGroupManager(0)
                                    }
                                }
                                3->{
                                    liveKickGroup()
                                }
                            }

                        }
                        manageSheet.showOption()
                    }
                } else {
                    // The event is posted only when the context is a LiveRoomActivity. The
                    // "member_list" string marks the list as the source of the click.
                    if (mContext is LiveRoomActivity) {
                        val event = ClickUserEvent(uid, "member_list")
                        EventBus.getDefault().post(event)
                    }
                }
            }
        }


        /**
         * 踢人
         */

        fun liveKickGroup() {
            // The kick request is sent only after the user presses Confirm in this dialog.
            GLAlertDialog.Builder(mContext).setMessage(R.string.Do_you_want_to_remove_this_user)
                    .setConfirm(R.string.Confirm) {
                        // The member id is read when Confirm is pressed. If the row was rebound
                        // while the dialog was open, the request uses the newly bound member.
                        roomApi.liveKickGroup(RoomInstance.instance.roomId, memberDataJson?.member?.id)
                                .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                                .mainThread()
                                .progressSubscribe({
                                     // After the server succeeds, the item is removed from the
                                     // adapter and the owner is told through removeClick, which is
                                     // skipped when it is null.
                                     remove(memberDataJson)
                                    removeClick?.invoke()
                                }, mContext)
                    }.show()
        }

        /**
         * 设置成员角色
         */

        fun liveUpdateGroupManager(role: Int) {
            // The response is tied to mContext's lifecycle and handled on the main thread.
            // progressSubscribe receives mContext with the success callback.
            roomApi.liveUpdateGroupManager(RoomInstance.instance.roomId, memberDataJson?.member?.id, role)
                    .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                    .mainThread()
                    .progressSubscribe({
                        // The local role changes only after the server succeeds, and then only the
                        // role tag is redrawn, not the whole row.
                        memberDataJson?.role=role
                        setIvDentity()

                    }, mContext)
        }

    }
}
