/*
 * Shows a centered prompt with a chat user's avatar, name and a gender-dependent title. A
 * countdown then runs on the confirm button. Reaching zero opens the chat with "popup_auto", and
 * tapping confirm opens it with "popup_click". Cancel logs an exit event and finishes the
 * activity. The countdown runnable is posted in showOption and removed on every dismiss path.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.push.data.ChatUser
import com.global.live.ui.chat.ChatProxy
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class ExitAppSheet(
    val activity: Activity,
    val chatUser: ChatUser
) :
        BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId() = R.layout.dialog_exit_app

    // Counts down on the confirm button once a second and opens the chat when it reaches zero
    val runnable = object : Runnable {
        override fun run() {
            if (time <= 0) {
                dismiss()
                ChatProxy.open(activity, chatUser.id, "popup_auto")
            } else {
                findViewById<FilletTextView>(R.id.dialog_confirm).postDelayed(this, 1000)
            }
            findViewById<FilletTextView>(R.id.dialog_confirm).text = activity.getString(R.string.Accept) + "(" + time + ")"
            time--
        }
    }
    /**
     * Declared after runnable, but it is read only when the runnable runs after showOption, so it
     * is initialized by then. It is not reset, so a second show continues from the current value.
     */
    var time = 5

    init {
        interceptKeycodeBack = false
        findViewById<WebImageView>(R.id.wiv_cover).setImageURIStatic(chatUser.avatar_urls?.lowResolution, null, null)
        findViewById<TextView>(R.id.tv_name).text = chatUser.name

        // Gender 2 selects he_is_waiting, and every other value selects she_is_waiting.
        if (chatUser.gender == 2) {
            findViewById<FakeBoldTextView>(R.id.tv_title).text = resources.getString(R.string.he_is_waiting)
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_title).text = resources.getString(R.string.she_is_waiting)
        }

        findViewById<FilletTextView>(R.id.dialog_cancel).setOnClickListener {
            val map = HashMap<String, Any>()
            map["way"] = 1
            liveEvent(context, "exit", "app", map)
            dismiss()
            // Stops the countdown so the chat cannot auto-open after the activity finishes.
            findViewById<FilletTextView>(R.id.dialog_confirm).removeCallbacks(runnable)
            activity.finish()
        }
        findViewById<FilletTextView>(R.id.dialog_confirm).setOnClickListener {
            findViewById<FilletTextView>(R.id.dialog_confirm).removeCallbacks(runnable)
            ChatProxy.open(activity, chatUser.id, "popup_click")
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun showOption(rootView: ViewGroup, isTop: Boolean, isShowNav: Boolean): Boolean {
        // The first tick runs right away on the button's queue, so the countdown restarts with
        // every show.
        findViewById<FilletTextView>(R.id.dialog_confirm).post(runnable)
        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun performDismiss() {
        super.performDismiss()
        // Covers every dismiss path, including iv_close, so no pending tick later opens the chat.
        findViewById<FilletTextView>(R.id.dialog_confirm).removeCallbacks(runnable)
    }

    /**
     * Clicks are handled by the lambdas set in init.
     */
    override fun onClick(v: View?) {}
}
