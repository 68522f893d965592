/*
 * Lists strings in item_live_tag rows and, on a tap, opens a details screen for the tapped string,
 * with the screen chosen by the adapter's type.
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
import com.global.live.ui.test.ChatLogDetailsActivity
import com.global.live.ui.test.GroupLogDetailsActivity
import com.global.live.ui.test.LiveLogDetailsActivity

/**
 * type is read at each tap and defaults to 1, which opens the live log screen.
 */
class LiveLogAdapter constructor(context: Context, val type:Int =1) :
    HeaderAdapter<String>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_tag, parent, false)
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

        /**
         * Holds the string last bound, so the click listener, set once in init, opens the current
         * item of a recycled row.
         */
        var mItem: String? = null

        init {
            itemView.setOnClickListener {
                // A tap before any non-null bind does nothing because mItem is still null.
                mItem?.let {
                    // 1: live log, 3: group log, anything else: chat log
                    when (type) {
                        1 -> {
                            LiveLogDetailsActivity.open(mContext,it)
                        }
                        3 -> {
                            GroupLogDetailsActivity.open(mContext,it)
                        }
                        else -> {
                            ChatLogDetailsActivity.open(mContext,it)
                        }
                    }
                }
            }
        }


        override fun bind(item: String?, position: Int) {
            // A null item returns before anything changes, so the row keeps its previous text and
            // mItem.
            item ?: return
            mItem = item
            itemView.findViewById<TextView>(R.id.tv_tag).text = item

        }

    }
}
