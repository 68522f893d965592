/*
 * Shows chosen impression tags as removable chips. Their colours are keyed to each item's own
 * index instead of its row, so a tag keeps its colour when others are removed. Taps on the delete
 * icon are forwarded to the optional onReomve callback with the item and the holder's current
 * position; removing the item is left to the caller.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.ImpressionJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.OpenPerfectUserUtils
import kotlinx.android.synthetic.main.item_user_add_tag_select.view.*

class UserAddTagSelectAdapter(context: Context, val onReomve: ((data: ImpressionJson?, Int) -> Unit)? = null)
    : HeaderAdapter<ImpressionJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ImpressionJson> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user_add_tag_select, parent, false)
        return Holder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<ImpressionJson?>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(itemView: View) : BaseViewHolder<ImpressionJson>(itemView) {
        /**
         * Holds the last bound item so the click listener, attached only once in init, reports the
         * item currently shown rather than the first one bound.
         */
        var mItem: ImpressionJson? = null
        override fun bind(bean: ImpressionJson?, position: Int) {
            mItem = bean
            bean?.let {
                itemView.apply {
                    fll_add_tag.filletViewModel.fillColor =
                        OpenPerfectUserUtils.tagTextBgColcor[(it.index
                            ?: 0) % OpenPerfectUserUtils.tagTextBgColcor.size]
                    tv_add_tag.setTextColor(OpenPerfectUserUtils.tagTextTColcor[(it.index
                        ?: 0) % OpenPerfectUserUtils.tagTextTColcor.size])
                    tv_add_tag.text = it.words ?: ""
                    // The delete icon gets the same tint as the text so the chip reads as one
                    // colour.
                    iv_tag_del.setColorFilter(OpenPerfectUserUtils.tagTextTColcor[(it.index
                        ?: 0) % OpenPerfectUserUtils.tagTextTColcor.size])
                }
            }
        }


        init {
            itemView?.iv_tag_del?.setOnClickListener {
                // The position is read when the click happens, not when the row was bound, so it
                // follows later moves in the list.
                onReomve?.invoke(mItem, adapterPosition)
            }
        }

    }
}
