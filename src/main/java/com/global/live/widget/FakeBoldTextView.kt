/*
 * TextView that fixes its text direction from Language2Util.isRtl() at construction. It offers
 * three bold modes, chosen through the fakeBoldText XML attribute or setFakeBoldText.
 */
package com.global.live.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.global.base.R
import com.global.base.utils.Language2Util

open class FakeBoldTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * -1 matches no mode, so the first setFakeBoldText call always applies, even with 0.
     */
    private var fakeBoldText = -1

    init {
        // Set once at construction, so a later language change does not affect existing views.
        textDirection = if (Language2Util.isRtl()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        // Views created without attrs never call setFakeBoldText here, so they keep the default
        // typeface and paint flags.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.FakeBoldTextView)
            // A missing attribute reads as 0, which gives normal weight.
            setFakeBoldText(typedArray.getInteger(R.styleable.FakeBoldTextView_fakeBoldText, 0))
            typedArray.recycle()
        }
    }

    // 0: normal, 1: paint fake bold, 2: bold typeface
    fun setFakeBoldText(fakeBoldText: Int) {
        // Repeating the current mode is skipped. A value outside 0 to 2 matches no branch but is
        // still stored, so repeating it is skipped as well.
        if (this.fakeBoldText != fakeBoldText) {
            when (fakeBoldText) {
                // Through paintFlags, so a change of fake bold lays the text out again and redraws it.
                0 -> {
                    typeface = Typeface.DEFAULT
                    paintFlags = paintFlags and Paint.FAKE_BOLD_TEXT_FLAG.inv()
                }
                1 -> {
                    typeface = Typeface.DEFAULT
                    paintFlags = paintFlags or Paint.FAKE_BOLD_TEXT_FLAG
                }
                2 -> {
                    // The flag is cleared so that paint fake bold does not stack on the bold
                    // typeface.
                    paintFlags = paintFlags and Paint.FAKE_BOLD_TEXT_FLAG.inv()
                    typeface = Typeface.DEFAULT_BOLD
                }
            }
            this.fakeBoldText = fakeBoldText
        }
    }

}
