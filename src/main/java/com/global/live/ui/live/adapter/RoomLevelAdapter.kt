/*
 * Lists room levels, one row per LevelJson, each showing the level icon and its description. There
 * is a single row layout for every view type, and bind reads the item fresh each time, so a reused
 * row shows only its current item's values.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.live.LevelJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R

class RoomLevelAdapter(context: Context?) :
    HeaderAdapter<LevelJson>(context) {
    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<LevelJson> {
        // Every view type gets the same level row.
        return Holder(parent, R.layout.item_live_room_level)
    }

   override fun onBindAdapterViewHolder(holder: BaseViewHolder<LevelJson>?, position: Int) {
        holder?.bind(mDataList[position],position)
    }

    inner class Holder(parent: ViewGroup?, layoutId: Int) :
        BaseViewHolder<LevelJson>(parent, layoutId), View.OnClickListener {
        override fun onClick(v: View?) {

        }

        var mItem: LevelJson? = null

        override fun bind(item: LevelJson?, position: Int) {
            mItem = item
            itemView.apply {
                // The icon is loaded with glideLoad from the item's icon field.
                itemView.findViewById<ImageView>(R.id.iv_level_icon).glideLoad(mItem?.icon)
                // The description goes into the name field; a null item or description leaves the
                // TextView empty.
                itemView.findViewById<TextView>(R.id.tv_level_name).text = mItem?.description
            }
        }
    }

}
