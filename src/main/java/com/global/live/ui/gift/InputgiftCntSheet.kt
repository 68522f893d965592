/*
 * Bottom sheet where the user types a gift count and sends it through onSetData. A text watcher
 * checks each edit and enables sending only when the trimmed value is nonzero and at most 999. It
 * also plays the send button's PAG animation when the input becomes valid after being empty or too
 * large. showOption starts keyboard monitoring and opens the keyboard, and performDismiss stops
 * the monitoring. While the sheet is open, keyboard callbacks lift the input container by the
 * keyboard height and save the first reported height to preferences.
 */
package com.global.live.ui.gift

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.base.utils.UIUtils
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.pag.MyPAGView
import com.solvevio.util.AndroidPlatformUtil

class InputgiftCntSheet(activity: Activity) : BaseBottomSheet(activity), SoftInputMonitor.Listener {

    /**
     * Receives the entered count, called after the sheet has been dismissed.
     */
    var onSetData: ((count: Int) -> Unit)? = null
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_input_gift_cnt
    }

    /**
     * Starts from the saved preference, or 325dp when none is saved, then follows each height the
     * keyboard reports.
     */
    var softInputHeight = 0
    /**
     * Limits the preference write to the first visible-keyboard report of this instance.
     */
    var isSetSoftHeight = false
    /**
     * Lets the first valid value after an empty field play the send animation.
     */
    var isTextEmpty = true
    /**
     * Set after a value above 999, so that dropping back to 999 or less replays the animation.
     */
    var isAlreadyBig = false
    /**
     * Gates send(), so clicks do nothing while the field is empty, zero or above 999.
     */
    var isCanClick = false

    init {
        setId(R.id.id_input_gift_cnt)

        // Progress 0 holds the send animation at its start, which is the disabled look.
        findViewById<MyPAGView>(R.id.iv_send).progress = 0.0
        findViewById<MyPAGView>(R.id.iv_send).setOnClickListener {
            if (isCanClick)//大于999或无数字不让点
                send()
        }

        if (HiyaBase.isRtl()) {
            findViewById<MyPAGView>(R.id.iv_send).rotationY = 180f
        }


        findViewById<RtlEditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(s: Editable?) {
                val len = s?.toString()?.trim()?.length ?: 0
                val value = if (len > 0) {
                    s?.toString()?.trim()?.toInt() ?: 0
                } else {
                    0
                }
                // All-zero input such as "0" or "00" parses to 0, so the field is cleared; setText
                // re-enters this watcher with empty text and resets the state again.
                if (value == 0 && len > 0) {
                    findViewById<RtlEditText>(R.id.etInput).setText("")
                    findViewById<MyPAGView>(R.id.iv_send).progress = 0.0
                    isTextEmpty = true
                    isAlreadyBig = false
                    isCanClick = false
                    return
                }


                if (s?.toString()?.length == 0) {
                    findViewById<MyPAGView>(R.id.iv_send).progress = 0.0
                    isTextEmpty = true
                    isAlreadyBig = false
                    isCanClick = false
                } else {
                    val len1 = s?.toString()?.trim()?.length ?: 0
                    // Example: typing "1000" stops the animation and sets isAlreadyBig. Deleting
                    // back to "100" then takes the next branch, which replays it and re-enables
                    // sending.
                    if (len1 > 0 && (s?.toString()?.trim()?.toInt() ?: 0) > 999) {
                        findViewById<MyPAGView>(R.id.iv_send).progress = 0.0
                        isAlreadyBig = true
                        isCanClick = false
                    } else if (isAlreadyBig) {
                        findViewById<MyPAGView>(R.id.iv_send).play()
                        isAlreadyBig = false
                        isCanClick = true
                    } else if (isTextEmpty) {
                        findViewById<MyPAGView>(R.id.iv_send).play()
                        isCanClick = true
                    } else {
                        isCanClick = true
                    }
                    isTextEmpty = false
                }

            }

        })


        // Restores the last saved keyboard height, falling back to 325dp when nothing was saved.
        softInputHeight = AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        if (softInputHeight == 0) {
            softInputHeight = UIUtils.dpToPx(325f)
        }
    }

    private fun send() {
        AndroidPlatformUtil.hideSoftInput(context as Activity)
        dismiss()
        // Hides the keyboard and dismisses first, then reports the count, using 1 when the field
        // text is null.
        onSetData?.invoke(findViewById<RtlEditText>(R.id.etInput)?.text?.trim()?.toString()?.toInt() ?: 1)
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        //延迟弹
        SoftInputMonitor.from(context as Activity).startMonitor(this)

        // Requests the keyboard 100 ms later, after super.showOption has already run.
        postDelayed({
            AndroidPlatformUtil.showSoftInput(findViewById(R.id.etInput), context)
        }, 100)
        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun performDismiss() {
        super.performDismiss()
        AndroidPlatformUtil.hideSoftInput(context as Activity)
        // Stops the monitoring started in showOption, so keyboard changes no longer reach this
        // sheet.
        SoftInputMonitor.from(context as Activity).stopMonitor(this)
    }

    /**
     * Sets the container's bottom margin to the keyboard height when the keyboard is visible and
     * to 0 when it hides, posted as a layout change.
     */
    override fun onSoftInputVisibilityChanged(visible: Boolean, height: Int, statusBarHeight: Int) {
        if (visible) {
            if (!isSetSoftHeight) {
                //记录存的键盘高度
                AppInstances.getCommonPreference().edit()
                    .putInt("key_soft_height", height).apply()
                isSetSoftHeight = true
            }

            //键盘高度
            softInputHeight = height

            post {
                with(findViewById<LinearLayout>(R.id.container).layoutParams as FrameLayout.LayoutParams) {
                    bottomMargin = height
                    findViewById<LinearLayout>(R.id.container).layoutParams = this
                }
            }
        } else {
            post {
                with(findViewById<LinearLayout>(R.id.container).layoutParams as FrameLayout.LayoutParams) {
                    bottomMargin = 0
                    findViewById<LinearLayout>(R.id.container).layoutParams = this
                }
            }
        }
    }
}
