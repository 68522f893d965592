/*
 * Shows a centred, non-cancelable sheet for sending a greeting message to the post's member, with
 * an input field, a send button and a bottom spacer sized like the soft keyboard. The init block
 * wires the clicks, sizes the spacer, prefills any text and starts keyboard monitoring. Attaching
 * to the window measures minHeight and opens the keyboard. Later keyboard callbacks move the
 * spacer between minHeight and the keyboard height. A send only closes the sheet when it succeeds,
 * and every dismiss stops the monitor first.
 */
package com.global.live.ui.post.sheet

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.ImageView
import com.global.base.json.post.PostJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.chat.OnSendMessageListener
import com.global.live.widget.Loading
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import com.solvevio.util.AndroidPlatformUtil

class SayhiSendSheet (
    val activity: Activity,
    val postJson: PostJson? = null,
    content: String? = null
) : BaseCenterSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {

    /**
     * Half of the screen height left over after the dialog layout, set once by initHeight; it
     * stays 0 until that first layout pass has run.
     */
    var minHeight: Int = 0
    var submit :(()->Unit)?=null
    var softInputHeight = 0
    /**
     * Last keyboard visibility seen, so repeated callbacks reporting the same state change
     * nothing.
     */
    var visible = false

    init {
        setCancelable(false)
        findViewById<FilletTextView>(R.id.tv_sheet_send).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)

        softInputHeight =
            AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        // Fallback when no height is stored: a width of 1080 gives 1080 * 268 / 375 = 771 px after
        // integer division.
        if (softInputHeight == 0) softInputHeight = UIUtils.getScreenWidth() * 268 / 375
        findViewById<View>(R.id.view_bottom).layoutParams.height = softInputHeight

        findViewById<AvatarView>(R.id.sheet_avatar_view).setAvatar(postJson?.member ?: null)
        SoftInputMonitor.from(activity).startMonitor(this)
        // The send button is marked selected here by hand because the text watcher is only added
        // afterwards, in initListener, and never sees this setText.
        if (content != null && content.length > 0) {
            findViewById<RtlEditText>(R.id.et_input_data).setText(content)
            findViewById<RtlEditText>(R.id.et_input_data).setSelection(
                findViewById<RtlEditText>(R.id.et_input_data).text?.length ?: 0
            )
            findViewById<FilletTextView>(R.id.tv_sheet_send).isSelected = true
        }
        initListener()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_sayhi_send
    }

    private fun initListener(){
        findViewById<RtlEditText>(R.id.et_input_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Leading blanks are ignored, so input made only of spaces leaves the send button
                // unselected; onClick uses the same trimStart.
                val content = s?.toString()?.trimStart()
                findViewById<FilletTextView>(R.id.tv_sheet_send).isSelected = (content?.length?:0) > 0
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == findViewById<FilletTextView>(R.id.tv_sheet_send)){
            val content = findViewById<RtlEditText>(R.id.et_input_data).text?.toString()?.trimStart()
            // Empty or whitespace-only input sends nothing; the sent text loses leading whitespace
            // but keeps trailing whitespace.
            if (!content.isNullOrEmpty()) {
                Loading.showLoading(activity)
                // Without a post or member, the receiver id falls back to 0L.
                ChatProxy.sendMessage(activity, postJson?.member?.mid
                    ?: 0L, content, 1,object : OnSendMessageListener {
                    override fun onSendSuccess() {
                        Loading.dismiss(activity)
                        ToastUtil.showLENGTH_SHORT(R.string.success)
                        submit?.invoke()
                        dismiss()
                    }

                    // On failure only the loading indicator is removed, and the sheet stays open
                    // with its text.
                    override fun onSendFailed() {
                        Loading.dismiss(activity)
                    }

                },"feed_sayhi")
            }
        }else{
            if (v == findViewById<ImageView>(R.id.iv_sheet_close)){
                dismiss()
            }
        }
    }

    override fun onSoftInputVisibilityChanged(
        visible: Boolean,
        softInputHeight: Int,
        statusBarHeight: Int
    ) {
        if (this.visible != visible) {
            if (visible) {
                if (this.softInputHeight != softInputHeight) {
                    this.softInputHeight = softInputHeight
                }
                // The spacer grows only when the keyboard is taller than minHeight; otherwise it
                // keeps its previous height.
                if (softInputHeight > minHeight) {
                    findViewById<View>(R.id.view_bottom).layoutParams.height = softInputHeight
                }
            } else {
                // On hide the spacer shrinks to minHeight, which is still 0 if initHeight's layout
                // has not happened.
                findViewById<View>(R.id.view_bottom).layoutParams.height = minHeight
            }
            findViewById<View>(R.id.view_bottom).requestLayout()
            this.visible = visible
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initHeight()
        // The keyboard request is posted, so it runs after the current attach call returns.
        findViewById<RtlEditText>(R.id.et_input_data).post {
            AndroidPlatformUtil.showSoftInput(
                findViewById<RtlEditText>(R.id.et_input_data),
                mActivity as Context
            )
        }
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // Stops the monitor started in init before the sheet closes, so no keyboard callback
        // reaches a dismissed sheet.
        SoftInputMonitor.from(mActivity).stopMonitor(this)
        AndroidPlatformUtil.hideSoftInput(mActivity)
        super.dismiss(animate, listener)
    }

    private fun initHeight() {
        findViewById<FilletLayout>(R.id.layout_sheet_dialog).getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself, so only the first layout counts; a screen height of
                // 2000 and a dialog height of 800 give (2000 - 800) / 2 = 600.
                findViewById<FilletLayout>(R.id.layout_sheet_dialog).getViewTreeObserver().removeGlobalOnLayoutListener(this)
                minHeight = (UIUtils.getScreenHeight() - findViewById<FilletLayout>(R.id.layout_sheet_dialog).measuredHeight) / 2
            }
        })
    }
}
