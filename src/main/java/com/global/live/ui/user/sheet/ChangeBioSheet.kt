/*
 * Bottom sheet for editing the signed-in user's bio (the account's sign field); it cannot be
 * cancelled and opens the keyboard by itself. The constructor fills the editor with the stored
 * text, attaches a text watcher that drives the counter and the confirm view's selected state, and
 * registers the sheet with SoftInputMonitor. Confirm sends the text through AccountApi only while
 * it is selected, then stores the returned value in AccountManager and calls both listeners. A
 * spacer view below the editor is sized to the keyboard height and shown or hidden as the keyboard
 * appears, and dismiss unregisters the monitor and hides the keyboard.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.StringUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.sheet_change_bio.view.*

class ChangeBioSheet(
    activity: Activity,
    var isGuide: Int = 0,
    var skipLister: (() -> Unit)? = null
) : BaseBottomSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {
    var updateLister: ((String) -> Unit)? = null
    // Last keyboard visibility seen; onSoftInputVisibilityChanged ignores reports that match it.
    var visible = false
    var softInputHeight = 0
    init {
        setCancelable(false)
        val oldText = AccountManager.getInstance().account.userInfo.sign
        et_data.setText(oldText)
        et_data.setSelection(et_data.text?.length ?: 0)
        tv_count.text = StringUtil.length(oldText).toString() + "/$MAX_COUNT"
        // The keyboard is requested 300 ms after construction rather than immediately.
        et_data.postDelayed({ AndroidPlatformUtil.showSoftInput(et_data, context) }, 300)
        SoftInputMonitor.from(activity).startMonitor(this)
        et_data.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            // Length is measured on the trimmed text with StringUtil.length, so leading and
            // trailing spaces and control characters do not count toward MAX_COUNT. Confirm is
            // selected only for empty input, or for text that differs from the stored bio and
            // stays within the limit. For example, 101 counted units turns the counter red and
            // deselects confirm.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                var inputText = text
                inputText = inputText.trim { it <= ' ' }
                if (inputText.isNotEmpty()) {
                    s?.let { tv_count.text = StringUtil.length(inputText).toString() + "/" + MAX_COUNT }
                    // Unchanged text leaves confirm deselected and returns before the length check
                    // runs.
                    if (TextUtils.equals(inputText, oldText)) {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                context, R.color.CT_5
                            )
                        )
                        tv_confirm.isSelected = false
                        return
                    }
                    if (StringUtil.length(inputText) > MAX_COUNT) {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                context, R.color.live_red
                            )
                        )
                        tv_confirm.isSelected = false
                    } else {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                context, R.color.CT_5
                            )
                        )
                        tv_confirm.isSelected = true
                    }
                } else {
                    // Empty input keeps confirm selected, so the bio can be cleared.
                    tv_count.text = "0/$MAX_COUNT"
                    tv_count.setTextColor(
                        ContextCompat.getColor(
                            context, R.color.CT_5
                        )
                    )
                    tv_confirm.isSelected = true
                }
            }
        })
        iv_close.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        softInputHeight = AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        // No stored keyboard height yet: estimate it from the screen width
        if (softInputHeight == 0) {
            // For example, a screen 1080 px wide gives 268 * 1080 / 375 = 771 px with integer
            // division.
            softInputHeight = 268 * UIUtils.getScreenWidth() / 375
        }
        view_bottom.layoutParams.height = softInputHeight
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_change_bio
    }

    override fun onClick(v: View) {
        if (v === tv_confirm) {
            if (tv_confirm.isSelected) {
                // The request sends the editor's raw text, not the trimmed copy that the watcher
                // checked.
                AccountApi().updateV2(
                    4, 0, null, null, null, et_data.text?.toString()
                )
                    .mainThread().progressSubscribe({ json ->
                        updateLister?.invoke(json?.member?.sign ?: "")
                        // The local account takes the value the server returned, not the typed
                        // text. That value is saved to preferences before the sheet closes.
                        val userInfo = AccountManager.getInstance().account.userInfo
                        userInfo.sign = json?.member?.sign
                        AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
                        skipLister?.invoke()
                        dismiss()
                    })
            }
        } else if (v === iv_close) {
            dismiss()
        }
    }

    override fun onSoftInputVisibilityChanged(
        visible: Boolean, softInputHeight: Int, statusBarHeight: Int
    ) {
        if (this.visible != visible) {
            if (visible) {
                // The spacer is resized only when the reported height differs, and requestLayout
                // makes the new height take effect.
                if (this.softInputHeight != softInputHeight) {
                    this.softInputHeight = softInputHeight
                    view_bottom.layoutParams.height = softInputHeight
                    view_bottom.requestLayout()
                }
                view_bottom.visibility = View.VISIBLE
            } else {
                view_bottom.visibility = View.GONE
            }
            this.visible = visible
        }
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // Pairs with the startMonitor call in init, so the monitor stops reporting to this sheet
        // once it closes.
        SoftInputMonitor.from(mActivity).stopMonitor(this)
        AndroidPlatformUtil.hideSoftInput(mActivity)
        super.dismiss(animate, listener)
    }

    companion object {
        const val MAX_COUNT = 100
    }
}
