/*
 * Builds a menu row from layout_menu_item and fills it from MenuItemView XML attributes during
 * construction: left label, status badge, description, right text, hint, images and colours. Every
 * setter looks up its child by id on each call, so the layout must be inflated before any of them
 * runs, and the init block does that first. The right text colour is kept in rightColorStateList,
 * which both setRightTextColor overloads overwrite, so the last call wins. Getters hand out child
 * views for callers to change directly.
 */
package com.global.live.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt

import com.global.base.R
import com.global.base.ext.isNNNEmpty
import com.global.base.utils.GlideLoader
import com.global.live.widget.fillet.FilletTextView

class MenuItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the colour list last applied to tv_right. The Int overload wraps its colour into a
     * single-colour list before storing it.
     */
    private var rightColorStateList: ColorStateList? = null
    init {
        val typedArray: TypedArray = getContext().obtainStyledAttributes(
            attrs, R.styleable.MenuItemView
        )
        // Inflating has to come first, because each setter below calls findViewById and would find
        // no child before this.
        inflateView(context, R.layout.layout_menu_item)
        setLeftText(typedArray.getString(R.styleable.MenuItemView_leftText))
        setLeftStatusText(typedArray.getString(R.styleable.MenuItemView_leftTextStatus))
        setLeftDescText(typedArray.getString(R.styleable.MenuItemView_leftTextDesc))
        setRightText(typedArray.getString(R.styleable.MenuItemView_rightText))
        setRightTextHint(typedArray.getString(R.styleable.MenuItemView_rightTextHint))
        // A missing attribute gives 1, so tv_left gets setFakeBoldText(1) unless the XML sets
        // another value.
        setLeftBoldType(typedArray.getInt(R.styleable.MenuItemView_leftTextFakeBoldText, 1))
        // -1 means no resource was given, so the left image and its container keep whatever the
        // layout declares.
        val leftImage = typedArray.getResourceId(R.styleable.MenuItemView_leftImage, -1)
        if (-1 != leftImage) {
            setLeftImage(leftImage)
        }
        val rightImage = typedArray.getResourceId(R.styleable.MenuItemView_rightImage, -1)
        if (-1 != rightImage) {
            setRightImage(rightImage)
        }
        // -1 marks an absent right colour here. The ColorStateList read below applies the same attribute
        // again and replaces this single colour.
        val leftTextColor = typedArray.getColor(R.styleable.MenuItemView_leftTextColor, -1)
        // hasValue lets any given colour through, including one whose int value is -1, which the
        // right colour check below would skip.
        if (typedArray.hasValue(R.styleable.MenuItemView_leftTextColor)) {
            setLeftTextColor(leftTextColor)
        }
        val rightTextColor = typedArray.getColor(R.styleable.MenuItemView_rightTextColor, -1)
        if (-1 != rightTextColor) {
            setRightTextColor(rightTextColor)
        }

        // 支持 textColor 状态 selector
        rightColorStateList =
            typedArray.getColorStateList(R.styleable.MenuItemView_rightTextColor)
        rightColorStateList?.let {
            setRightTextColor(it)
        }
        // Recycled only after the last attribute read; the TypedArray is not used after this.
        typedArray.recycle()
    }

    private fun inflateView(context: Context, resource: Int) {
        inflate(context, resource, this)
    }

    fun setLeftBoldType(type: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left).setFakeBoldText(type)
    }

    fun setLeftText(text: String?) {
        findViewById<FakeBoldTextView>(R.id.tv_left).text = text
    }

    fun setLeftText(res: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left).setText(res)
    }

    fun setLeftTextColor(color: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left).setTextColor(color)
    }

    fun setLeftStatusText(text: String?) {
        // A null or empty status hides the badge with GONE, so it takes no room in the row.
        if (text != null && text.isNotEmpty()) {
            findViewById<FilletTextView>(R.id.tv_left_status).visibility = View.VISIBLE
            findViewById<FilletTextView>(R.id.tv_left_status).text = text
        } else {
            findViewById<FilletTextView>(R.id.tv_left_status).visibility = View.GONE
        }
    }

    fun setLeftDescText(text: String?) {
        // The description is shown and set only when isNNNEmpty accepts the text. Otherwise its
        // visibility and text stay as they were.
        if (text.isNNNEmpty()) {
            findViewById<TextView>(R.id.tv_left_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_left_desc).text = text
        }
    }


    fun setLeftDescText(res: Int) {
        findViewById<TextView>(R.id.tv_left_desc).setText(res)
    }

    fun setRightText(text: String?) {
        // Null becomes an empty string, which lets the hint from setRightTextHint show instead.
        findViewById<TextView>(R.id.tv_right).text = text ?: ""
    }

    fun setRightTextHint(text: String?) {
        findViewById<TextView>(R.id.tv_right).hint = text
    }

    fun setRightTextColor(@ColorInt color: Int) {
        // Wrapping the colour with ColorStateList.valueOf keeps the field in step with what
        // tv_right shows, and it replaces any earlier selector.
        rightColorStateList = ColorStateList.valueOf(color)
        findViewById<TextView>(R.id.tv_right).setTextColor(this.rightColorStateList)
    }

    fun setRightTextColor(rightColorStateList: ColorStateList?) {
        this.rightColorStateList = rightColorStateList
        findViewById<TextView>(R.id.tv_right).setTextColor(this.rightColorStateList)
    }

    fun getRightImage(): ImageView {
        return findViewById(R.id.iv_right)
    }

    fun setRightImage(res: Int) {
        // The image is made visible before it is set, so one call both shows and fills it.
        findViewById<RtlImageView>(R.id.iv_right).visibility = VISIBLE
        findViewById<RtlImageView>(R.id.iv_right).apply {
            setImageResource(res)
        }
    }

    fun setLeftImage(res: Int) {
        // Shows the fl_left container, not only iv_left, before setting the image.
        findViewById<FrameLayout>(R.id.fl_left).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_left).apply {
            setImageResource(res)
        }
    }

    fun setLeftImage(url: String?) {
        findViewById<FrameLayout>(R.id.fl_left).visibility = VISIBLE
        GlideLoader.loadImg(findViewById<ImageView>(R.id.iv_left), url)
    }

    fun getIvLeft(): ImageView {
        return findViewById(R.id.iv_left)
    }

    /**
     * Hands out tv_red_left as a plain View. This class never sets it, so callers alone control
     * its content and visibility.
     */
    fun getRedLeft(): View {
        return findViewById<FilletTextView>(R.id.tv_red_left)
    }

    fun getWebImageView(): WebImageView {
        return findViewById(R.id.webImageView)
    }

    fun getIvRight2(): ImageView {
        return findViewById(R.id.iv_right2)
    }

    fun tvRightStatus(): View {
        return findViewById<FilletTextView>(R.id.tv_right_status)
    }
}
