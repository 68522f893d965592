/*
 * Shows a centred sheet where the user types a quick message of up to MAXLEN characters and
 * submits it through LiveApi.commonWord. The constructor wires the cancel and confirm clicks,
 * starts soft-input monitoring and installs a text watcher. That watcher trims overflow, refreshes
 * the counter and recolours the confirm button. Attaching to the window opens the keyboard, and
 * detaching stops the monitor and hides the keyboard, so the monitor started in init runs until
 * detach. Keyboard changes resize the container, and a successful request runs the optional
 * callback before the sheet dismisses.
 */
package com.global.live.ui.dress.sheet

import android.app.Activity
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.QuickMsgListJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.util.AndroidPlatformUtil

/**
 * activity is the host passed to SoftInputMonitor on start and stop; callback runs only after a
 * successful submit.
 */
class AddQuickMesSheet(
    val activity: Activity,
    var callback: (() -> Unit)? = null
) : BaseCenterSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {

    val liveApi by lazy {
        LiveApi()
    }

    companion object {
        /**
         * Character limit enforced in onTextChanged and shown as the counter's denominator.
         */
        const val MAXLEN = 100
    }

    init {
        setCancelable(false)
        this.findViewById<FilletTextView>(R.id.tv_cancel).setOnClickListener(this)
        this.findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener(this)
        // Paired with stopMonitor in onDetachedFromWindow; both calls must use the same activity
        // and listener.
        SoftInputMonitor.from(activity).startMonitor(this)
        this.findViewById<FakeBoldTextView>(R.id.tv_count).text = "0/${MAXLEN}"

        this.findViewById<RtlEditText>(R.id.et_msg).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var data = s.toString()
                val len = data.length
                // Pasting text that pushes the field to, say, 105 characters takes this branch.
                if (len > MAXLEN) {

                    // isShowToast(1000) gates the toast, so repeated overflow does not always
                    // stack messages.
                    if (ToastUtil.isShowToast(1000)) {
                        ToastUtil.showLENGTH_SHORT(context.getString(R.string.Max_length))

                    }

                    // Cut the text down to the maximum length
                    while (data.length > MAXLEN) {
                        // Drops one trailing character per pass; 105 characters take five passes
                        // to reach 100.
                        data = data.subSequence(0, data.length - 1).toString()
                    }

                    // setText fires this watcher again with exactly MAXLEN characters, which skips
                    // this branch and only refreshes the counter.
                    this@AddQuickMesSheet.findViewById<RtlEditText>(R.id.et_msg).setText(data)

                    // Replacing the text would otherwise move the cursor, so it is put back at the
                    // end.
                    this@AddQuickMesSheet.findViewById<RtlEditText>(R.id.et_msg)
                        .setSelection(data.length)

                }

                // Counter reads like "42/100"; the span covers only the current count's digits,
                // two characters for "42".
                val s1 = SpannableString(data.length.toString() + "/" + MAXLEN)

                if (data.isNotEmpty()) {
                    s1.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.CT_1)),
                        0,
                        data.length.toString().length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    findViewById<FakeBoldTextView>(R.id.tv_count).text = s1
                } else {
                    // Empty field shows "0/100" with only the "0" coloured CT_4.
                    s1.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.CT_4)),
                        0,
                        data.length.toString().length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    findViewById<FakeBoldTextView>(R.id.tv_count).text = s1
                }

            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty here, matching the trimmed check in
                // onClick.
                if (s.toString().trim().isEmpty()) {
                    findViewById<FilletTextView>(R.id.tv_confirm).filletViewModel
                        .setFillColor(resources.getColor(R.color.CG_3))
                    findViewById<FilletTextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.CT_3_live))

                } else {
                    findViewById<FilletTextView>(R.id.tv_confirm).filletViewModel
                        .setFillColor(resources.getColor(R.color.CM))
                    findViewById<FilletTextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.live_white))

                }

            }
        })

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted so the keyboard request runs after the current attach pass.
        post {
            AndroidPlatformUtil.showSoftInput(findViewById<RtlEditText>(R.id.et_msg), context)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SoftInputMonitor.from(activity).stopMonitor(this)
        AndroidPlatformUtil.hideSoftInput(context, findViewById<RtlEditText>(R.id.et_msg))
    }


    @LayoutRes
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_add_quick_mes
    }

    override fun onClick(v: View?) {
        if (v == findViewById<FilletTextView>(R.id.tv_cancel)) {
            dismiss()
        } else if (v == findViewById<FilletTextView>(R.id.tv_confirm)) {
            val trim = findViewById<RtlEditText>(R.id.et_msg).text?.trim()
            // Blank or whitespace-only input sends nothing, but the untrimmed text is what gets
            // sent.
            val isEmptyComment = trim.isNullOrEmpty()
            if (!isEmptyComment) {
                // The result is observed on the main thread and bound to the context's lifecycle;
                // callback and dismiss run only in the success handler.
                liveApi.commonWord(2, findViewById<RtlEditText>(R.id.et_msg).text.toString())
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent<QuickMsgListJson>(context))
                    .progressSubscribe({
                        callback?.invoke()
                        dismiss()
                    })
            }
        }
    }

    override fun onSoftInputVisibilityChanged(
        visible: Boolean,
        softInputHeight: Int,
        statusBarHeight: Int
    ) {

        if (visible) {
            val leftMargin: ViewGroup.LayoutParams =
                findViewById<FrameLayout>(R.id.container).layoutParams
            // Container height becomes activity height minus keyboard height, e.g. 2000 − 800 =
            // 1200 px, keeping the sheet above the keyboard.
            leftMargin.height = UIUtils.getActivityHeight(context) - softInputHeight
            findViewById<FrameLayout>(R.id.container).layoutParams = leftMargin
        } else {
            // When the keyboard hides, fresh MATCH_PARENT params restore the full size.
            findViewById<FrameLayout>(R.id.container).layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
