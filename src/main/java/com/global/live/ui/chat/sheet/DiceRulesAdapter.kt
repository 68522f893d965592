/*
 * Shows dice rule entries, one text view per entry. Each entry's rule text and game text are
 * joined into one string. Highlight phrases that appear in the rule text are drawn bold, in a set
 * color, at 16sp, with a chosen typeface. Holder builds the styled string, and ColorSpan supplies
 * the drawing style.
 */
package com.global.live.ui.chat.sheet

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.global.base.json.live.RulesJson
import com.global.base.utils.TypeFaceInstances
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView

/**
 * 筛子规则
 */
class DiceRulesAdapter(context: Context?) : HeaderAdapter<RulesJson?>(context) {

    /**
     * Every row inflates the same dice rule item layout.
     */
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RulesJson?> {
        return Holder(parent, R.layout.item_dice_rules)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RulesJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * All rows share one view type, so views of any row can be reused for any other.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(parent: ViewGroup, layoutId: Int) :  BaseViewHolder<RulesJson?>(parent, layoutId) {
        var mItem: RulesJson? = null

        override fun bind(item: RulesJson?, position: Int) {
            mItem = item

            // A missing part is treated as empty text; for example "A" and "B" give "A
            // , B".
            val ruleDesc = (item?.rule_desc ?: "").plus(" , ").plus(item?.game_desc ?: "")

            val string = SpannableString(ruleDesc)

            // Phrases are searched only in rule_desc. Because rule_desc begins the joined string,
            // its indexes match there. For example, rule_desc "Roll 6 wins" with highlight "6"
            // gives i = 5 and a span over 5..6. Only the first match is styled; a missing phrase
            // or a null rule_desc gives -1 and is skipped.
            item?.rule_desc_highlight?.forEach {
                val i = item.rule_desc?.indexOf(it) ?: -1
                if (i >= 0) {
                    string.setSpan(
                        ColorSpan(ContextCompat.getColor(mContext, R.color.CM)),
                        i,
                        i + it.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }

            itemView.findViewById<FakeBoldTextView>(R.id.tv_game_desc).text = string
        }
    }

    /**
     * Extends ClickableSpan only for its draw-state hook; onClick is empty, so a tap does nothing.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = false
            paint.color = color
            paint.isFakeBoldText = true
            // Overrides the text view's own size, but only within the highlighted range.
            paint.textSize = UIUtils.spToPx(16f)
            paint.typeface = TypeFaceInstances.getInstances().getTypeface(3)
        }

        override fun onClick(widget: View) {}
    }
}
