/*
 * Lists member accounts followed by footer rows. getViewType sends members with a positive id to
 * Holder and every other entry to FootHolder. A Holder click passes its member to login, and the
 * footer's feedback text calls toFeedback.
 */
package com.global.live.ui.auth.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarView

class QuickLoginAdapter(context: Context) : HeaderAdapter<MemberJson>(context) {
    var login: ((MemberJson) -> Unit)? = null
    var toFeedback: (() -> Unit)? = null

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return if (viewType == 1) {
            FootHolder(parent, R.layout.item_quick_login_foot)
        } else {
            Holder(parent, R.layout.item_quick_login)
        }
    }

    // Entries without a valid id are shown as the feedback footer
    override fun getViewType(position: Int): Int {
        // A null entry or id counts as 0, so an entry with id null or 0 gets type 1 and renders as
        // the footer.
        return if ((data[position]?.id?:0) > 0) {
            0
        } else {
            1
        }
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(parent: ViewGroup?, @LayoutRes layoutId: Int): BaseViewHolder<MemberJson>(parent, layoutId) {
        private var mItem: MemberJson? = null
        init {
            itemView.setOnClickListener {
                if (FastClickUtils.isFastClick() && mItem != null) {
                    // The null check just above keeps this non-null assertion from throwing; the
                    // bound member is passed on unchanged.
                    login?.invoke(mItem!!)
                }
            }
        }

        override fun bind(item: MemberJson?, position: Int) {
            mItem = item
            itemView.apply {
                findViewById<AvatarView>(R.id.avatar_view).setAvatar(item)
                findViewById<FakeBoldTextView>(R.id.tv_name).text = item?.name ?: ""
                // Shows zyid when present and falls back to id, so a member with zyid null and id
                // 42 shows "ID:42".
                findViewById<FakeBoldTextView>(R.id.tv_id).text = "ID:${item?.zyid?:item?.id}"
            }
        }
    }

    inner class FootHolder(parent: ViewGroup?, @LayoutRes layoutId: Int): BaseViewHolder<MemberJson>(parent, layoutId) {
        private var mItem: MemberJson? = null
        init {
            itemView.findViewById<FakeBoldTextView>(R.id.tv_to_Feedback).setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    toFeedback?.invoke()
                }
            }
        }

        /**
         * The footer shows no item data; only the item reference is stored.
         */
        override fun bind(item: MemberJson?, position: Int) {
            mItem = item
        }
    }
}
