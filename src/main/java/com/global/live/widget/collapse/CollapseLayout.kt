/*
 * Wraps a CollapsedTextView (tv_desc) with two toggles, tv_open and tv_down, inflated from
 * layout_collapsed. The text view reports through OnShowDownListener whether its text was
 * truncated. That result is stored in isShow and decides which toggle is visible. A click on
 * either toggle flips tv_desc's isCollapsed, but only while isShow is true. setText with a String
 * goes through truncation, while the spannable overloads set text directly.
 */
package com.global.live.widget.collapse

import android.content.Context
import android.content.res.TypedArray
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.global.live.app.R

class CollapseLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle), View.OnClickListener {
    /**
     * Holds the last value reported by showDown; when false, the text fits and toggle clicks are
     * ignored.
     */
    private var isShow = false

    fun setText(text: String?) {
        findViewById<CollapsedTextView>(R.id.tv_desc).setShowText(text)
    }


    /**
     * Assigns text straight to the view, so no truncation runs and showDown is not called.
     */
    fun setText(spannableString: SpannableString) {
        findViewById<CollapsedTextView>(R.id.tv_desc).text = spannableString
    }

    fun setText(spannableString: SpannableStringBuilder) {
        findViewById<CollapsedTextView>(R.id.tv_desc).text = spannableString
    }

    fun setTextClick(click: (() -> Unit)) {
        // A tap on a ClickableSpan goes to that span, any other tap to click
        findViewById<CollapsedTextView>(R.id.tv_desc).setOnTouchListener(OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) findViewById<CollapsedTextView>(R.id.tv_desc).performClick()
            val action = event.action
            val tv: TextView = v as TextView
            val spannable = SpannableString(tv.text)
            if (action == MotionEvent.ACTION_UP) {
                var x = event.x
                var y = event.y
                // Turns the touch point into text-layout coordinates by removing total padding and
                // adding scroll; e.g. x=120 with 16 left padding and scrollX 0 gives 104.
                x -= tv.totalPaddingLeft
                y -= tv.totalPaddingTop
                x += tv.scrollX
                y += tv.scrollY
                val layout = tv.layout
                val line = layout.getLineForVertical(y.toInt())
                val off = layout.getOffsetForHorizontal(line, x)
                // With start equal to end, getSpans returns the spans covering that character
                // offset, and only the first match is clicked.
                val link = spannable.getSpans(off, off, ClickableSpan::class.java)
                if (link.isNotEmpty()) {
                    link[0].onClick(tv)
                } else {
                    click()
                }
            }
            // Returning true consumes every touch event, which is why the ACTION_UP branch calls
            // performClick itself.
            true
        })


    }

    fun setTextColor(@ColorInt color: Int) {
        findViewById<CollapsedTextView>(R.id.tv_desc).setTextColor(color)
    }

    fun setTextSize(textSize: Float) {
        findViewById<CollapsedTextView>(R.id.tv_desc).textSize = textSize
        findViewById<AppCompatTextView>(R.id.tv_open).textSize = textSize
        findViewById<AppCompatTextView>(R.id.tv_down).textSize = textSize

    }

    /**
     * Sets the state without checking isShow and only updates tv_open; tv_down keeps whatever
     * visibility it had.
     */
    fun setOpen(isOpen: Boolean) {
        findViewById<CollapsedTextView>(R.id.tv_desc).isCollapsed = !isOpen
        if (findViewById<CollapsedTextView>(R.id.tv_desc).isCollapsed) {
            findViewById<AppCompatTextView>(R.id.tv_open).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_open).visibility = View.GONE
        }
    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_collapsed, this)
        findViewById<CollapsedTextView>(R.id.tv_desc).setOnShowDownListener(object :
                CollapsedTextView.OnShowDownListener {
            override fun showDown(isShow: Boolean) {
                this@CollapseLayout.isShow = isShow
                if (isShow) {
                    // In the collapsed case only tv_open is touched, so tv_down keeps its previous
                    // visibility here.
                    if (findViewById<CollapsedTextView>(R.id.tv_desc).isCollapsed) {
                        findViewById<AppCompatTextView>(R.id.tv_open).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_open).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_down).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_open).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_down).visibility = View.GONE
                }
            }
        })

        if (null != attrs) {
            val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CollapseLayout)
            // trimLines defaults to 0, and a maxLine of 0 makes setShowText skip truncation;
            // without attrs the view's own default of 3 stays.
            findViewById<CollapsedTextView>(R.id.tv_desc).maxLine = ta.getInt(R.styleable.CollapseLayout_trimLines, 0)
            ta.recycle()
        }

        findViewById<AppCompatTextView>(R.id.tv_open).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_down).setOnClickListener(this)


    }


    /**
     * Both toggles share this handler, so either one flips the state; e.g. collapsed becomes
     * expanded, with tv_open hidden and tv_down shown.
     */
    override fun onClick(view: View) {
        if (isShow) {
            findViewById<CollapsedTextView>(R.id.tv_desc).isCollapsed = !findViewById<CollapsedTextView>(R.id.tv_desc).isCollapsed
            if (findViewById<CollapsedTextView>(R.id.tv_desc).isCollapsed) {
                findViewById<AppCompatTextView>(R.id.tv_open).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_down).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.tv_open).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_down).visibility = View.VISIBLE
            }
        }
    }
}
