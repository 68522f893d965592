/*
 * Concrete option sheet with an optional title, a cancel button and a scrolling list of rows built
 * from OptionItem. Each row gets the item's tag and extra and routes its click to the inherited
 * onClick, which reports the choice after the sheet slides away. Cancel dismisses directly and
 * tells the dismiss listener through cancel().
 */
package com.global.live.widget.bottomSheet.bottom

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.R
import com.global.base.utils.UIUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.maxHeight.MaxHeightScrollView

class SelectBottomSheet(activity: Activity, l: BaseSelectBottomSheet.OnSheetItemClickListener?) :
    BaseSelectBottomSheet(activity, l),
    View.OnClickListener {

    init {

        // Caps the list at two thirds of the screen minus 100dp; for example, on a 1920px screen
        // at density 3 the cap is 1280 - 300 = 980px.
        findViewById<MaxHeightScrollView>(R.id.max_height_scroll_view).setMaxHeight(
            (UIUtils.getScreenHeight() * 2 / 3f).toInt() - UIUtils.dpToPx(100f)
        )
        findViewById<FakeBoldTextView>(R.id.tv_cancel).setOnClickListener {
            // isAnimExit is read when cancel is clicked, so calling setAnimExit after construction
            // still takes effect.
            dismiss(isAnimExit, null)
            // cancel() is called right after the dismiss starts, not after its animation ends, and
            // no item click is reported.
            onSheetDismissListener?.cancel()
        }
    }

    /**
     * Returns this so calls can be chained, and it makes the title visible.
     */
    fun setText(resid: Int): SelectBottomSheet {
        findViewById<FakeBoldTextView>(R.id.tv_title).setText(resid)
        findViewById<FakeBoldTextView>(R.id.tv_title).visibility = View.VISIBLE
        return this
    }

    fun setText(text: String?): SelectBottomSheet {
        // A null or empty text leaves the title and its visibility unchanged.
        if (!TextUtils.isEmpty(text)) {
            findViewById<FakeBoldTextView>(R.id.tv_title).text = text
            findViewById<FakeBoldTextView>(R.id.tv_title).visibility = View.VISIBLE
        }
        return this
    }

    override fun getLayoutResId(): Int? {
        return R.layout.dialog_bottom_select
    }

    /**
     * Declared after the init block, but only read inside the cancel click lambda, so it is set by
     * the time it is used.
     */
    private var isAnimExit = true

    fun setAnimExit(animExit: Boolean) {
        isAnimExit = animExit
    }

    fun setCancelTextColor(color: Int) {
        // Takes a color resource id, unlike OptionItem.color, which is applied as a raw color
        // value.
        findViewById<FakeBoldTextView>(R.id.tv_cancel).setTextColor(resources.getColor(color))
    }

    fun addItems(options: MutableList<OptionItem>) {
        // Removes the old rows first, so each call replaces the list instead of adding to it.
        findViewById<LinearLayout>(R.id.option_container).removeAllViews()
        // Holds the last index, so an empty list gives the range 0..-1 and no rows are built.
        val optionSize = options.size - 1
        for (i in 0..optionSize) {
            val oItem: OptionItem = options[i]
            val linearLayout = LayoutInflater.from(mActivity)
                .inflate(R.layout.layout_option_view, null) as LinearLayout
            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val tvName = linearLayout.findViewById<TextView>(R.id.tvName)
            val viewLine = linearLayout.findViewById<View>(R.id.view_line)

            // A null or 0 color keeps the layout's own text color.
            if ((oItem.color ?: 0) != 0) tvName.setTextColor(oItem.color!!)
            // Hides the divider under the last row; INVISIBLE keeps its space, so every row has
            // the same height.
            if (i == options.size - 1) viewLine.visibility = View.INVISIBLE
            tvName.text = oItem.itemTxt
            // These tags are what BaseSelectBottomSheet.onClick reads back, and a null tag is
            // reported as 0.
            linearLayout.tag = oItem.tag
            linearLayout.setTag(R.id.sheet_extra, oItem.extra)
            linearLayout.setOnClickListener(this@SelectBottomSheet)
            findViewById<LinearLayout>(R.id.option_container).addView(linearLayout, layoutParams)
        }
    }
}
