/*
 * Lists quick chat messages as tappable text cells. All rows use a single view type and layout. A
 * tap hands the holder's currently bound QuickMsgJson to the optional onClick callback, so the
 * caller decides what sending it means.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.QuickMsgJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.fillet.FilletTextView

class QuickMessageAdapter(
    context: Context,
    val onClick: ((quickMessage: QuickMsgJson) -> Unit)? = null,
) : HeaderAdapter<QuickMsgJson>(context) {

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<QuickMsgJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<QuickMsgJson> {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_quick_message, parent, false))
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(itemView: View?) : BaseViewHolder<QuickMsgJson>(
        itemView) {

        var mItem: QuickMsgJson? = null

        init {
            // The listener reads mItem at click time, so it always reports the item last bound to
            // this holder; a null msg or a null onClick makes the tap do nothing.
            itemView?.findViewById<FilletTextView>(R.id.tv_message)?.setOnClickListener {
                if (mItem?.msg != null) {
                    onClick?.invoke(mItem!!)
                }
            }
        }

        override fun bind(item: QuickMsgJson?, position: Int) {
            mItem = item
            // A null item leaves the old text in place, but mItem is already null, so taps on that
            // row are ignored.
            if (item != null) {
                itemView.findViewById<FilletTextView>(R.id.tv_message).setText(item.msg ?: "")
            }
        }
    }
}
