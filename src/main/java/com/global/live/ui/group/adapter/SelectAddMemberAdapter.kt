/*
 * Shows a single-type list of members as avatars only. Each row keeps the member it was last bound
 * to and listens for clicks on the whole row.
 */
package com.global.live.ui.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.user.AvatarView

class SelectAddMemberAdapter(context: Context) : HeaderAdapter<MemberJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return Holder(parent, R.layout.item_select_add_member)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        // Every position maps directly to mDataList, so the item count must not go past the list
        // size.
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<MemberJson>(parent, layoutId), View.OnClickListener {

        /**
         * Set on every bind and read when the row is clicked.
         */
        private var memberJson: MemberJson? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(item: MemberJson?, position: Int) {
            memberJson = item
            // The whole MemberJson goes to setAvatar; a null item is passed on as it is.
            itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(item)
        }

        override fun onClick(v: View?) {
            if (memberJson == null && memberJson?.id!! > 0) {
                return
            }
            FastClickUtils.isFastClick()
        }
    }
}
