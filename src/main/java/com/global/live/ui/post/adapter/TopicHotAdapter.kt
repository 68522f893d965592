/*
 * Shows topics as hot-topic rows with an image, a name and a formatted view count followed by a
 * localized join label, and opens the topic details screen when a row is tapped. The header
 * adapter inflates each row in onCreateAdapterViewHolder and passes the item at that position to
 * Holder.bind from onBindAdapterViewHolder. bind stores the item and position on the holder, so
 * the click listener set once in init reads whatever was bound last.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.post.SimpleTopicJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.post.TopicDetailsActivity
import com.global.live.utils.NumberUtils
import com.global.live.widget.WebImageView
import java.util.HashMap

class TopicHotAdapter(context: Context) : HeaderAdapter<SimpleTopicJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SimpleTopicJson> {
        return Holder(LayoutInflater.from(mContext).inflate(R.layout.item_topic_hot, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SimpleTopicJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(val view: View) : BaseViewHolder<SimpleTopicJson>(view) {
        var mItem: SimpleTopicJson? = null
        var mPosition = -1
        override fun bind(item: SimpleTopicJson?, position: Int) {
            mItem = item
            mPosition = position
            // Uses the first URL of the image's aspect_low list, and a null anywhere along that
            // chain gives a null URI.
            itemView.findViewById<WebImageView>(R.id.wiv_topic_pic).setImageURI(mItem?.img?.aspect_low?.urls?.get(0))
            itemView.findViewById<TextView>(R.id.tv_topic).text = mItem?.name
            // A null view_cnt is formatted as 0.
            itemView.findViewById<TextView>(R.id.tv_hot).text = NumberUtils.getStepStr(mItem?.view_cnt?:0) + " " + mContext.resources.getString(R.string.Join)
        }

        init {
            // Registered once per holder, so the listener reads mItem and mPosition from the
            // latest bind rather than capturing an item.
            itemView.setOnClickListener {
                // Opening the screen and logging the "click"/"hot_topic_item" event only happen
                // when FastClickUtils.isFastClick() returns true.
                if (FastClickUtils.isFastClick()) {
                    TopicDetailsActivity.open(mContext, mItem?.id, "hot_topic_discover_feed")
                    val map = HashMap<String, Any?>()
                    map["topic_id"] = mItem?.id
                    // Is still -1 if the row is clicked before any bind.
                    map["position"] = mPosition
                    mContext.liveEvent("click", "hot_topic_item", map)
                }
            }
        }
    }
}
