/*
 * Shows medals as a single-view-type list and loads each medal's icon into an image view with
 * glideLoad.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.ext.glideLoad
import com.global.base.json.account.MedalJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter

class MedalWearAdapter(context: Context) : HeaderAdapter<MedalJson>(context) {
    override fun getViewType(position: Int): Int {
        // Every row uses the same view type and layout.
        return 0
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<MedalJson> {
        return Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_wear_medal, parent, false)
        )
    }

    /**
     * The holder parameter is non-nullable here, so it is bound without a null check.
     */
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MedalJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class Holder(itemView: View) : BaseViewHolder<MedalJson>(itemView) {
        var mItem: MedalJson? = null

        override fun bind(item: MedalJson?, position: Int) {
            mItem = item
            // A null item skips the load, so a recycled holder keeps the icon of the medal it
            // showed before.
            mItem?.let {
                itemView.findViewById<ImageView>(R.id.iv_wear_medal).glideLoad(mItem?.icon)
            }
        }
    }
}
