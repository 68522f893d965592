/*
 * Lists rule strings, each shown with a 1-based sequence number beside its text.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView

class EquityRuleAdapter(context: Context) : HeaderAdapter<String>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        return Holder(parent, R.layout.item_live_equity_rule)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<String>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<String>(parent, layoutId), View.OnClickListener {
        var mItem: String? = null
        override fun bind(item: String?, position: Int) {
            mItem = item
            itemView.apply {
                // The number comes from the adapter position, not the data, so the first row shows
                // "1" and the numbers stay in list order.
                findViewById<FakeBoldTextView>(R.id.tv_count).text = (position + 1).toString()
                findViewById<FakeBoldTextView>(R.id.tv_content).text = mItem
            }

        }

        override fun onClick(v: View) {

        }

    }

}
