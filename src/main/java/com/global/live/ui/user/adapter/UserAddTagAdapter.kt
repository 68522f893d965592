/*
 * Binds tag items into a single-view-type list, one text view per row. Each tag's background and
 * text colours come from two palettes in OpenPerfectUserUtils, picked by the row's position.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.TagStJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.OpenPerfectUserUtils
import kotlinx.android.synthetic.main.item_user_add_tag.view.*

class UserAddTagAdapter(context: Context) : HeaderAdapter<TagStJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TagStJson> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_add_tag, parent, false)
        return Holder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<TagStJson?>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    // Every row uses the same layout, so the view type is fixed at 0.
    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(itemView: View) : BaseViewHolder<TagStJson>(itemView) {
        override fun bind(bean: TagStJson?, position: Int) {
            // A null bean leaves the recycled view showing whatever it displayed before.
            bean?.let {
                itemView.apply {
                    // Colours cycle by position modulo each palette's own size. With five colours,
                    // position 7 picks index 2.
                    tv_add_tag.filletViewModel.fillColor =
                        OpenPerfectUserUtils.tagTextBgColcor[position % OpenPerfectUserUtils.tagTextBgColcor.size]
                    tv_add_tag.setTextColor(OpenPerfectUserUtils.tagTextTColcor[position % OpenPerfectUserUtils.tagTextTColcor.size])
                    // A null name shows as empty text.
                    tv_add_tag.text = it.name ?: ""
                }
            }
        }

    }
}
