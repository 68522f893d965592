/*
 * List adapter for the more-games screen. Each HomePagerJson row is drawn by a QuickMatchItemView
 * inflated from item_more_games. The adapter's onClick callback is handed to every item view when
 * its row is bound.
 */
package com.global.base.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.R
import com.global.base.json.live.HomePagerJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter

class MoreGameAdapter(context: Context) : HeaderAdapter<HomePagerJson>(context) {

    /**
     * Each item view copies this value when its row binds, so changing it later only reaches rows
     * bound after the change.
     */
    var onClick: () -> Unit = {}
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<HomePagerJson>?, position: Int) {
        // Indexes mDataList directly with the position given by the base adapter.
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<HomePagerJson> {
        return HomeGameItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_games, parent, false))
    }

    inner class HomeGameItemHolder(view: View) : BaseViewHolder<HomePagerJson>(view) {
        var mItem: HomePagerJson? = null
        val game_item_view: QuickMatchItemView = view.findViewById(R.id.game_item_view)

        override fun bind(item: HomePagerJson?, position: Int) {
            mItem = item
            // A null item leaves the view as it was for the previous row; only mItem is cleared.
            item?.let {
                game_item_view.apply {
                    onClick = this@MoreGameAdapter.onClick
                    setData(item)
                }
            }
        }

    }

}
