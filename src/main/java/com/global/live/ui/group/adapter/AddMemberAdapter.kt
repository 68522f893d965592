/*
 * Lists group members with a per-row selection toggle and reports picks and unpicks through the
 * add and remove callbacks the caller supplies. A row counts as selected when its id is in
 * selectId, or, if selectId is null, when a member with that id is in selectMember. The adapter
 * only reads these collections, so the caller keeps them current. With type 2 the toggle is
 * hidden, a row tap calls add instead of opening a profile, and owner and admin badges appear. A
 * member whose id is -1 is drawn as an "all members" row.
 */
package com.global.live.ui.group.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import kotlinx.android.synthetic.main.item_add_member.view.*

class AddMemberAdapter(context: Context, var add: ((data: MemberJson?) -> Unit)?, var remove: ((data: MemberJson?) -> Unit)?, var type: Int = 0) :
    HeaderAdapter<MemberJson>(context) {

    // When non-null this wins over selectMember in isSelect, and its size is what the 99-invite
    // cap checks.
    var selectId: LongArray? = null

    var selectMember: MutableList<MemberJson?> = mutableListOf()

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return Holder(parent, R.layout.item_add_member)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    // Linear scan. For example, with selectId [5, 7] and mid 7 it returns true without looking at
    // selectMember.
    fun isSelect(mid: Long): Boolean {
        selectId?.let {
            for (item in it) {
                if (item == mid) {
                    return true
                }
            }
        } ?: let {
            for (item in selectMember) {
                if (item?.id == mid) {
                    return true
                }
            }
        }
        return false
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(parent: ViewGroup, @LayoutRes layoutRes: Int) :
        BaseViewHolder<MemberJson>(parent, layoutRes), View.OnClickListener {

        private var memberJson: MemberJson? = null

        /**
         * Toggle visibility is fixed once per holder from type at creation, so changing type later
         * leaves existing holders as they are.
         */
        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.iv_add_member_selected).setOnClickListener(this)
            if (type == 2){
                itemView.findViewById<ImageView>(R.id.iv_add_member_selected).visibility = View.GONE
            }else{
                itemView.findViewById<ImageView>(R.id.iv_add_member_selected).visibility = View.VISIBLE
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(item: MemberJson?, position: Int) {
            this.memberJson = item
            itemView.apply {
                // Sentinel row: fixed label and @ icon, with role, online and room indicators all
                // hidden.
                if (item?.id == -1L){
                    tv_user_name.setText(R.string.All_members)
                    iv_avatar.setAvatar(R.drawable.ic_chat_group_item_at)
                    iv_role.visibility = View.GONE
                    tv_online.visibility = View.GONE
                    iv_lottie_room.visibility = View.GONE
                }else{
                    iv_avatar.setAvatar(item)
                    tv_user_name.text = memberJson?.name ?: ""
                    // A non-null show_room (the member is in a room) shows the room animation and
                    // hides the online label, whatever user_status_online says.
                    if (item?.show_room != null) {
                        tv_online.visibility = View.GONE
                        iv_lottie_room.visibility = View.VISIBLE

                    } else {
                        iv_lottie_room.visibility = View.GONE
                        if (item?.user_status_online == true) {
                            tv_online.visibility = View.VISIBLE
                        } else {
                            tv_online.visibility = View.GONE
                        }
                    }
                    // A missing id is looked up as 0.
                    iv_add_member_selected.isSelected = isSelect(item?.id?:0)

                    // Role 1 gets the owner badge and role 2 the admin badge; outside type 2,
                    // iv_role is left as it was.
                    if (type == 2){
                        if (item?.role == 1){
                            iv_role.visibility = View.VISIBLE
                            iv_role.setImageResource(R.drawable.ic_family_member_owner)
                        }else if (item?.role == 2){
                            iv_role.visibility = View.VISIBLE
                            iv_role.setImageResource(R.drawable.ic_family_member_admin)
                        }else{
                            iv_role.visibility = View.GONE
                        }
                    }
                }

            }
            // Brings the toggle image in line with the isSelected value just set.
            setMember()
        }

        override fun onClick(v: View?) {
            if (memberJson == null && memberJson?.id!! > 0){
                return
            }
            // The handlers below run only when isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                when (v) {
                    itemView -> {
                        if (type != 2){
                            // Uses memberJson!!, so this throws if no item has been bound.
                            UserDetails3Activity.open(mContext, memberJson!!.id, -1, adapterPosition)
                        }else{
                            add?.invoke(memberJson)
                        }
                    }
                    itemView.findViewById<ImageView>(R.id.iv_add_member_selected) -> {
                        // The view's own selected flag is flipped before the callback runs;
                        // selectId and selectMember are not touched here, so the caller must
                        // update them or a rebind will undo the toggle.
                        val isSelected: Boolean = itemView.findViewById<ImageView>(R.id.iv_add_member_selected).isSelected
                        if (isSelected) {
                            itemView.apply {
                                iv_add_member_selected.isSelected = false
                            }
                            remove?.invoke(memberJson)
                        } else {
                            // The cap counts selectId only, and a null selectId counts as 0. With
                            // 99 ids already present a new pick only shows the toast; deselecting
                            // is never limited.
                            if ((selectId?.size ?: 0) >= 99) {
                                ToastUtil.showLENGTH_LONG_CENTER(R.string.Up_to_99_members_can_be_invited_at_a_time)
                                return
                            }
                            itemView.apply {
                                iv_add_member_selected.isSelected = true
                            }
                            add?.invoke(memberJson)
                        }
                        setMember()
                    }
                }
            }
        }

        /**
         * Maps isSelected to the selected or unselected image; call it after every change to
         * isSelected.
         */
        fun setMember() {
            if (itemView.findViewById<ImageView>(R.id.iv_add_member_selected).isSelected) {
                itemView.findViewById<ImageView>(R.id.iv_add_member_selected).setImageResource(R.drawable.ic_add_member_selected)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_add_member_selected).setImageResource(R.drawable.ic_add_member_unselected)
            }
        }

    }
}
