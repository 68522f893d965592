/*
 * Turns a list of MeTabToolJson entries into tool tiles. The adapter inflates item_me_tab_tool for
 * each row and passes the item at that position to MeTabToolHolder. The holder shows the icon, the
 * name and a red dot, and on tap opens the entry's url through SchemeUtils.
 */
package com.global.live.ui.me.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.glideLoad
import com.global.base.json.account.MeTabToolJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.webview.SchemeUtils
import kotlinx.android.synthetic.main.item_me_tab_tool.view.*

class MeTabToolAdapter(context: Context) : HeaderAdapter<MeTabToolJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MeTabToolJson?>? {
        return MeTabToolHolder(parent, R.layout.item_me_tab_tool)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MeTabToolJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)

    }

    inner class MeTabToolHolder : BaseViewHolder<MeTabToolJson?> {
        /**
         * Holds the last bound item so the click listener, attached once in the constructor, opens
         * the url of whatever item the recycled view shows now.
         */
        private var meTabToolJson: MeTabToolJson? = null

        constructor(parent: ViewGroup?, layoutId: Int) : super(parent, layoutId) {
            itemView.setOnClickListener {
                SchemeUtils.openActivityByUrl(mContext, meTabToolJson?.url)
                // Opening the tool clears its red dot
                it.ftv_red_point.visibility = View.INVISIBLE
            }
        }

        override fun bind(item: MeTabToolJson?, position: Int) {
            meTabToolJson = item
            itemView.iv_tool_icon.glideLoad(meTabToolJson?.icon)
            itemView.tv_tool_name.text = meTabToolJson?.text
            // Only the exact badge "active" shows the dot, so a tapped tile gets its dot back on
            // its next bind while the badge stays active. The else branch is needed because a
            // recycled view may still carry a dot from an earlier row.
            if (meTabToolJson?.badge == "active") {
                itemView.ftv_red_point.visibility = View.VISIBLE
            } else {
                itemView.ftv_red_point.visibility = View.INVISIBLE
            }
        }

    }

}
