/*
 * Builds a list of identity badges, each row showing a description, an icon and a label background
 * painted with two colors. HeaderAdapter supplies mDataList and calls the create and bind hooks,
 * and every row uses the same layout and holder.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.LiveSpecialIdentityListJson
import com.global.base.utils.ColorUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import kotlinx.android.synthetic.main.item_identify.view.*

class IdentifyAdapter(context: Context) : HeaderAdapter<LiveSpecialIdentityListJson>(context) {

    companion object {
        private const val stable = 0
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<LiveSpecialIdentityListJson> {
        return IdentifyHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_identify,
                parent,
                false
            )
        )
    }

    // Every position returns the same constant, so all rows share one holder type and any row's
    // view can be recycled for any other.
    override fun getViewType(position: Int): Int {
        return stable
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<LiveSpecialIdentityListJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class IdentifyHolder(itemView: View) : BaseViewHolder<LiveSpecialIdentityListJson>(itemView) {

        override fun bind(item: LiveSpecialIdentityListJson?, position: Int) {
            itemView.run {
                tv_name.text = item?.desc
                iv_icon.glideLoad(item?.icon)
                // The second color is end_color only when isNNNEmpty reports true for it;
                // otherwise color fills both entries, giving a flat single-color label. A null
                // item passes null to every setter and parser here.
                fl_label.filletViewModel.setColors(
                    intArrayOf(
                        ColorUtils.parseColor(item?.color),
                        ColorUtils.parseColor(if (item?.end_color.isNNNEmpty()) item?.end_color else item?.color),
                    )
                )
            }
        }
    }
}
