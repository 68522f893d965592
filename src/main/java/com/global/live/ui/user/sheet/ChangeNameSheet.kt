/*
 * Edits the account's display name in a bottom sheet that cannot be cancelled. The field is
 * prefilled with the current name, and every edit updates a "length/MAX_COUNT" counter and the
 * selected state of tv_confirm. confirmClick acts only while tv_confirm is selected. It sends the
 * trimmed name through AccountApi.updateV2, then stores the returned name in AccountManager and
 * saves it. A spacer, view_bottom, is sized to the keyboard height, and the SoftInputMonitor
 * callbacks resize, show or hide it; monitoring starts in init and stops in dismiss.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.StringUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.widget.CleanableEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.solvevio.util.AndroidPlatformUtil

/**
 * is_guide is not read anywhere in this class; skipListener runs only after a successful update,
 * just before the sheet closes.
 */
class ChangeNameSheet(activity: Activity, var is_guide: Int = 0, var skipListener: (() -> Unit)? = null) : BaseBottomSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {

    /**
     * Height given to the keyboard spacer; init seeds it and onSoftInputVisibilityChanged replaces
     * it with the reported keyboard height.
     */
    var softInputHeight = 0

    init {
        setCancelable(false)

        val oldInfo = AccountManager.getInstance().getAccount().userInfo.name
        findViewById<CleanableEditText>(R.id.et_data).setText(oldInfo)
        // Puts the cursor after the prefilled name; a null text falls back to position 0.
        findViewById<CleanableEditText>(R.id.et_data).setSelection(findViewById<CleanableEditText>(R.id.et_data).text?.length?:0)
        findViewById<TextView>(R.id.tv_count).text = "${StringUtil.length(oldInfo)}/${MAX_COUNT}"

        // The keyboard's action key submits the same way as tapping tv_confirm.
        findViewById<CleanableEditText>(R.id.et_data).setOnEditorActionListener { _, _, _ ->
            confirmClick()
            return@setOnEditorActionListener true
        }
        // Waits 300 ms before opening the keyboard on the field.
        findViewById<CleanableEditText>(R.id.et_data).postDelayed({
            AndroidPlatformUtil.showSoftInput(findViewById<CleanableEditText>(R.id.et_data), context)
        }, 300)

        SoftInputMonitor.from(activity).startMonitor(this)

        // 监听输入长度
        findViewById<CleanableEditText>(R.id.et_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Trims every character at or below a space, so a name made only of spaces counts
                // as empty.
                var input = p0.toString().trim { it <= ' ' }
                if (input.isNotEmpty()) {
                    p0?.let {
                        findViewById<TextView>(R.id.tv_count).text = "${StringUtil.length(input)}/${MAX_COUNT}"
                    }
                    // An unchanged name leaves confirm unselected, so confirmClick does nothing.
                    if (TextUtils.equals(input, oldInfo)) {
                        findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(context, R.color.CT_5))
                        findViewById<FilletLabelTextView>(R.id.tv_confirm).isSelected = false // 当输入内容和原先内容一致时，禁用确定按钮
                    } else if (StringUtil.length(input) > MAX_COUNT) {
                        findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(context, R.color.live_red))
                        findViewById<FilletLabelTextView>(R.id.tv_confirm).isSelected = false
                    } else {
                        findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(context, R.color.CT_5))
                        findViewById<FilletLabelTextView>(R.id.tv_confirm).isSelected = true
                    }
                } else {
                    findViewById<TextView>(R.id.tv_count).text = "0/${MAX_COUNT}"
                    findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(context, R.color.CT_5))
                    findViewById<FilletLabelTextView>(R.id.tv_confirm).isSelected = true
                }
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_confirm).setOnClickListener(this)

        var height = AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        // With no stored height, the estimate is width × 268 / 375 using integer math; a 1080 px
        // wide screen gives 771.
        softInputHeight = if (height == 0) UIUtils.getScreenWidth() * 268 / 375 else height
        findViewById<View>(R.id.view_bottom).layoutParams.height = softInputHeight
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_change_name
    }

    var updateLister: ((name: String) -> Unit)? = null

    /**
     * Sends the field text trimmed again with Kotlin's trim.
     */
    fun confirmClick() {
        if (findViewById<FilletLabelTextView>(R.id.tv_confirm).isSelected) {
            AccountApi().updateV2(2, 0, null, findViewById<CleanableEditText>(R.id.et_data).text?.toString()?.trim()?.toString(), null, null, null)
                .mainThread()
                .progressSubscribe({

                    // The listener receives "" when the response has no name, but the account
                    // stores the raw value, which may be null.
                    updateLister?.invoke(it?.member?.name?:"")
                    AccountManager.getInstance().account.userInfo.name = it?.member?.name
                    AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)

                    skipListener?.invoke()
                    dismiss()
                })
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<FilletLabelTextView>(R.id.tv_confirm)) {
            confirmClick()
        } else if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        }
    }

    var visible = false

    override fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int) {
        // Repeated reports with an unchanged visibility are ignored; the height is updated only
        // when the keyboard becomes visible and reports a different height.
        if (this.visible != visible) {
            if (visible) {
                if (this.softInputHeight != softInputHeight) {
                    this.softInputHeight = softInputHeight
                    findViewById<View>(R.id.view_bottom).layoutParams.height = this.softInputHeight
                    // requestLayout is needed because changing layoutParams.height alone does not
                    // re-measure the view.
                    findViewById<View>(R.id.view_bottom).requestLayout()
                }
                findViewById<View>(R.id.view_bottom).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_bottom).visibility = View.GONE
            }
            this.visible = visible
        }
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // Removes this listener from the monitor that init started, so keyboard changes no longer
        // reach the sheet once it closes.
        SoftInputMonitor.from(mActivity).stopMonitor(this)
        AndroidPlatformUtil.hideSoftInput(mActivity)
        super.dismiss(animate, listener)
    }

    companion object {
        /**
         * Upper bound shown in the counter and used to reject overlong names.
         */
        const val MAX_COUNT = 25
    }
}
