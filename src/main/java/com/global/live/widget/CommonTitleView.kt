/*
 * Builds a title bar from one inflated layout holding a left image and text, a title, a right
 * image and text, and a divider line. Each constructor inflates that layout. When XML attributes
 * are given, it then applies colours, title, images, texts and visibilities before wiring the four
 * side views to this class's onClick. Taps on either left view go to the left listener, or to the
 * host Activity's back press when none is set. Taps on either right view go to the right listener.
 * Setters look child views up by id on each call, and the side setters return this so they can be
 * chained.
 */
package com.global.live.widget

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.R
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util

class CommonTitleView : FrameLayout, View.OnClickListener {
    private var leftClickListener: OnClickListener? = null
    private var rightClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs)
    }

    /**
     * Inflation has to come first, because every later findViewById call here relies on the
     * children this layout adds to the view.
     */
    private fun initView(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_common_title, this)
        if (attrs != null) {
            val attribute = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView)
            // getColorStateList returns null when the attribute is absent, so the layout's own
            // text colour stays unless XML sets one.
            attribute.getColorStateList(R.styleable.CommonTitleView_toolbarTitleColor)?.let {
                findViewById<FakeBoldTextView>(R.id.tv_title).setTextColor(it)
            }
            attribute.getColorStateList(R.styleable.CommonTitleView_toolbarRightColor)?.let {
                findViewById<FakeBoldTextView>(R.id.tv_right).setTextColor(it)
            }
            // The image and text helpers only show a side view when their attribute holds a
            // drawable or non-empty text. The setTitle helper always writes the title, so a
            // missing toolbarTitleText clears it to null.
            setTitle(attribute)
            setLeftImg(attribute)
            setRightImg(attribute)
            setLeftText(attribute)
            setRightText(attribute)
            // getInt yields a View visibility constant (VISIBLE 0, INVISIBLE 4, GONE 8). The
            // divider is hidden unless XML asks for it.
            findViewById<View>(R.id.view_line).visibility =
                attribute.getInt(R.styleable.CommonTitleView_lineVisibility, GONE)
            // This runs after setLeftImg, so an XML toolbarLeftImgVisibility of GONE wins even
            // when toolbarLeftImg made the image visible.
            findViewById<ImageView>(R.id.iv_left).visibility =
                attribute.getInt(R.styleable.CommonTitleView_toolbarLeftImgVisibility, VISIBLE)
            attribute.recycle()
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_right).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_right).setOnClickListener(this)
        // Mirrors the left image horizontally so that a back arrow points the other way in
        // right-to-left languages.
        if(Language2Util.isRtl()){
            findViewById<ImageView>(R.id.iv_left).rotationY = 180f
        }
    }

    /**
     * Clicks are acted on only when FastClickUtils.isFastClick() returns true. With no left
     * listener set, the view's context must be an Activity, or the cast throws.
     */
    override fun onClick(v: View) {
        if(FastClickUtils.isFastClick()) {
            if (v == findViewById<ImageView>(R.id.iv_left) || v == findViewById<FakeBoldTextView>(R.id.tv_left)) {
                if (leftClickListener != null) {
                    leftClickListener!!.onClick(v)
                } else {
                    ((context) as Activity).onBackPressed()
                }
            } else if (v == findViewById<ImageView>(R.id.iv_right) || v == findViewById<FakeBoldTextView>(
                    R.id.tv_right
                )
            ) {
                if (rightClickListener != null) {
                    rightClickListener!!.onClick(v)
                }
            }
        }
    }

    private fun setTitle(attribute: TypedArray) {
        setTitleMsg(
            attribute.getString(R.styleable.CommonTitleView_toolbarTitleText)
        )
    }

    fun setTitleMsg(msg: String?) {
        findViewById<FakeBoldTextView>(R.id.tv_title).text =
            msg
    }

    fun setTitleMsg(msg: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_title).setText(msg)
    }

    /**
     * Hands the mode straight to FakeBoldTextView.setFakeBoldText on the title.
     */
    fun setTitleMode(mode: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_title).setFakeBoldText(
            mode
        )
    }

    fun setLeftImg(attribute: TypedArray) {
        val drawable = attribute.getDrawable(R.styleable.CommonTitleView_toolbarLeftImg)
        if (drawable != null) {
            setLeftImg(drawable)
        }
    }

    /**
     * Forces the image visible even when the drawable is null, so a null call leaves an empty but
     * clickable view in place.
     */
    fun setLeftImg(drawable: Drawable?): CommonTitleView {
        findViewById<ImageView>(R.id.iv_left).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageDrawable(drawable)
        return this
    }

    fun setLeftImg(res: Int): CommonTitleView {
        findViewById<ImageView>(R.id.iv_left).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageResource(res)
        return this
    }

    /**
     * Null or empty text leaves tv_left as the layout defines it. A later setLeftText(String) call
     * with null would still make it visible.
     */
    fun setLeftText(attribute: TypedArray) {
        val leftTitle = attribute.getString(R.styleable.CommonTitleView_toolbarLeftText)
        if (!TextUtils.isEmpty(leftTitle)) {
            setLeftText(leftTitle)
        }
    }
    /**
     * INVISIBLE rather than GONE keeps the image's space, so the title does not shift.
     */
    fun hideLeftImg(){
        findViewById<ImageView>(R.id.iv_left).visibility = INVISIBLE
    }
    fun setLeftText(leftText: String?): CommonTitleView {
        findViewById<FakeBoldTextView>(R.id.tv_left).visibility = VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_left).text = leftText
        return this
    }

    fun setLeftText(res: Int): CommonTitleView {
        findViewById<FakeBoldTextView>(R.id.tv_left).visibility = VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_left).setText(res)
        return this
    }

    fun setRightImg(attribute: TypedArray) {
        val drawable = attribute.getDrawable(R.styleable.CommonTitleView_toolbarRightImg)
        if (drawable != null) {
            setRightImg(drawable)
        }
    }

    fun setRightImg(drawable: Drawable?): CommonTitleView {
        findViewById<ImageView>(R.id.iv_right).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_right).setImageDrawable(drawable)
        return this
    }

    fun setRightImg(res: Int): CommonTitleView {
        findViewById<ImageView>(R.id.iv_right).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_right).setImageResource(res)
        return this
    }
    fun setRightText(attribute: TypedArray) {
        val rightText = attribute.getString(R.styleable.CommonTitleView_toolbarRightText)
        if (!TextUtils.isEmpty(rightText)) {
            setRightText(rightText)
        }
    }

    fun setRightText(rightText: String?): CommonTitleView {
        findViewById<FakeBoldTextView>(R.id.tv_right).visibility = VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_right).text =
            rightText
        return this
    }
/**
 * Expects a View visibility constant and affects only the right text, not the right image.
 */
fun setRightVisible(visible:Int){
    findViewById<FakeBoldTextView>(R.id.tv_right).visibility = visible
}

    fun setRightTextColor(color:Int){
        findViewById<FakeBoldTextView>(R.id.tv_right).setTextColor(color)
    }

    fun setRightText(res: Int): CommonTitleView {
        findViewById<FakeBoldTextView>(R.id.tv_right).visibility = VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_right).setText(res)
        return this
    }

    /**
     * Looked up again on each read, not cached.
     */
    val tvRight: FakeBoldTextView
        get() = findViewById(R.id.tv_right)

    /**
     * Passing null restores the default back-press behaviour for both left views.
     */
    fun setLeftClickListener(listener: OnClickListener?): CommonTitleView {
        leftClickListener = listener
        return this
    }

    /**
     * Passing null makes right-side taps do nothing.
     */
    fun setRightClickListener(listener: OnClickListener?): CommonTitleView {
        rightClickListener = listener
        return this
    }

}
