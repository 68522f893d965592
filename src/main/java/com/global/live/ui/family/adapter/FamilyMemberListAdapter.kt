/*
 * Shows a family's members in a list row by row, and lets the viewer act on them according to
 * their own role, read from familyJson.role. Each row holder hides or shows the delete checkbox,
 * the expand arrow and the action buttons by comparing the viewer's role with the member's role.
 * Role 1 gets the owner icon and role 2 the admin icon. In managerMode, taps only mark or unmark
 * members in the shared deleteList. Otherwise, taps open a profile or room, expand the action bar,
 * or send familyApi.operate requests that update the row when they succeed.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.EmptyJson
import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.family.width.FamilyLevelView
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView

class FamilyMemberListAdapter(context: Context?) : HeaderAdapter<MemberJson>(context) {
    val familyApi = FamilyApi()
    /**
     * The viewer's own membership in the family; its role decides which members the holders let
     * them act on, and it must be set before rows bind.
     */
    var familyJson: FamilyBaseInfoJson? = null
    /**
     * When true, a tap on any clickable part of a row toggles its selection instead of opening
     * pages or actions.
     */
    var managerMode = false
    /**
     * Members marked in manager mode, shared by all holders; bind reads it so a recycled holder
     * shows the right checkbox state.
     */
    var deleteList = ArrayList<MemberJson?>()

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        // The holder is declared over MemberJson?, so it is cast to the adapter's non-null item
        // type.
        return ApplyMemberHolder(parent, R.layout.item_family_member_list) as BaseViewHolder<MemberJson>
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        if (null != holder)
            // Binds the item at the same position in mDataList, so that list and the adapter
            // position must line up.
            holder.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses the one member layout.
        return 0
    }

    inner class ApplyMemberHolder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<MemberJson?>(parent, layoutId), View.OnClickListener {
        /**
         * Position from the last bind.
         */
        var curPosition = 0
        /**
         * Member from the last bind; click handlers act on it.
         */
        private var memberJson: MemberJson? = null
        val tv_index: TextView
        val tv_name: TextView
        val iv_avatar: AvatarView
        val tv_coin: TextView
        val iv_role: ImageView
        val iv_arrow: ImageView
        val ll_action: View
        val view_delete: View
        val view_admin: View
        val view_common: View
        val ll_content: View
        val iv_lottie_room: MyPAGView
        val tv_online: View
        val fl_delete: View
        val fl_admin: View
        val fl_common: View
        val familyLevelView: FamilyLevelView
        val iv_delete: ImageView
        override fun bind(item: MemberJson?, position: Int) {
            curPosition = position
            memberJson = item
            // Restores the selection mark from deleteList, which matches by equals, because this
            // holder may have shown a different member before.
            iv_delete.isSelected = deleteList.contains(item)
            if (managerMode) {
                // Owner (1) may select anyone but another role 1; admin (2) may select only
                // members whose role is not 1 or 2. For example, an admin viewing an owner row
                // hides the checkbox. Any other viewer role never shows it.
                when (familyJson?.role) {
                    1 -> if (memberJson?.role == 1) {
                        iv_delete.visibility = View.GONE
                    } else {
                        iv_delete.visibility = View.VISIBLE
                    }
                    2 -> if (memberJson?.role == 1 || memberJson?.role == 2) {
                        iv_delete.visibility = View.GONE
                    } else {
                        iv_delete.visibility = View.VISIBLE
                    }
                    else -> iv_delete.visibility = View.GONE
                }
            } else {
                iv_delete.visibility = View.GONE
            }

            familyLevelView.setData(item?.level_info)

            // Each bind starts with the action bar collapsed and the arrow pointing down, so
            // expanded state is not carried over to a recycled row.
            ll_action.visibility = View.GONE
            iv_arrow.rotation = 0f
            // toString on a null item or extra gives the text "null".
            tv_index.text = item?.extra.toString()
            iv_avatar.setAvatar(item)
            tv_name.text = item?.name
            tv_coin.text = item?.gold.toString()
            // A missing room id counts as 0. Only a positive id shows the in-room animation, and
            // that replaces the online label.
            if ((memberJson?.user_status_room_id ?: 0) > 0) {
                tv_online.visibility = View.GONE
                iv_lottie_room.visibility = View.VISIBLE
            } else {
                iv_lottie_room.visibility = View.GONE
                //online
                if(memberJson?.user_status_online == true)
                    tv_online.visibility = View.VISIBLE
                else
                    tv_online.visibility = View.GONE
            }
            when (item?.role) {
                1 -> iv_role.setImageResource(R.drawable.ic_family_member_owner)
                2 -> iv_role.setImageResource(R.drawable.ic_family_member_admin)
                else -> iv_role.setImageResource(R.drawable.ic_family_member_common)
            }
            //房主角色
            if (familyJson?.role == 1) {
                //不能处理自己
                if (item?.role == 1) {
                    iv_arrow.visibility = View.GONE
                } else {
                    iv_arrow.visibility = View.VISIBLE
                    fl_delete.visibility = View.VISIBLE
                    fl_admin.visibility = View.VISIBLE
                    fl_common.visibility = View.VISIBLE
                }
            } else if (familyJson?.role == 2) {
                //如果角色是房主、管理员 不可处理
                if (item?.role == 1 || item?.role == 2) {
                    iv_arrow.visibility = View.GONE
                } else {
                    iv_arrow.visibility = View.VISIBLE
                    fl_delete.visibility = View.VISIBLE
                }
            } else { //普通角色
                iv_arrow.visibility = View.GONE
            }
        }

        override fun onClick(view: View?) {
            // The click goes on only when FastClickUtils.isFastClick() returns true.
            if (!FastClickUtils.isFastClick()) return
            if (managerMode) {
                // Uses the same role rules as bind, so rows with no checkbox ignore taps. Viewers
                // with any role other than 1 or 2 fall through and can still toggle.
                when (familyJson?.role) {
                    1 -> {
                        if (memberJson?.role == 1)
                            return
                    }
                    2 -> {
                        if (memberJson?.role == 1 || memberJson?.role == 2)
                            return
                    }
                }
                //刷新UI
                iv_delete.isSelected = !iv_delete.isSelected
                if(iv_delete.isSelected) {
                    deleteList.add(memberJson)
                } else {
                    deleteList.remove(memberJson)
                }
                return
            }
            if (view === iv_avatar || view === tv_name) {
                // The avatar of a member who is in a room opens that room. The name, or the avatar
                // of someone not in a room, opens the profile.
                if (view === iv_avatar && (memberJson?.user_status_room_id ?: 0) > 0) {
                    //跳转所在房间
                    OpenRoomUtils.openRoom(mContext, memberJson?.user_status_room_id ?: 0)
                } else {
                    //跳转个人资料卡
                    UserDetails3Activity.open(mContext, memberJson?.id?:0, 19)
                }
            } else if (view === ll_content) {
                //房主
                if (familyJson?.role == 1) {
                    if (memberJson?.role == 1) {
                        return
                    }
                } else if (familyJson?.role == 2) {
                    if (memberJson?.role == 1 || memberJson?.role == 2){
                        return
                    }
                } else {
                    return
                }
                // Toggles the action bar and flips the arrow 180 degrees to match.
                if (ll_action.visibility == View.GONE) {
                    ll_action.visibility = View.VISIBLE
                    iv_arrow.rotation = 180f
                } else {
                    ll_action.visibility = View.GONE
                    iv_arrow.rotation = 0f
                }
            } else if (view === view_delete) {
                //踢人
                val member = memberJson
                GLAlertDialog.Builder(mContext)
                        .setMessage(R.string.Are_you_sure_delete)
                        .setCancel(R.string.cancel, null)
                        .setConfirm(R.string.Delete) { dialog ->
                            mainThread(familyApi.operate(familyJson?.family_id, member?.id, 0))
                                    .subscribe({ responseJson: EmptyJson? ->
                                        val index = data.indexOfFirst { it === member }
                                        if (index >= 0) remove(index)
                                    }
                                    ) { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
                        }.show()
            } else if (view === view_admin) {
                //升为管理
                mainThread(familyApi.operate(familyJson?.family_id, memberJson?.id, 1))
                        .subscribe({ responseJson: EmptyJson? ->
                            memberJson?.role = 2
                            iv_role.setImageResource(R.drawable.ic_family_member_admin)
                            iv_arrow.rotation = 0f
                            ll_action.visibility = View.GONE
                        }
                        ) { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
            } else if (view === view_common) {
                //撤销管理
                mainThread(familyApi.operate(familyJson?.family_id, memberJson?.id, 2))
                        .subscribe({ responseJson: EmptyJson? ->
                            memberJson?.role = 0
                            iv_role.setImageResource(R.drawable.ic_family_member_common)
                            iv_arrow.rotation = 0f
                            ll_action.visibility = View.GONE
                        }
                        ) { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
            }
        }

        /**
         * Looks up the views once per holder. This holder is the single click listener for all six
         * clickable views, and onClick tells them apart by identity.
         */
        init {
            tv_index = itemView.findViewById(R.id.tv_index)
            tv_name = itemView.findViewById(R.id.tv_name)
            familyLevelView = itemView.findViewById(R.id.familyLevelView)
            iv_avatar = itemView.findViewById(R.id.iv_avatar)
            tv_coin = itemView.findViewById(R.id.tv_coin)
            iv_role = itemView.findViewById(R.id.iv_role)
            iv_arrow = itemView.findViewById(R.id.iv_arrow)
            ll_action = itemView.findViewById(R.id.ll_action)
            view_delete = itemView.findViewById(R.id.view_delete)
            view_admin = itemView.findViewById(R.id.view_admin)
            view_common = itemView.findViewById(R.id.view_common)
            ll_content = itemView.findViewById(R.id.ll_content)
            iv_lottie_room = itemView.findViewById(R.id.iv_lottie_room)
            tv_online = itemView.findViewById(R.id.tv_online)
            fl_delete = itemView.findViewById(R.id.fl_delete)
            fl_admin = itemView.findViewById(R.id.fl_admin)
            fl_common = itemView.findViewById(R.id.fl_common)
            iv_delete = itemView.findViewById(R.id.iv_delete)
            iv_avatar.setOnClickListener(this)
            tv_name.setOnClickListener(this)
            ll_content.setOnClickListener(this)
            view_delete.setOnClickListener(this)
            view_admin.setOnClickListener(this)
            view_common.setOnClickListener(this)
        }
    }
}
