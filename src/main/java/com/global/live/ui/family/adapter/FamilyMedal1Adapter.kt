/*
 * Shows medal icons for at most four family home items in equal-width cells. getItemCount caps the
 * count, so only the first four items are ever bound. The cell width is computed once, lazily, and
 * applied in each holder's init before any bind.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.family.FamilHomeItemJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.WebImageView

class FamilyMedal1Adapter(context: Context) : HeaderAdapter<FamilHomeItemJson>(context) {
    companion object {
        /**
         * Used both to cap the item count and to divide the available width into cells.
         */
        const val MAX_COUNT = 4
    }

    override fun getItemCount(): Int {
        // For example, six items give a count of 4, and three items give a count of 3.
        return if (data.size <= MAX_COUNT) {
            data.size
        } else MAX_COUNT
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FamilHomeItemJson>?, position: Int) {
        holder?.bind(mDataList!![position], position)
    }

    /**
     * Screen width minus 61dp, divided by four. For example, a 1080px screen at a density of 3
     * gives (1080 - 183) / 4 = 224.25, and the holder then truncates this to 224px.
     */
    val width by lazy {
        (UIUtils.getScreenWidth() - UIUtils.dpToPxF(61f)) / MAX_COUNT
    }


    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FamilHomeItemJson> {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_family_medal1, parent, false)
        return Holder(view)
    }

    inner class Holder(val view: View) : BaseViewHolder<FamilHomeItemJson>(view) {
        var mItem: FamilHomeItemJson? = null

        init {
            itemView.layoutParams.width = this@FamilyMedal1Adapter.width.toInt()  // 4等分
        }

        override fun bind(item: FamilHomeItemJson?, position: Int) {
            this.mItem = item
            // The view is looked up again on every bind instead of being stored in a field.
            val iv_medal_icon = itemView.findViewById<WebImageView>(R.id.iv_medal_icon)
            iv_medal_icon.setImageURI(item?.medal?.icon)
        }
    }
}
