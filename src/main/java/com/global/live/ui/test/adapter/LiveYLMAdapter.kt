/*
 * Shows each YlmJson entry as one text row and turns a row tap into a ClickUserEvent on the
 * default EventBus. The HeaderAdapter base passes each position's mDataList item to Holder.bind,
 * which caches it in mItem. The click listener is set once when the holder is created, so it
 * reports whatever item was bound last.
 */
package com.global.live.ui.test.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.utils.FastClickUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.base.json.YlmJson
import com.global.live.ui.live.event.ClickUserEvent
import org.greenrobot.eventbus.EventBus

class LiveYLMAdapter(context: Context,val type:Int = 1) : HeaderAdapter<YlmJson>(context) {
    /**
     * Every row uses view type 0, so one layout and one holder class serve the whole list.
     */
    override fun getViewType(position: Int) = 0
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<YlmJson> {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_ynm, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<YlmJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }


    inner class Holder(itemView: View) : BaseViewHolder<YlmJson>(itemView) {
        var mItem : YlmJson? = null

        init {
            itemView.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    // The event carries mid, or 0 before any non-null item has been bound, tagged
                    // "ylm", and is posted only when FastClickUtils.isFastClick() returns true.
                    EventBus.getDefault()
                        .post(ClickUserEvent(mItem?.mid ?: 0,"ylm"))
                }
            }
        }

        override fun bind(item: YlmJson?, position: Int) {
            // A null item leaves both the row text and mItem as they were from the previous
            // binding.
            item?.let {
                mItem = it
                // Appends "mic" when isMic is true, so text "abc" with isMic true shows "abcmic";
                // a null isMic counts as false.
                itemView.findViewById<TextView>(R.id.tv_text).text = "${it.text}${if (it.isMic == true) "mic" else ""}"

            }
        }
    }
}
