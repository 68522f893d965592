/*
 * Binds first-charge gift cells: a cover image from icon, an optional tag title and an optional
 * price. The title and the price are each hidden with INVISIBLE when null or empty, so the cell
 * keeps the same size and layout. All rows share one view type.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.live.FirstChargeGiftJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView

class FirstChargeAdapter(context: Context) : HeaderAdapter<FirstChargeGiftJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FirstChargeGiftJson> {
        return Holder(parent, R.layout.item_first_charge)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FirstChargeGiftJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<FirstChargeGiftJson>(parent, layoutId) {
        var mItem: FirstChargeGiftJson? = null
        override fun bind(item: FirstChargeGiftJson?, position: Int) {
            mItem = item
            itemView.apply {
                findViewById<WebImageView>(R.id.wiv_cover).setImageURI(item?.icon)
                // The title shows only for a non-null, non-empty tag_text; an empty string is
                // treated like null.
                if (item?.tag_text != null && item.tag_text!!.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title).text = item.tag_text
                } else {
                    findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
                }
                // The text is set again after the branch, so a recycled cell whose new item has no
                // tag_text ends up with an empty title instead of the previous item's text.
                findViewById<TextView>(R.id.tv_title).text = item?.tag_text ?: ""

                // The price follows the same non-null, non-empty rule; when hidden, its text is
                // not changed.
                if (item?.price != null && item.price!!.isNotEmpty()) {
                    findViewById<FakeBoldTextView>(R.id.tv_first_price).visibility = View.VISIBLE
                    findViewById<FakeBoldTextView>(R.id.tv_first_price).text = item.price
                } else {
                    findViewById<FakeBoldTextView>(R.id.tv_first_price).visibility = View.INVISIBLE
                }

            }
        }


    }

}
