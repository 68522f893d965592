/*
 * Full-size overlay that switches between a loading spinner, an empty message (with an image, link
 * text or an action button) and an error message, all inflated from layout_empty. Each show method
 * makes the overlay visible, sets which of the shared child views are visible, fills in the text
 * and sets state; hideEmpty hides the whole overlay. Taps on the refresh text, the empty area and
 * the two action rows go through onClick to three optional callbacks. The color methods restyle
 * the same three text views and the background.
 */
package com.global.live.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt

import com.global.base.R
import com.global.base.ext.setTextColorRes
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView

class EmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {


    companion object {

        /**
         * Both -1 arguments are MATCH_PARENT, so the overlay fills whatever parent it is added to.
         */
        fun getView(context: Context): EmptyView {
            val params = ViewGroup.LayoutParams(-1, -1)
            val emptyView = EmptyView(context)
            emptyView.layoutParams = params
            return emptyView
        }

        /**
         * Adds the overlay as the last child of the given view's parent, which must be a
         * ViewGroup; the cast throws if the view has no parent. The overlay starts hidden and
         * nothing appears until a show method is called.
         */
        fun setView(view: View): EmptyView {
            val linearLayout = view.parent as ViewGroup
            val emptyView = EmptyView.getView(view.context)
            linearLayout.addView(emptyView)
            emptyView.hideEmpty()
            return emptyView

        }
    }

    /**
     * Runs when tv_refresh is tapped, subject to the check in onClick; onEmptyClick and onBtnClick
     * are handled the same way for their own views.
     */
    private var onRefreshClick: (() -> Unit)? = null
    var onEmptyClick: (() -> Unit)? = null
    private var onBtnClick: (() -> Unit)? = null

    fun setOnRefreshClick(onRefreshClick: (() -> Unit)?) {
        this.onRefreshClick = onRefreshClick
    }

    fun setOnBtnClick(onBtnClick: (() -> Unit)?) {
        this.onBtnClick = onBtnClick
    }

    //正常
    private val STATE_NORMAL = 0

    //加载中
    private val STATE_LOADING = 1

    //空
    private val STATE_EMPTY = 2

    //错误
    private val STATE_ERROR = 3


    /**
     * Holds 0 when hidden, 1 for loading, 2 for any empty variant and 3 for either error variant.
     * It is set by every show method and by hideEmpty.
     */
    var state = STATE_NORMAL


    init {
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // every later findViewById looks them up here.
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true)
        findViewById<FilletTextView>(R.id.tv_refresh).setOnClickListener(this)
        // The action rows get their listener only when a button is shown by showBtnEmpty or
        // showBtnEmpty2.
        findViewById<LinearLayout>(R.id.ll_empty).setOnClickListener(this)
    }

    fun showLoading() {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
        state = STATE_LOADING
    }

    /**
     * The default tip is read from resources on each call. Both action rows are hidden here, so a
     * button left over from an earlier showBtnEmpty disappears.
     */
    fun showEmpty(tip: String? = context.getString(R.string.empty), resId: Int = R.drawable.ic_empty_no_data) {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
        findViewById<FilletLinearLayout>(R.id.ll_action).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_action2).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_empty).setImageResource(resId)
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        findViewById<TextView>(R.id.tv_text).text = tip
        state = STATE_EMPTY
    }

    /**
     * Text-only empty state. It hides iv_empty and sets match-parent layout params on ll_empty and
     * tv_text. No other method restores these, so a later showEmpty keeps the image hidden and
     * keeps the new layout.
     */
    fun showEmpty1(tip: String? = context.getString(R.string.empty)) {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        val layoutParams = FrameLayout.LayoutParams(-1, -1)
        findViewById<LinearLayout>(R.id.ll_empty).layoutParams = layoutParams
        findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        findViewById<TextView>(R.id.tv_text).text = tip
        val layoutParams1 = LinearLayout.LayoutParams(-1, -1).apply {
            gravity = Gravity.CENTER
        }
        findViewById<TextView>(R.id.tv_text).layoutParams = layoutParams1
        state = STATE_EMPTY
    }

    /**
     * LinkMovementMethod lets ClickableSpans inside tip respond to taps, and it stays on tv_text
     * for later calls. Unlike the String overload, this one leaves the action rows as they were.
     */
    fun showEmpty(tip: SpannableString, resId: Int = R.drawable.ic_empty_no_data) {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_empty).setImageResource(resId)
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        findViewById<TextView>(R.id.tv_text).text = tip
        findViewById<TextView>(R.id.tv_text).movementMethod = LinkMovementMethod.getInstance()
        state = STATE_EMPTY
    }

    /**
     * When btnText is null or empty, the button stays hidden by showEmpty. Otherwise its minimum
     * width is 60% of the screen width, for example 648 px on a 1080 px screen.
     */
    fun showBtnEmpty(
        tip: String? = context.getString(R.string.empty),
        resId: Int = R.drawable.ic_empty_no_data,
        btnText: String? = null
    ) {
        showEmpty(tip, resId)
        if (btnText.isNullOrEmpty().not()) {
            findViewById<FilletLinearLayout>(R.id.ll_action).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_action).minWidth = (0.6f * UIUtils.getScreenWidth()).toInt()
            findViewById<FakeBoldTextView>(R.id.tv_action).text = btnText
            findViewById<FilletLinearLayout>(R.id.ll_action).setOnClickListener(this)
        }
    }

    fun showBtnEmpty2(
        tip: String? = context.getString(R.string.empty),
        resId: Int = R.drawable.ic_empty_no_data,
        btnText: String? = null
    ) {
        // showEmpty hides ll_action2, so a button shown by an earlier call does not stay visible
        // when btnText is empty.
        showEmpty(tip, resId)
        // Unlike showBtnEmpty, no minimum width is set on this button.
        if (btnText.isNullOrEmpty().not()) {
            findViewById<LinearLayout>(R.id.ll_action2).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_action2).text = btnText
            findViewById<LinearLayout>(R.id.ll_action2).setOnClickListener(this)
        }
    }

    /**
     * Shows the no-network image, which showError1 hides.
     */
    fun showError(tip: String? = context.getString(R.string.Network_request_failed)) {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_empty_no_net).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        findViewById<TextView>(R.id.tv_error).text = tip
        state = STATE_ERROR

    }

    /**
     * Same as showError but without the image, and with a 20 dp bottom margin on ll_error. The
     * cast requires ll_error's layout params to be MarginLayoutParams. showError does not reset
     * this margin, so it persists.
     */
    fun showError1(tip: String? = context.getString(R.string.Network_request_failed)) {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_empty_no_net).visibility = View.GONE
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        (findViewById<LinearLayout>(R.id.ll_error).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = UIUtils.dpToPx(20f)
        findViewById<TextView>(R.id.tv_error).text = tip
        state = STATE_ERROR

    }

    /**
     * Only the overlay's own visibility changes; the children keep their last settings until the
     * next show method overwrites them.
     */
    fun hideEmpty() {
        visibility = View.GONE
        state = STATE_NORMAL
    }

    override fun onClick(v: View?) {

        // The callbacks run only when FastClickUtils.isFastClick() returns true; any other click
        // is dropped.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<View>(R.id.tv_refresh)) {
                onRefreshClick?.invoke()
            } else if (v == findViewById<View>(R.id.ll_empty)) {
                onEmptyClick?.invoke()
            } else if (v == findViewById<View>(R.id.ll_action) || v == findViewById<View>(R.id.ll_action2)) {
                onBtnClick?.invoke()
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    /**
     * true gives CT_4 text on white; false gives CB text on a transparent background.
     */
    fun setLightStatusBar(dark: Boolean) {
        if (dark) {
            findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CT_4)
            findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CT_4)
            findViewById<TextView>(R.id.tv_refresh).setTextColorRes(R.color.CT_4)
            setBackgroundColor(Color.WHITE)
        } else {
            findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CB)
            findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CB)
            findViewById<TextView>(R.id.tv_refresh).setTextColorRes(R.color.CB)
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Same text color as setLightStatusBar(true), but the background is transparent instead of
     * white.
     */
    fun setLightStatusBar2() {
        findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CT_4)
        findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CT_4)
        findViewById<TextView>(R.id.tv_refresh).setTextColorRes(R.color.CT_4)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The background takes a resolved color int, not a resource id.
     */
    fun setDarkBg(@ColorInt color: Int) {
        findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CB)
        findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CB)
        findViewById<TextView>(R.id.tv_refresh).setTextColorRes(R.color.CB)
        setBackgroundColor(color)
    }

    fun setLightBg() {
        findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CT_3)
        findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CT_3)
        findViewById<TextView>(R.id.tv_refresh).setTextColorRes(R.color.CT_3)
        setBackgroundColor(resources.getColor(R.color.CC_56))
    }

    /**
     * Unlike setLightBg, the refresh text uses CL_4 instead of CT_3.
     */
    fun setAlphaLightBg() {
        findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CT_3)
        findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CT_3)
        findViewById<TextView>(R.id.tv_refresh).setTextColorRes(R.color.CL_4)
        setBackgroundColor(resources.getColor(R.color.live_black_0))
    }
}
