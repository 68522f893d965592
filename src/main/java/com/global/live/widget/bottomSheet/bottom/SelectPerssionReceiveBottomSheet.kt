/*
 * Shows a bottom sheet of selectable options, where each row has a name, a description taken from
 * its extra data, a selection marker and a divider. The init block caps the height of the scroll
 * area. addItems rebuilds the rows and routes each row's click back to the sheet, with the
 * option's tag and extra stored on the row view.
 */
package com.global.live.widget.bottomSheet.bottom

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.maxHeight.MaxHeightScrollView

class SelectPerssionReceiveBottomSheet(activity: Activity, l: OnSheetItemClickListener?) : BaseSelectBottomSheet(activity, l) {
    override fun getLayoutResId(): Int? = R.layout.dialog_perssion_receive_bottom_select

    fun addItems(options: List<OptionItem>) {
        // Clearing the container first makes each call replace the rows rather than add to them.
        findViewById<LinearLayout>(R.id.option_container).removeAllViews()
        for (i in options.indices) {
            val optionItem = options[i]
            val optionView = LayoutInflater.from(mActivity).inflate(R.layout.layout_perssion_receive_option_view, null) as LinearLayout
            // The row is inflated without a parent, so its layout params are supplied here: width
            // match_parent (-1) and height wrap_content (-2).
            val lp = LinearLayout.LayoutParams(-1, -2)
            val tvName = optionView.findViewById<TextView>(R.id.tvName)
            val tvText = optionView.findViewById<TextView>(R.id.tv_desc)
            val viewLine = optionView.findViewById<View>(R.id.view_line)
            val iv_select_bottom_switch = optionView.findViewById<View>(R.id.iv_select_bottom_switch)
            // The elvis binds before the comparison, so a null or zero color keeps the layout's
            // own text color.
            if (optionItem.color ?: 0 != 0) {
                tvName.setTextColor(optionItem.color!!)
            }
            // Only the last row hides its divider, so with three options only index 2 loses its
            // line; INVISIBLE still keeps the line's space.
            if (i == options.size - 1) {
                viewLine.visibility = View.INVISIBLE
            }
            if (optionItem.isSeletch == true) {
                iv_select_bottom_switch.visibility = View.VISIBLE
            } else {
                iv_select_bottom_switch.visibility = View.GONE
            }
            // A null extra gives an empty description.
            val text = optionItem.extra?.optString("desc") ?: ""
            tvText.text = text
            tvName.text = optionItem.itemTxt
            optionView.tag = optionItem.tag
            optionView.setTag(R.id.sheet_extra, optionItem.extra)
            optionView.setOnClickListener(this)

            findViewById<LinearLayout>(R.id.option_container).addView(optionView, lp)
        }
    }

    init {
        val maxHeightScrollView = findViewById<MaxHeightScrollView>(R.id.max_height_scroll_view)
        // Limit the list to two thirds of the screen minus 100dp
        val i = (UIUtils.getScreenHeight() * 2 / 3f).toInt() - UIUtils.dpToPx(100f)
        // For example, a 1920px screen gives 1280, and at 3 pixels per dp the 300 subtracted
        // leaves a 980px cap.
        maxHeightScrollView.setMaxHeight(i)
    }
}
