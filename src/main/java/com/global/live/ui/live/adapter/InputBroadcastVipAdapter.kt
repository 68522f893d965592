/*
 * Lists VIP levels for the broadcast input, one row per entry in the adapter's data list, each
 * showing that level's icon and description.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.global.base.ext.glideLoad
import com.global.base.json.live.FlyVipLevelJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R

class InputBroadcastVipAdapter(context: Context) : HeaderAdapter<FlyVipLevelJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FlyVipLevelJson> {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_input_broadcast_vip, parent, false)
        return ApplyHolder(v)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FlyVipLevelJson>?, position: Int) {
        // The holder comes from onCreateAdapterViewHolder and a null holder skips binding; the
        // item is read from mDataList at the same position.
        holder?.bind(mDataList[position], position)
    }

    inner class ApplyHolder(val view: View) : BaseViewHolder<FlyVipLevelJson>(view) {
        private var mItem: FlyVipLevelJson? = null
        override fun bind(item: FlyVipLevelJson?, position: Int) {
            mItem = item
            // The views are looked up again on every bind, and a null item passes null to both the
            // image load and the text.
            itemView.findViewById<ImageView>(R.id.iv_level).glideLoad(mItem?.img)
            itemView.findViewById<TextView>(R.id.tv_content).text = mItem?.desc
        }

    }
}
