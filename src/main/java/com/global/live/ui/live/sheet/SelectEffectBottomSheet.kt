/*
 * Builds a bottom selection sheet with an optional title and a scrollable list of option rows
 * inflated from OptionItem data. Both setText overloads return this, so they can be chained.
 * addItems rebuilds the whole list. Each row registers this sheet as its click listener and
 * carries the item's tag and extra as view tags, so the click handler can tell which item was
 * picked.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import kotlinx.android.synthetic.main.dialog_tick_bottom_select.*

/**
 * 拨动滴答对话框
 */
class SelectEffectBottomSheet(activity: Activity, listener: OnSheetItemClickListener?) :
    BaseSelectBottomSheet(activity, listener), View.OnClickListener {
    init {
        // Caps the list at two thirds of the screen height minus 100dp. For example, with a 1920px
        // screen where 100dp is 300px: 1280 − 300 = 980px.
        max_height_scroll_view.maxHeight = (UIUtils.getScreenHeight() * 2 / 3f).toInt() - UIUtils.dpToPx(100f)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.dialog_tick_bottom_select
    }

    fun setText(resid: Int): SelectEffectBottomSheet {
        tv_title.setText(resid)
        tv_title.visibility = View.VISIBLE
        return this
    }

    // Unlike the resource overload, null or empty text leaves the title's text and visibility
    // unchanged.
    fun setText(text: String?): SelectEffectBottomSheet {
        if (!TextUtils.isEmpty(text)) {
            tv_title.text = text
            tv_title.visibility = View.VISIBLE
        }
        return this
    }

    fun addItems(options: List<OptionItem>) {
        // Clearing first makes each call replace the rows rather than append to them, so an empty
        // list leaves the container empty.
        option_container.removeAllViews()
        val size: Int = options.size
        for (i in 0 until size) {
            val item: OptionItem = options[i]
            val optionView =
                LayoutInflater.from(mActivity).inflate(R.layout.layout_effect_option_view, null) as LinearLayout
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            var tvName = optionView.findViewById<TextView>(R.id.tvName)
            var tv_tip = optionView.findViewById<TextView>(R.id.tv_tip)
            var view_line = optionView.findViewById<View>(R.id.view_line)
            var iv_select_bottom_switch = optionView.findViewById<View>(R.id.iv_select_bottom_switch)

            // A null or 0 color keeps the layout's default text color, so 0 cannot be used to ask
            // for a transparent color.
            if ((item.color ?: 0) != 0){
                tvName.setTextColor(item.color!!)
            }
            // The last row hides its divider with INVISIBLE, so the divider's space is kept.
            if (i == options.size - 1) {
                view_line.visibility = View.INVISIBLE
            }

            // isSeletch is nullable. Only true shows the selection mark; null and false both hide
            // it.
            if (item.isSeletch == true){
                iv_select_bottom_switch.visibility = View.VISIBLE
            }else{
                iv_select_bottom_switch.visibility = View.GONE
            }

            if (!item.tipText.isNullOrEmpty()) {
                tv_tip.visibility = View.VISIBLE
                tv_tip.text = item.tipText;
            } else {
                tv_tip.visibility = View.GONE
            }

            tvName.text = item.itemTxt
            // The tag and the extra stored under R.id.sheet_extra are what a click handler reads
            // back to identify the chosen item.
            optionView.tag = item.tag
            optionView.setTag(R.id.sheet_extra, item.extra)
            optionView.setOnClickListener(this)
            option_container.addView(optionView, params)
        }
    }
}
