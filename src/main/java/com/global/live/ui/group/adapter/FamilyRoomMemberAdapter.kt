/*
 * Shows family room members as avatar-only rows that all use one view type. Each holder keeps the
 * MemberJson it was bound to and listens for taps on the whole row. The click handler calls
 * FastClickUtils.isFastClick() and drops the result. So tapping a row opens nothing and invokes no
 * callback.
 */
package com.global.live.ui.group.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import kotlinx.android.synthetic.main.item_family_room_member.view.*

class FamilyRoomMemberAdapter(context: Context) :
    HeaderAdapter<MemberJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return Holder(parent, R.layout.item_family_room_member)
    }

    // Binds mDataList[position] directly, so position must fall within the data list.
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(parent: ViewGroup, @LayoutRes layoutRes: Int) :
        BaseViewHolder<MemberJson>(parent, layoutRes), View.OnClickListener {

        private var memberJson: MemberJson? = null

        init {
            itemView.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        override fun bind(item: MemberJson?, position: Int) {
            // Kept so the click handler can see which member the row shows.
            this.memberJson = item
            itemView.apply {
                iv_avatar.setAvatar(item)
            }
        }

        override fun onClick(v: View?) {
            if (memberJson == null && memberJson?.id!! > 0){
                return
            }
            // The return value is ignored, so this call has no effect on what happens next.
            FastClickUtils.isFastClick()
        }

    }
}
