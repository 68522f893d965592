/*
 * Binds the gift cells of the first-charge success view: a cover image from icon and a tag title
 * that is shown only when tag_text is non-null and non-empty. The title otherwise becomes
 * INVISIBLE, so the cell keeps its size. All rows share one view type.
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
import com.global.live.widget.WebImageView

class FirstChargeSuccessAdapter(context: Context) : HeaderAdapter<FirstChargeGiftJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FirstChargeGiftJson> {
        return Holder(parent, R.layout.item_first_charge_success)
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
                // When tag_text is null or empty, the title is hidden but its text is left as it
                // was from the previous bind.
                if (item?.tag_text != null && item.tag_text!!.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title).text = item.tag_text
                } else {
                    findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
                }

            }
        }


    }

}
