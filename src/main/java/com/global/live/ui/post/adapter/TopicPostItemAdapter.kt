/*
 * Shows topics in post item rows, and each row displays either a feeling layout or a topic label
 * made from the name. Taps are passed to a callback set by the owner. The header adapter inflates
 * each row in onCreateAdapterViewHolder, and onBindAdapterViewHolder sends the item at that
 * position to Holder.bind. bind switches which of the two views is visible and fills that view.
 * The click listener is set once in init and passes the item from the last bind to toClick.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.post.SimpleTopicJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.view.FeelingLayout
import com.global.live.widget.fillet.FilletLabelTextView

class TopicPostItemAdapter(context: Context) : HeaderAdapter<SimpleTopicJson>(context) {
    /**
     * Set by the owner to handle a tapped row, and it receives the bound item, which may be null.
     * While it is unset, a tap does nothing.
     */
    var toClick: ((SimpleTopicJson?) -> Unit)? = null
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SimpleTopicJson> {
        return Holder(LayoutInflater.from(mContext).inflate(R.layout.item_post_item_topic, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SimpleTopicJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(val view: View) : BaseViewHolder<SimpleTopicJson>(view) {
        var mItem: SimpleTopicJson? = null
        override fun bind(item: SimpleTopicJson?, position: Int) {
            mItem = item
            // Both views get an explicit visibility on every bind because a recycled holder keeps
            // the visibility left by its previous item.
            if (mItem?.feeling!=null){
                itemView.findViewById<FeelingLayout>(R.id.itemFeelingLayout).visibility = View.VISIBLE
                itemView.findViewById<FilletLabelTextView>(R.id.tv_post_topic).visibility = View.GONE
                itemView.findViewById<FeelingLayout>(R.id.itemFeelingLayout).setData(mItem?.feeling)
            }else {
                itemView.findViewById<FeelingLayout>(R.id.itemFeelingLayout).visibility = View.GONE
                itemView.findViewById<FilletLabelTextView>(R.id.tv_post_topic).visibility = View.VISIBLE
                // The label is the topic name with a leading '#'.
                itemView.findViewById<FilletLabelTextView>(R.id.tv_post_topic).text = "#${mItem?.name}"
            }
        }

        init {
            // The callback runs only when FastClickUtils.isFastClick() returns true, and it gets
            // the item from the most recent bind.
            itemView.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    toClick?.invoke(mItem)
                }
            }
        }

    }
}
