/*
 * Lists FaceBookMemberJson entries with avatar, name and id, and lets the user pick one, held in
 * selectMember. A row click stores its item, invokes select with true and redraws every row. bind
 * shows the selected or unselected image according to isSelect.
 */
package com.global.live.ui.auth.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.global.base.json.account.FaceBookMemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarView

class FaceBookBindsAdapter(context: Context): HeaderAdapter<FaceBookMemberJson>(context) {
    var selectMember: FaceBookMemberJson? = null
    /**
     * Invoked with true each time the selection changes to a different member; no call here passes
     * false.
     */
    var select: ((Boolean) -> Unit)? = null

    /**
     * Returns true only when the selected member has an id above 0 and that id equals mid. With no
     * selection, a null id or id 0, it returns false, so such entries never show as selected.
     */
    fun isSelect(mid: Long?): Boolean {
        return if ((selectMember?.member?.id ?: 0L) > 0) {
            selectMember?.member?.id == mid
        } else {
            false
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FaceBookMemberJson> {
        return Holder(parent, R.layout.item_facebook_binds)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FaceBookMemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(parent: ViewGroup?, @LayoutRes layoutId: Int) : BaseViewHolder<FaceBookMemberJson>(parent, layoutId) {
        private var mItem: FaceBookMemberJson? = null
        init {
            itemView.setOnClickListener {
                // Clicking the member already selected, compared by member id, does nothing, so
                // select fires only on a real change.
                if (FastClickUtils.isFastClick() && mItem != null && selectMember?.member?.id != mItem?.member?.id) {
                    selectMember = mItem
                    select?.invoke(true)
                    notifyDataSetChanged()
                }
            }
        }

        override fun bind(item: FaceBookMemberJson?, position: Int) {
            mItem = item
            itemView.apply {
                findViewById<AvatarView>(R.id.avatar_view).setAvatar(item?.member)
                findViewById<FakeBoldTextView>(R.id.tv_name).text = item?.member?.name ?: ""
                findViewById<FakeBoldTextView>(R.id.tv_id).text = "ID:${item?.member?.id}"

                if (isSelect(item?.member?.id)) {
                    findViewById<ImageView>(R.id.iv_facebook_binds_selected).setImageResource(R.drawable.ic_facebook_binds_selected)
                } else {
                    findViewById<ImageView>(R.id.iv_facebook_binds_selected).setImageResource(R.drawable.ic_facebook_binds_unselected)
                }
            }
        }
    }
}
