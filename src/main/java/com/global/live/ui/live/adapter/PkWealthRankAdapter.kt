/*
 * Shows one row per Int in mDataList, passing the value on as PkWealthRankView.type. Only the row
 * whose value is 0 shows the reward entry. Tapping that entry opens cross_room_pk_url from
 * LiveConfig, if it is set, and logs a "click" / "pk_reward_page" event through liveEvent.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.view.PkWealthRankView
import com.global.live.utils.LiveConfig

class PkWealthRankAdapter(context: Context) : HeaderAdapter<Int>(context) {

    var mViewHolder: BaseViewHolder<Int>? = null

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<Int>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Int> {
        // The row is inflated against the parent without attaching, so it gets the parent's layout
        // params and RecyclerView adds it itself.
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_wealth_rank, parent, false))
    }

    inner class Holder(itemView: View) : BaseViewHolder<Int>(itemView) {
        var mItem: Int? = null

        init {
            // The listener is set once per holder, and the URL is read from LiveConfig at click
            // time, so later config changes are picked up; a null web_url_config passes null on.
            itemView.findViewById<LinearLayout>(R.id.ll_pk_reward).setOnClickListener {
                HiyaBase.openActivityByUrl(mContext, LiveConfig.getLiveConfig().web_url_config?.cross_room_pk_url)
                liveEvent(mContext, "click", "pk_reward_page")
            }
        }

        override fun bind(item: Int?, position: Int) {
            // A null item returns before any view is touched, so a recycled row keeps its previous
            // type and reward visibility.
            val i = item ?: return
            mItem = i
            itemView.findViewById<PkWealthRankView>(R.id.pkWealthRankView).type = i
            // For example, item 0 sets type 0 and shows the reward entry, while item 1 sets type 1
            // and hides it.
            if (i == 0) {
                itemView.findViewById<LinearLayout>(R.id.ll_pk_reward).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_pk_reward).visibility = View.GONE
            }
        }
    }

    fun getViewHolder(): BaseViewHolder<Int>? {
        return mViewHolder
    }
}
