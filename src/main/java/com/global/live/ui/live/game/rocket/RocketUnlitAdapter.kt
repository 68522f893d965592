/*
 * Turns a list of RocketJson items into pages and picks one of two layouts for each item from its
 * status field. An item with status 1 gets the rank layout, which holds a RocketResultView. Any
 * other status, or a null item or status, gets the unlit layout, which holds a RocketUnlitView.
 * The adapter's disClick is copied into each unlit view when that view is bound, so it must be set
 * before the pages bind.
 */
package com.global.live.ui.live.game.rocket

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.RocketJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R

class RocketUnlitAdapter(context: Context) : HeaderAdapter<RocketJson>(context) {

    var mViewHolder: BaseViewHolder<RocketJson?>? = null

    fun getViewHolder(): BaseViewHolder<RocketJson?>? = mViewHolder

    var disClick: (() -> Unit)? = null

    /**
     * The view type is the item's status, or 0 when the item or its status is null, so every value
     * except 1 falls to the unlit layout.
     */
    override fun getViewType(position: Int): Int {
        val item = data[position]
        return item?.status ?: 0
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RocketJson?> {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rocket_rank, parent, false)
                RankHolder(view) as BaseViewHolder<RocketJson?>
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rocket_unlit, parent, false)
                Holder(view) as BaseViewHolder<RocketJson?>
            }
        }
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RocketJson?>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class Holder(itemView: View) : BaseViewHolder<RocketJson>(itemView) {

        var mItem: RocketJson? = null
        override fun bind(item: RocketJson?, position: Int) {
            // A null item returns before anything is written, so a reused holder keeps showing its
            // previous item.
            item ?: return
            this.mItem = item
            itemView.findViewById<RocketUnlitView>(R.id.rocketUnlitView).setData(item)
            itemView.findViewById<RocketUnlitView>(R.id.rocketUnlitView).disClick = this@RocketUnlitAdapter.disClick
        }
    }

    inner class RankHolder(itemView: View) : BaseViewHolder<RocketJson>(itemView) {

        var mItem: RocketJson? = null
        override fun bind(item: RocketJson?, position: Int) {
            item ?: return
            this.mItem = item
            itemView.findViewById<RocketResultView>(R.id.rocketResultView).setData(item)
        }
    }
}
