/*
 * Lets the user send a chat message to another member about their mood from a bottom sheet. The
 * init block shows the member's avatar and prefills the text field with a string built from the
 * member's feeling name. Confirm sends the field's text through ChatProxy.sendMessage and closes
 * the sheet only on success.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import com.global.base.json.account.MemberJson
import com.global.base.json.account.MoodDataJson
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.chat.OnSendMessageListener
import com.global.live.ui.post.adapter.PostMoodAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.sheet_other_mood_care.view.*

class OtherMoodCareSheet(
        activity: Activity,
        var memberJson: MemberJson?
) : BaseBottomSheet(activity), View.OnClickListener {
    init {
        setCancelable(false)
        tv_confirm.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        avatar_other.setAvatar(memberJson)
        et.setText(resources.getString(R.string.See_What_Happen, memberJson?.feeling?.name))
    }

    var moodAdapter: PostMoodAdapter? = null
    var selectMood: MoodDataJson? = null

    override fun getLayoutResId(): Int? = R.layout.sheet_other_mood_care

    override fun onClick(v: View?) {
        if (v == iv_close) {
            dismiss()
            // The soft keyboard is hidden after dismiss on both closing paths, here and after a
            // successful send.
            AndroidPlatformUtil.hideSoftInput(mActivity)
        } else if (v == tv_confirm) {
            // Text that is empty after trimming is rejected with a toast; a non-blank message is
            // sent untrimmed.
            if (et.text?.toString()?.trim()?.isEmpty() == true) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.fail_send))
                return
            }
            // With a null memberJson the tap does nothing.
            memberJson?.let {
                ChatProxy.sendMessage(mActivity, it.id, et.text?.toString(), 1, object : OnSendMessageListener {
                    override fun onSendSuccess() {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Send_Successful))
                        dismiss()
                        AndroidPlatformUtil.hideSoftInput(mActivity)
                    }

                    // On failure the sheet stays open and keeps the text, so the user can tap
                    // confirm again.
                    override fun onSendFailed() {

                    }
                }, null, false)
            }
        }
    }
}
