/*
 * A settings-style row that inflates a fixed layout into itself and drives its child views through
 * setters that look each child up by id on every call. The constructor reads the MenuItemView
 * styled attributes, applies texts, images, bold levels and colors through those same setters,
 * then recycles the attribute array. The status and description setters hide their view on null or
 * empty text, and the right text color is kept in a field that both color setters update. A switch
 * can take the right image's place, and a public flag can force the row to take touches from its
 * children.
 */
package com.global.live.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView

import com.global.base.R
import com.global.live.widget.fillet.FilletTextView

class MenuItemView3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds whatever color list was last applied to the right text; every right-color setter and
     * the constructor write it.
     */
    private var rightColorStateList: ColorStateList? = null
    /**
     * When true, onInterceptTouchEvent returns true, so touches go to this row's own handlers
     * rather than its children.
     */
    var interceptTouch = false

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView)
        // Inflation must come before every setter below, because each setter finds its child by id
        // and would fail if the layout were not attached yet.
        inflateView(context, R.layout.layout_menu_item2)
        setLeftText(ta.getString(R.styleable.MenuItemView_leftText))
        // The status attribute goes to the right status view; a null or empty value leaves that
        // view GONE.
        setRightStatusText(ta.getString(R.styleable.MenuItemView_leftTextStatus))
        setLeftDescText(ta.getString(R.styleable.MenuItemView_leftTextDesc))
        setRightText(ta.getString(R.styleable.MenuItemView_rightText))
        setRightTextHint(ta.getString(R.styleable.MenuItemView_rightTextHint))
        // A value of -1 means the attribute is absent, so the image view keeps the visibility the
        // layout gives it.
        val leftImage = ta.getResourceId(R.styleable.MenuItemView_leftImage, -1)
        if (-1 != leftImage) {
            setleftImage(leftImage)
        }
        val rightImage = ta.getResourceId(R.styleable.MenuItemView_rightImage, -1)
        if (-1 != rightImage) {
            setRightImage(rightImage)
        }
        // The fallbacks differ: 0 for the left text and 1 for the right text when the attribute is
        // unset.
        findViewById<FakeBoldTextView>(R.id.tv_left).setFakeBoldText(ta.getInteger(
            R.styleable.MenuItemView_leftTextFakeBoldText, 0
        ))
        findViewById<FakeBoldTextView>(R.id.tv_right).setFakeBoldText(ta.getInteger(
            R.styleable.MenuItemView_rightTextFakeBoldText, 1
        ))
        // The left color is read as a state list so opaque white and selectors apply; null means
        // unset and the layout's own color stays.
        val leftTextColor = ta.getColorStateList(R.styleable.MenuItemView_leftTextColor)
        if (leftTextColor != null) {
            findViewById<FakeBoldTextView>(R.id.tv_left).setTextColor(leftTextColor)
        }
        // -0x1 means unset, so opaque white, which is also -1, is skipped here; the state-list read
        // below applies it.
        val rightTextColor = ta.getColor(R.styleable.MenuItemView_rightTextColor, -0x1)
        if (-1 != rightTextColor) {
            setRightTextColor(rightTextColor)
        }
        // When the attribute is set, this read always re-applies it. A plain red resolves to a
        // single-color list that repeats the red already set. A selector keeps its per-state
        // colors.
        rightColorStateList = ta.getColorStateList(R.styleable.MenuItemView_rightTextColor)
        if (rightColorStateList != null) {
            setRightTextColor(rightColorStateList!!)
        }
        // Recycling has to come last, since the array cannot be read once it is recycled.
        ta.recycle()
    }

    private fun inflateView(context: Context, @LayoutRes resource: Int) {
        inflate(context, resource, this)
    }

    fun setLeftText(text: String?) {
        findViewById<FakeBoldTextView>(R.id.tv_left).text = text
    }

    fun setLeftText(@StringRes res: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left).setText(res)
    }

    fun setLeftTextColor(@ColorInt color: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left).setTextColor(color)
    }

    fun setRightStatusText(text: String?) {
        // Both null and "" hide the view. GONE also drops its space from the row.
        if (text != null && text.isNotEmpty()) {
            findViewById<FilletTextView>(R.id.tv_right_status).visibility = View.VISIBLE
            findViewById<FilletTextView>(R.id.tv_right_status).text = text
        } else {
            findViewById<FilletTextView>(R.id.tv_right_status).visibility = View.GONE
        }
    }

    fun setLeftStatusText(text: String?) {
        if (text != null && text.isNotEmpty()) {
            findViewById<FilletTextView>(R.id.tv_left_status).visibility = View.VISIBLE
            findViewById<FilletTextView>(R.id.tv_left_status).text = text
        } else {
            findViewById<FilletTextView>(R.id.tv_left_status).visibility = View.GONE
        }
    }

    fun setLeftDescText(text: String?) {
        if (text != null && text.isNotEmpty()) {
            findViewById<FakeBoldTextView>(R.id.tv_left_desc).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_left_desc).text = text
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_left_desc).visibility = View.GONE
        }
    }

    /**
     * Unlike the String overload, this one leaves visibility alone, so a view hidden earlier stays
     * hidden with its new text.
     */
    fun setLeftDescText(@StringRes res: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left_desc).setText(res)
    }

    fun setRightText(text: String?) {
        // Null becomes an empty string so the right view's hint shows instead.
        findViewById<FakeBoldTextView>(R.id.tv_right).text = text ?: ""
    }

    fun setRightTextHint(text: String?) {
        findViewById<FakeBoldTextView>(R.id.tv_right).hint = text
    }

    fun setRightTextColor(@ColorInt color: Int) {
        // Wrapping the int in a single-state list keeps the field a ColorStateList whichever
        // overload was used.
        rightColorStateList = ColorStateList.valueOf(color)
        findViewById<FakeBoldTextView>(R.id.tv_right).setTextColor(rightColorStateList)
    }

    fun setRightTextColor(rightColorStateList: ColorStateList?) {
        this.rightColorStateList = rightColorStateList
        findViewById<FakeBoldTextView>(R.id.tv_right).setTextColor(this.rightColorStateList)
    }

    fun getRightImage(): ImageView {
        return findViewById<RtlImageView>(R.id.iv_right)
    }

    /**
     * A resource id of 0 hides the right image instead of loading it.
     */
    fun setRightImage(res: Int) {
        if (res != 0) {
            findViewById<RtlImageView>(R.id.iv_right).visibility = View.VISIBLE
            findViewById<RtlImageView>(R.id.iv_right).setImageResource(res)
        } else {
            findViewById<RtlImageView>(R.id.iv_right).visibility = View.GONE
        }
    }

    fun setleftImage(res: Int) {
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageResource(res)
    }

    /**
     * Clears the right text and hides the image so that only the switch shows. hideAppSwitch
     * restores the image but not the text.
     */
    fun showAppSwitch() {
        findViewById<AppSwitch>(R.id.switch_hiding_button).visibility = View.VISIBLE
        findViewById<RtlImageView>(R.id.iv_right).visibility = View.GONE
        findViewById<FakeBoldTextView>(R.id.tv_right).text = ""
    }

    fun hideAppSwitch() {
        findViewById<AppSwitch>(R.id.switch_hiding_button).visibility = View.GONE
        findViewById<RtlImageView>(R.id.iv_right).visibility = View.VISIBLE
    }

    fun setAppSwitch(isCheck: Boolean = false) {
        findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked = isCheck
    }

    /**
     * Toggles by reading the current checked state and writing back its negation.
     */
    fun changeAppSwitch() {
        findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked = !findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked
    }

    fun getAppSwitch(): Boolean {
        return findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked
    }

    fun getWebImageView(): WebImageView {
        return findViewById(R.id.webImageView)
    }

    fun getIvRight2(): ImageView {
        return findViewById<AppCompatImageView>(R.id.iv_right2)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // OR-ing with the flag keeps FrameLayout's default choice when interceptTouch is false and
        // forces interception when it is true.
        return super.onInterceptTouchEvent(ev) || interceptTouch
    }
}
