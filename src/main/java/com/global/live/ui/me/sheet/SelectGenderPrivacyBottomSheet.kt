/*
 * Builds a bottom selection sheet whose option rows are inflated from a list of OptionItem. Each
 * row shows the item text, an optional custom colour and a tick when the item is selected. The row
 * also carries the item's tag and extra for the click listener, which is this sheet. The init
 * block caps the scroll area so the list stays within two thirds of the screen.
 */
package com.global.live.ui.me.sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.maxHeight.MaxHeightScrollView

class SelectGenderPrivacyBottomSheet(
        activity: Activity,

        mListener: BaseSelectBottomSheet.OnSheetItemClickListener?
    ) : BaseSelectBottomSheet(activity, mListener), View.OnClickListener {

    override fun getLayoutResId(): Int? {
        return R.layout.dialog_gender_privacy_bottom_select
    }

    init {
        val max_scroll = findViewById<MaxHeightScrollView>(R.id.max_height_scroll_view)
        // The cap is two thirds of the screen height minus 100dp. For example, a 2400px screen at
        // 3x density gives 1600 - 300 = 1300px.
        val maxHeight: Int = (UIUtils.getScreenHeight() * 2 / 3.0f).toInt()
        val avatarHeight = UIUtils.dpToPx(100f)
        max_scroll.setMaxHeight(maxHeight - avatarHeight)
    }

    /**
     * Clears the container before inflating, so each call replaces the rows rather than appending
     * to them. An empty list just leaves the container empty.
     */
    fun addItems(items: List<OptionItem>) {
        findViewById<LinearLayout>(R.id.option_container).removeAllViews()
        var index = 0
        for (optionItem in items) {
            val v = LayoutInflater.from(mActivity).inflate(
                    R.layout.layout_tick_option_view, null) as LinearLayout

            val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

            val tvName = v.findViewById<TextView>(R.id.tvName)
            val view_line = v.findViewById<View>(R.id.view_line)
            val iv_select_bottom_switch =v.findViewById<View>(R.id.iv_select_bottom_switch)
            // The elvis binds tighter than !=, so a null colour and a colour of 0 both keep the
            // layout's default text colour.
            if (optionItem.color ?: 0 != 0) {
                tvName.setTextColor(optionItem.color!!)
            }
            // Hides the divider under the last row while keeping its space. With a single item,
            // index 0 is also the last one.
            if (index == items.size - 1) {
                view_line.visibility = View.INVISIBLE
            }
            // Only an explicit true shows the tick; false and null both remove it from the layout.
            if (optionItem.isSeletch == true) {
                iv_select_bottom_switch.visibility = View.VISIBLE
            } else {
                iv_select_bottom_switch.visibility = View.GONE
            }
            tvName.text = optionItem.itemTxt
            // The tag and the sheet_extra tag are what a click handler can read back from the row
            // to tell which option was chosen.
            v.tag = optionItem.tag
            v.setTag(R.id.sheet_extra, optionItem.extra)
            v.setOnClickListener(this)
            findViewById<LinearLayout>(R.id.option_container).addView(v, lp)
            index++
        }
    }
}
