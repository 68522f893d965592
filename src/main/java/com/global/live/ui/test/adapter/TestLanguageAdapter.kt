/*
 * Lists TestLanguageJson entries as rows that show the index and key plus the en, zh, ta and te
 * strings, each with a delete button. The owner sets the delete callback, and the button passes it
 * the row's last bound item. Removing that item from the list and refreshing the view is left to
 * the callback.
 */
package com.global.live.ui.test.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.test.TestLanguageJson
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletTextView

class TestLanguageAdapter(context: Context) : HeaderAdapter<TestLanguageJson>(context) {
    /**
     * While this is null, delete taps do nothing.
     */
    var delete : ((TestLanguageJson) -> Unit)? = null
    override fun getViewType(position: Int) = 0
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TestLanguageJson> {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_language, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<TestLanguageJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class  Holder(itemView: View) : BaseViewHolder<TestLanguageJson>(itemView) {
        var mItem: TestLanguageJson? = null

        init {
            // mItem is read at tap time, so the row must have been bound with a non-null item
            // before its delete button is tapped.
            itemView.findViewById<FilletTextView>(R.id.tv_delete).setOnClickListener { delete?.invoke(mItem!!) }
        }

        override fun bind(item: TestLanguageJson?, position: Int) {
            // A null item keeps the previously cached mItem, while the texts below are still
            // rewritten.
            if (item!= null) {
                mItem = item
            }
            // Index and key are joined by two spaces; with a null item both print as "null".
            itemView.findViewById<FakeBoldTextView>(R.id.tv_key).text = "${item?.index}  ${item?.key}"
            // A missing translation shows as empty text rather than "null".
            itemView.findViewById<FakeBoldTextView>(R.id.tv_en).text = item?.en ?: ""
            itemView.findViewById<FakeBoldTextView>(R.id.tv_zh).text = item?.zh ?: ""
            itemView.findViewById<FakeBoldTextView>(R.id.tv_ta).text = item?.ta ?: ""
            itemView.findViewById<FakeBoldTextView>(R.id.tv_te).text = item?.te ?: ""
        }
    }
}
