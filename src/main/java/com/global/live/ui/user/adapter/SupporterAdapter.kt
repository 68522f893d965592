/*
 * Shows gift senders as fixed-width cells, each with an avatar and a formatted gift total, and
 * forwards taps to an optional callback. There is one view type. The Holder sets its width once in
 * init, stores the entry in bind, and reads that stored entry in onClick.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.SendGiftUserInfoJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarExtView

class SupporterAdapter(context: Context, val onItemClick: ((view: View, data: SendGiftUserInfoJson) -> Unit)? = null) :
    HeaderAdapter<SendGiftUserInfoJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SendGiftUserInfoJson> = Holder(LayoutInflater.from(parent.context).inflate(
        R.layout.item_user_supporter, parent, false))

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SendGiftUserInfoJson>, position: Int) = holder.bind(mDataList[position], position)

    override fun getViewType(position: Int) = 0

    inner class Holder(itemView: View) : BaseViewHolder<SendGiftUserInfoJson>(itemView), View.OnClickListener {
        var mItem: SendGiftUserInfoJson? = null

        init {
            itemView.setOnClickListener(this)
            // Five cells share the screen width minus 34dp. For example, at 1080px and density 3
            // this is (1080 - 102) / 5 = 195 after integer division.
            itemView.layoutParams.width = (UIUtils.getScreenWidth() - UIUtils.dpToPx(34f))/5
        }

        override fun bind(item: SendGiftUserInfoJson?, position: Int) {
            // A null entry is skipped, so both mItem and the views are left as they were.
            item ?: return
            mItem = item
            itemView.apply {
                findViewById<AvatarExtView>(R.id.avatarExtView).setAvatar(item.member)
                // A null cost is formatted as 0.
                findViewById<FakeBoldTextView>(R.id.tv_user_supporter_price).text = NumberUtils.getStepStr(item.gift_sum_cost?:0L)
            }
        }


        override fun onClick(v: View) {
            // Fires only when isFastClick() returns true and a non-null entry has been bound.
            if (FastClickUtils.isFastClick()) {
                mItem?.let {
                    onItemClick?.invoke(v,it)
                }
            }
        }
    }
}
