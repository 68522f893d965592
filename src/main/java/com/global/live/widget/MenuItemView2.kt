/*
 * Builds a settings row from layout_menu_item2. It reads the same MenuItemView attributes as
 * MenuItemView, but routes leftTextStatus to a right-side status badge and adds bold control for
 * the right text. Both text colours are cached as ColorStateLists that each colour setter
 * overwrites, so the last call decides what the view shows. The row can swap its right arrow for
 * an AppSwitch, and interceptTouch lets callers make the whole row take touches away from its
 * children. Setters look children up by id, so init inflates the layout first.
 */
package com.global.live.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt

import com.global.base.R
import com.global.live.widget.fillet.FilletTextView

class MenuItemView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Last colour list applied to tv_left, with tv_right's held in the field below. Plain colours
     * are stored wrapped by ColorStateList.valueOf.
     */
    private var leftColorStateList: ColorStateList? = null
    private var rightColorStateList: ColorStateList? = null
    init {
        val typedArray: TypedArray = getContext().obtainStyledAttributes(
            attrs, R.styleable.MenuItemView
        )
        inflateView(context, R.layout.layout_menu_item2)
        setLeftText(typedArray.getString(R.styleable.MenuItemView_leftText))
        // The leftTextStatus attribute fills tv_right_status here, not tv_left_status.
        // setLeftStatusText is reached only through callers.
        setRightStatusText(typedArray.getString(R.styleable.MenuItemView_leftTextStatus))
        setLeftDescText(typedArray.getString(R.styleable.MenuItemView_leftTextDesc))
        setRightText(typedArray.getString(R.styleable.MenuItemView_rightText))
        setRightTextHint(typedArray.getString(R.styleable.MenuItemView_rightTextHint))
        val leftImage = typedArray.getResourceId(R.styleable.MenuItemView_leftImage, -1)
        if (-1 != leftImage) {
            setleftImage(leftImage)
        }
        val rightImage = typedArray.getResourceId(R.styleable.MenuItemView_rightImage, -1)
        if (-1 != rightImage) {
            setRightImage(rightImage)
        }
        // The defaults differ: when the XML is silent, the left label gets setFakeBoldText(0) and
        // the right text gets setFakeBoldText(1).
        findViewById<FakeBoldTextView>(R.id.tv_left).setFakeBoldText(
            typedArray.getInteger(R.styleable.MenuItemView_leftTextFakeBoldText, 0)
        )
        findViewById<FakeBoldTextView>(R.id.tv_right).setFakeBoldText(
            typedArray.getInteger(R.styleable.MenuItemView_rightTextFakeBoldText, 1)
        )
        // -1 is the no-colour marker for both single-colour reads. The ColorStateList reads that
        // follow apply the same attributes again.
        val leftTextColor = typedArray.getColor(R.styleable.MenuItemView_leftTextColor, -1)
        if (-1 != leftTextColor) {
            setLeftTextColor(leftTextColor)
        }
        val rightTextColor = typedArray.getColor(R.styleable.MenuItemView_rightTextColor, -1)
        if (-1 != rightTextColor) {
            setRightTextColor(rightTextColor)
        }
        // 支持 textColor 状态 selector
        leftColorStateList =
            typedArray.getColorStateList(R.styleable.MenuItemView_leftTextColor)
        leftColorStateList?.let {
            setLeftTextColor(it)
        }
        rightColorStateList =
            typedArray.getColorStateList(R.styleable.MenuItemView_rightTextColor)
        rightColorStateList?.let {
            setRightTextColor(it)
        }
        typedArray.recycle()
    }

    private fun inflateView(context: Context, resource: Int) {
        inflate(context, resource, this)
    }

    // region setLeftText, setLeftTextColor
    fun setLeftText(text: String?) {
        findViewById<FakeBoldTextView>(R.id.tv_left).text = text
    }

    fun setLeftText(res: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left).setText(res)
    }

    fun setLeftTextColor(color: Int) {
        // Replacing the cached list keeps leftColorStateList equal to what tv_left shows.
        leftColorStateList = ColorStateList.valueOf(color)
        findViewById<FakeBoldTextView>(R.id.tv_left).setTextColor(leftColorStateList)
    }

    fun setLeftTextColor(leftColorStateList: ColorStateList?) {
        this.leftColorStateList = leftColorStateList
        findViewById<FakeBoldTextView>(R.id.tv_left).setTextColor(leftColorStateList)
    }
    // endregion

    // region setRightStatusText, setLeftStatusText, setLeftDescText, setRightText, setRightTextHint, setRightTextColor, setRightImage
    fun setRightStatusText(text: String?) {
        // Null or empty text hides the badge with GONE; any other text shows the badge with that
        // text.
        if (text != null && text.isNotEmpty()) {
            findViewById<FilletTextView>(R.id.tv_right_status).visibility = VISIBLE
            findViewById<FilletTextView>(R.id.tv_right_status).text = text
        } else {
            findViewById<FilletTextView>(R.id.tv_right_status).visibility = GONE
        }
    }

    fun setLeftStatusText(text: String?) {
        if (text != null && text.isNotEmpty()) {
            findViewById<FilletTextView>(R.id.tv_left_status).visibility = VISIBLE
            findViewById<FilletTextView>(R.id.tv_left_status).text = text
        } else {
            findViewById<FilletTextView>(R.id.tv_left_status).visibility = GONE
        }
    }
    /**
     * Unlike in MenuItemView, an empty or null description is hidden here with GONE.
     */
    fun setLeftDescText(text: String?) {
        if (text != null && text.isNotEmpty()) {
            findViewById<FakeBoldTextView>(R.id.tv_left_desc).visibility = VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_left_desc).text = text
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_left_desc).visibility = GONE
        }
    }

    /**
     * This overload sets the text without touching visibility, so a hidden description stays
     * hidden.
     */
    fun setLeftDescText(res: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_left_desc).setText(res)
    }

    fun setRightText(text: String?) {
        findViewById<FakeBoldTextView>(R.id.tv_right).text = text ?: ""
    }

    fun setRightTextHint(text: String?) {
        findViewById<FakeBoldTextView>(R.id.tv_right).hint = text
    }

    fun setRightTextColor(@ColorInt color: Int) {
        rightColorStateList = ColorStateList.valueOf(color)
        findViewById<FakeBoldTextView>(R.id.tv_right).setTextColor(this.rightColorStateList)
    }

    fun setRightTextColor(rightColorStateList: ColorStateList?) {
        this.rightColorStateList = rightColorStateList
        findViewById<FakeBoldTextView>(R.id.tv_right).setTextColor(this.rightColorStateList)
    }

    fun getRightImage(): ImageView {
        return findViewById(R.id.iv_right)
    }

    fun setRightImage(res: Int) {
        // Resource 0 means no image, so the arrow is hidden instead of set.
        if (res != 0) {
            findViewById<RtlImageView>(R.id.iv_right).visibility = VISIBLE
            findViewById<RtlImageView>(R.id.iv_right).apply {
                setImageResource(res)
            }
        } else {
            findViewById<RtlImageView>(R.id.iv_right).visibility = GONE
        }
    }

    // endregion

    fun setleftImage(res: Int) {
        // Only iv_left is made visible here; there is no container step as in MenuItemView.
        findViewById<ImageView>(R.id.iv_left).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_left).apply {
            setImageResource(res)
        }
    }

    /**
     * Swaps the right side over to the switch: the arrow is hidden and the right text is cleared.
     */
    fun showAppSwitch() {
        findViewById<AppSwitch>(R.id.switch_hiding_button).visibility = VISIBLE
        findViewById<RtlImageView>(R.id.iv_right).visibility = GONE
        findViewById<FakeBoldTextView>(R.id.tv_right).text = ""
    }

    /**
     * Shows the arrow again but does not restore the right text that showAppSwitch cleared;
     * callers have to set it anew.
     */
    fun hideAppSwitch() {
        findViewById<AppSwitch>(R.id.switch_hiding_button).visibility = GONE
        findViewById<RtlImageView>(R.id.iv_right).visibility = VISIBLE
    }

    fun setAppSwitch(isCheck: Boolean = false) {
        findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked = isCheck
    }

    /**
     * Toggles by reading the current checked state and writing its opposite.
     */
    fun changeAppSwitch() {
        findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked =
            !findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked
    }

    /**
     * Reads the checked state straight from the switch, since nothing is cached here.
     */
    fun getAppSwitch() = findViewById<AppSwitch>(R.id.switch_hiding_button).isChecked

    fun getWebImageView(): WebImageView = findViewById<WebImageView>(R.id.webImageView)

    fun getIvRight2(): ImageView = findViewById<ImageView>(R.id.iv_right2)


    /**
     * When true, every touch on the row is intercepted before children such as the switch receive
     * it, and it goes to this view's own touch handling instead.
     */
    var interceptTouch = false
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // super is asked first, so the default interception still applies when the flag is false.
        return super.onInterceptTouchEvent(ev) || interceptTouch
    }
}
