/*
 * Shows a bottom sheet with a text field, a live character counter and a submit button, optionally
 * prefilled with oldText. A spacer view under the sheet is sized to the soft keyboard height and
 * is shown or hidden as SoftInputMonitor reports keyboard changes, so the sheet sits above the
 * keyboard. The submit button's isSelected state serves as its enabled flag, set by the init block
 * and by the text watcher. Submitting passes the text without leading whitespace to submit and
 * closes the sheet, and dismiss stops monitoring and hides the keyboard.
 */
package com.global.live.ui.live.mic.movie

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import com.global.base.ext.setTextColorRes
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.view.BaseParentActivity
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.util.AndroidPlatformUtil

open class InputBottomSheet(activity: BaseParentActivity, var oldText: String? = null) :
    BaseBottomSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {

    /**
     * Typing past this limit is allowed; the counter turns red and submit shows a toast instead of
     * closing.
     */
    val MAX_COUNT = 200
    /**
     * Keyboard visibility as last reported to onSoftInputVisibilityChanged; decides what a
     * dim_view tap does.
     */
    var visible = false
    /**
     * Height in pixels of the spacer under the sheet, replaced by the real keyboard height once it
     * is reported.
     */
    var softInputHeight = 0

    init {
        // The text watcher is attached only at the end of init, so this prefill fires no watcher
        // and the counter, colour and submit state are set by hand here.
        if (oldText != null) {
            findViewById<RtlEditText>(R.id.et_input_data).setText(oldText)
            val length = findViewById<RtlEditText>(R.id.et_input_data).text?.length ?: 0
            findViewById<RtlEditText>(R.id.et_input_data).setSelection(length)
            findViewById<FakeBoldTextView>(R.id.tv_count).text = length.toString()
            when {
                length == 0 -> findViewById<FakeBoldTextView>(R.id.tv_count).setTextColorRes(R.color.CT_4)
                length > MAX_COUNT -> findViewById<FakeBoldTextView>(R.id.tv_count).setTextColorRes(R.color.live_red_1)
                else -> findViewById<FakeBoldTextView>(R.id.tv_count).setTextColorRes(R.color.CT_1)
            }
            findViewById<FilletTextView>(R.id.tv_submit).isSelected = length > 0
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_count).text = "0"
            findViewById<FakeBoldTextView>(R.id.tv_count).setTextColorRes(R.color.CT_4)
        }
        findViewById<FakeBoldTextView>(R.id.tv_max_count).text = "/${MAX_COUNT}"

        // 没有保存过键盘高度时按屏幕宽度估算
        val softHeight = AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        // With no saved height, a 1080 px wide screen gives 1080 * 268 / 375 = 771 px.
        softInputHeight = if (softHeight == 0) (UIUtils.getScreenWidth() * 268 / 375) else softHeight
        findViewById<View>(R.id.view_bottom).layoutParams.height = softInputHeight

        // Paired with stopMonitor in dismiss.
        SoftInputMonitor.from(activity).startMonitor(this)
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        findViewById<View>(R.id.dim_view).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_submit).setOnClickListener(this)

        initListener()
    }

    /**
     * Called with the trimmed-start text just before the sheet dismisses itself.
     */
    var submit: ((msg: String?) -> Unit)? = null
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_input_bottom
    }

    private fun initListener() {
        findViewById<RtlEditText>(R.id.et_input_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                // Leading spaces are not counted: "  hi" gives a length of 2.
                val trim = text?.toString()?.trimStart()
                val length = trim?.length ?: 0
                // If oldText was non-empty, submit stays selected even when the field is cleared,
                // so an empty string can be submitted.
                findViewById<FilletTextView>(R.id.tv_submit).isSelected = length > 0 || (oldText?.isNotEmpty() == true)
                findViewById<FakeBoldTextView>(R.id.tv_count).text = length.toString()
                when {
                    length == 0 -> findViewById<FakeBoldTextView>(R.id.tv_count).setTextColorRes(R.color.CT_4)
                    length > MAX_COUNT -> findViewById<FakeBoldTextView>(R.id.tv_count).setTextColorRes(R.color.live_red_1)
                    else -> findViewById<FakeBoldTextView>(R.id.tv_count).setTextColorRes(R.color.CT_1)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // Clicks are handled only when isFastClick returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<ImageView>(R.id.iv_sheet_close) -> {
                    dismiss()
                }
                findViewById<View>(R.id.dim_view) -> {
                    // The first tap while the keyboard is up only hides it; a tap with the
                    // keyboard hidden closes the sheet.
                    if (visible) AndroidPlatformUtil.hideSoftInput(mActivity)
                    else dismiss()
                }
                findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog) -> {
                    AndroidPlatformUtil.hideSoftInput(mActivity)
                }
                findViewById<FilletTextView>(R.id.tv_submit) -> {
                    // An unselected button ignores the tap.
                    if (findViewById<FilletTextView>(R.id.tv_submit).isSelected) {
                        val submitMsg = findViewById<RtlEditText>(R.id.et_input_data).text?.trimStart()
                        // Too long: toast the limit and keep the sheet open with its text.
                        if ((submitMsg?.length ?: 0) > MAX_COUNT) {
                            ToastUtil.showLENGTH_SHORT(mActivity.getString(R.string.Type_up_to_num_words, MAX_COUNT.toString()))
                        } else {
                            submit?.invoke(submitMsg?.toString())
                            dismiss()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onSoftInputVisibilityChanged(newVisible: Boolean, height: Int, statusBarHeight: Int) {
        // Repeated reports of the same visibility are ignored.
        if (visible != newVisible) {
            if (newVisible) {
                // The layout params are changed in place, so requestLayout is needed for the new
                // height to take effect.
                if (softInputHeight != height) {
                    softInputHeight = height
                    findViewById<View>(R.id.view_bottom).layoutParams.height = softInputHeight
                    findViewById<View>(R.id.view_bottom).requestLayout()
                }
                findViewById<View>(R.id.view_bottom).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_bottom).visibility = View.GONE
            }
            visible = newVisible
        }
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // Monitoring stops first so no keyboard callback reaches the sheet while it closes.
        SoftInputMonitor.from(mActivity).stopMonitor(this)
        AndroidPlatformUtil.hideSoftInput(mActivity)
        super.dismiss(animate, listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting waits until the field is attached and laid out before asking for the keyboard.
        findViewById<RtlEditText>(R.id.et_input_data).post {
            AndroidPlatformUtil.showSoftInput(findViewById<RtlEditText>(R.id.et_input_data), mActivity)
        }
    }
}
