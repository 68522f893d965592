/*
 * Shows a list of country entries, each with an image and a name, where one row can be selected.
 * The choice is kept in selectFlag and selectPosition. setDefaultSelect seeds the choice from an
 * index. A row click moves the choice and refreshes only the old and new rows. bind highlights the
 * row whose position equals selectPosition, and onSelect lets the owner react once the choice has
 * changed.
 */
package com.global.live.ui.auth.adapter

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView

class CountryAdapter(context: Context) : HeaderAdapter<FlagJson>(context) {
    /**
     * Called with no arguments after a row is picked; the owner reads selectFlag or selectPosition
     * to learn which one.
     */
    var onSelect: (() -> Unit)? = null
    var selectFlag: FlagJson? = null
    var selectPosition: Int? = null

    /**
     * Indexes outside 0 to data.size - 1 are ignored, so -1 or 5 on a five-item list leaves the
     * current choice as it was. No refresh is requested, so rows already bound keep their colour
     * until they are bound again.
     */
    fun setDefaultSelect(cur: Int) {
        if (cur < 0) {
            return
        }

        if (cur >= data.size) {
            return
        }

        selectPosition = cur
        selectFlag = data[cur]
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FlagJson> {
        return Holder(parent, R.layout.item_select_country)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FlagJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(parent: ViewGroup?, @LayoutRes layoutId: Int) : BaseViewHolder<FlagJson>(parent, layoutId) {
        private var mItem: FlagJson? = null
        /**
         * Set in bind so the click handler knows which position becomes selected.
         */
        private var mPosition: Int? = null
        init {
            itemView.setOnClickListener {
                if (FastClickUtils.isFastClick() && mItem != null) {
                    selectFlag = mItem
                    // Refresh the previously selected row, then the newly selected one
                    selectPosition?.let { notifyItemChanged(it) }
                    selectPosition = mPosition
                    notifyItemChanged(mPosition ?:0)
                    // onSelect runs after selectFlag and selectPosition are set, so the callback
                    // reads the new choice.
                    onSelect?.invoke()
                }
            }
        }

        override fun bind(item: FlagJson?, position: Int) {
            mItem = item
            mPosition = position
            itemView.apply {
                setBackgroundColor(if (position == selectPosition) resources.getColor(R.color.CL_3) else Color.TRANSPARENT)
                findViewById<WebImageView>(R.id.iv_country).setImageURI(mItem?.url)
                findViewById<FakeBoldTextView>(R.id.tv_name).text = mItem?.country
            }
        }
    }
}
