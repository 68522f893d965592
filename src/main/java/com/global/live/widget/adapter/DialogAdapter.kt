/*
 * Shows a list of DialogItemJson rows with single selection keyed by item type, not by position: a
 * click stores the row's type in selectItem and redraws every row, and bind marks the row whose
 * type equals selectItem.
 */
package com.global.live.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.global.base.R
import com.global.base.json.DialogItemJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter

class DialogAdapter(context: Context) : HeaderAdapter<DialogItemJson>(context) {
    /**
     * Holds a type value, not an index; because it starts at 0, any item whose type is 0 shows as
     * selected before any click.
     */
    var selectItem: Int = 0
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<DialogItemJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<DialogItemJson> {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_dialog, parent, false)
        return DialogHolder(view)
    }

    inner class DialogHolder(itemView: View) : BaseViewHolder<DialogItemJson>(itemView) {
        val iv_select = itemView.findViewById<ImageView>(R.id.iv_select)
        val tv_mes = itemView.findViewById<TextView>(R.id.tv_mes)
        var mData: DialogItemJson? = null

        init {
            itemView.setOnClickListener {
                // A click on a row whose item is still null sets the selection back to type 0.
                selectItem = mData?.type ?: 0
                // A full refresh is needed so the previously selected row also rebinds and clears
                // its mark.
                notifyDataSetChanged()
            }
        }

        override fun bind(item: DialogItemJson?, position: Int) {
            mData = item
            // A null item gives false here, so its icon is never selected.
            iv_select.isSelected = item.let {
                it != null && selectItem == it.type
            }
            tv_mes.text = item?.content
        }
    }
}
