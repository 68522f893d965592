/*
 * Shows a bottom sheet with an optional title and a list of tickable options. The init block looks
 * up the title, the scroll view and the row container once, then caps the scroll view's height.
 * The setText overloads reveal the title and return the sheet so calls can be chained. addItems
 * rebuilds the rows, and each row clicks back into the sheet with the option's tag and extra
 * stored on its view.
 */
package com.global.live.widget.bottomSheet.bottom

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.maxHeight.MaxHeightScrollView

class SelectTickBottomSheet(activity: Activity, l: BaseSelectBottomSheet.OnSheetItemClickListener?) : BaseSelectBottomSheet(activity, l) {
    /**
     * Assigned in the init block below; the title stays as the layout defines it until a setText
     * call makes it visible.
     */
    val tv_title: TextView
    val max_height_scroll_view: MaxHeightScrollView
    val option_container: LinearLayout
    override fun getLayoutResId(): Int? = R.layout.dialog_tick_bottom_select

    /**
     * Shows the title whatever text the resource holds.
     */
    fun setText(resid: Int): SelectTickBottomSheet {
        tv_title.setText(resid)
        tv_title.visibility = View.VISIBLE
        return this
    }

    /**
     * A null or empty text leaves the title's text and visibility unchanged.
     */
    fun setText(text: String?): SelectTickBottomSheet {
        if (!TextUtils.isEmpty(text)) {
            tv_title.text = text
            tv_title.visibility = View.VISIBLE
        }
        return this
    }


    fun addItems(options: List<BaseSelectBottomSheet.OptionItem>) {
        // Clearing the container first makes repeated calls replace the rows instead of adding to
        // them.
        option_container.removeAllViews()
        for (i in options.indices) {
            val optionItem = options[i]
            val optionView = LayoutInflater.from(mActivity).inflate(R.layout.layout_tick_option_view, null) as LinearLayout
            // The row was inflated without a parent, so it gets full width (-1) and wrap-content
            // height (-2) here.
            val lp = LinearLayout.LayoutParams(-1, -2)
            val tvName = optionView.findViewById<TextView>(R.id.tvName)
            val viewLine = optionView.findViewById<View>(R.id.view_line)
            val iv_select_bottom_switch = optionView.findViewById<View>(R.id.iv_select_bottom_switch)
            // A null or zero color keeps the layout's text color, because the elvis is applied
            // before the comparison.
            if (optionItem.color ?: 0 != 0) {
                tvName.setTextColor(optionItem.color!!)
            }
            // With three options only index 2 hides its divider, and INVISIBLE keeps the line's
            // space so every row keeps the same height.
            if (i == options.size - 1) {
                viewLine.visibility = View.INVISIBLE
            }
            if (optionItem.isSeletch == true) {
                iv_select_bottom_switch.visibility = View.VISIBLE
            } else {
                iv_select_bottom_switch.visibility = View.GONE
            }
            tvName.text = optionItem.itemTxt
            optionView.tag = optionItem.tag
            // The extra is stored under its own key, next to the plain tag, for whatever handles
            // the row's click.
            optionView.setTag(R.id.sheet_extra, optionItem.extra)
            optionView.setOnClickListener(this)
            option_container.addView(optionView, lp)
        }
    }

    init {
        tv_title = findViewById(R.id.tv_title)
        max_height_scroll_view = findViewById(R.id.max_height_scroll_view)
        option_container = findViewById(R.id.option_container)
        // Limit the list to two thirds of the screen minus 100dp
        val i = (UIUtils.getScreenHeight() * 2 / 3f).toInt() - UIUtils.dpToPx(100f)
        // For example, a 1920px screen gives 1280, and at 3 pixels per dp subtracting 300 caps the
        // list at 980px.
        max_height_scroll_view.setMaxHeight(i)
    }
}
