/*
 * Shows a list of strings, one per item_live_long_link row, without any click handling.
 */
package com.global.live.ui.test.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R

class LiveLongLinkAdapter  constructor(context: Context, val type:Int =1) :
    HeaderAdapter<String>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_long_link, parent, false)
        return Holder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<String>, position: Int) {
         holder.bind(mDataList[position],position)
    }

    /**
     * Every row uses view type 0.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(itemView: View) : BaseViewHolder<String>(itemView) {

        var mItem: String? = null

        override fun bind(item: String?, position: Int) {
            // A null item returns early, so the row keeps whatever text it showed before.
            item ?: return
            mItem = item
            itemView.findViewById<TextView>(R.id.tv_tag).text = item

        }

    }
}
