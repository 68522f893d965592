/*
 * Shows a confirmation sheet after a mood is saved. It loads the current user's avatar and the
 * mood image, fills the Today_Mood message with the mood name, and colours that name in the text.
 * The ll_dynamics row opens PostCreateActivity with the mood and then dismisses. iv_close only
 * dismisses.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.account.MoodDataJson
import com.global.base.utils.GlideLoader
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.post.PostCreateActivity
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.user.AvatarView

class ChooseMoodSuccessSheet(activity: Activity, var moodData: MoodDataJson) :
    BaseBottomSheet(activity), View.OnClickListener {
    init {
        // Not cancellable, so the sheet closes only through the two click targets.
        setCancelable(false)
        findViewById<FilletLinearLayout>(R.id.ll_dynamics).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<AvatarView>(R.id.avatar_mine).setAvatar(AccountManager.getInstance().userInfo.avatar_urls)
        // The gif is preferred, and pic is used only when gif is null.
        GlideLoader.loadWebP(
            findViewById<WebImageView>(R.id.wiv_mood),
            moodData.gif ?: moodData.pic
        )
        findViewById<TextView>(R.id.tv_send_mes).text =
            resources.getString(R.string.Today_Mood, this.moodData.name)

        // Highlight the mood name inside the message
        val serStr = moodData.name ?: ""
        // The span is built over the already formatted message, so the search finds the name where
        // the string resource placed it.
        val spans = SpannableString(findViewById<TextView>(R.id.tv_send_mes).text)
        // Only the first occurrence is coloured. For example, in "My mood today is Happy" with
        // name "Happy", the index is 17 and the span covers 17 to 22.
        val defaultIndex = findViewById<TextView>(R.id.tv_send_mes).text.indexOf(serStr)
        // With INCLUSIVE_INCLUSIVE, text inserted at either edge of the name would also take the
        // colour.
        spans.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF881B")),
            defaultIndex, defaultIndex + serStr.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Replaces the plain text with the spanned copy.
        findViewById<TextView>(R.id.tv_send_mes).text = spans
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_choose_mood_success
    override fun onClick(v: View?) {
        when (v) {
            findViewById<FilletLinearLayout>(R.id.ll_dynamics) -> {
                PostCreateActivity.open(context, moodData = moodData)
                dismiss()
            }
            findViewById<ImageView>(R.id.iv_close) -> {
                dismiss()
            }
        }
    }
}
