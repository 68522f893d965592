/*
 * Renders profile tags as rounded text chips and colors each one by its position in a repeating
 * cycle of five colors. The adapter has one view type, and all work happens in the Holder's bind.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.global.base.json.account.TagStJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.fillet.FilletTextView

class TagAdapter(context: Context) : HeaderAdapter<TagStJson>(context) {

    /**
     * Five fill colors are resolved from resources against mContext the first time a tag is bound.
     */
    private val tagTextBgColcor by lazy {
        arrayOf(ContextCompat.getColor(mContext, R.color.USER_TAG_B_1), ContextCompat.getColor(mContext, R.color.USER_TAG_B_2),
            ContextCompat.getColor(mContext, R.color.USER_TAG_B_3),ContextCompat.getColor(mContext, R.color.USER_TAG_B_4), ContextCompat.getColor(mContext, R.color.USER_TAG_B_5))
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TagStJson> = Holder(LayoutInflater.from(parent.context).inflate(
        R.layout.item_user_profile_tag, parent, false))

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<TagStJson>, position: Int) = holder.bind(mDataList[position], position)

    override fun getViewType(position: Int) = 0

    inner class Holder(itemView: View) : BaseViewHolder<TagStJson>(itemView) {

        override fun bind(item: TagStJson?, position: Int) {
            item?.let {
                // The position cycles through the colors: position 7 gives 7 % 5 = 2, which is
                // USER_TAG_B_3. A null item leaves the chip untouched.
                itemView.findViewById<FilletTextView>(R.id.tv_profile_tag).filletViewModel.setFillColor(tagTextBgColcor[position%tagTextBgColcor.size])
                // A null name shows as an empty chip label.
                itemView.findViewById<FilletTextView>(R.id.tv_profile_tag).text = it.name ?: ""
            }


        }
    }
}
