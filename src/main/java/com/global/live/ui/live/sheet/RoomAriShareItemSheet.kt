/*
 * Shows a non-cancellable centered dialog that offers to share a prop with one user. It shows the
 * user's avatar and name and their remaining share count, with the count highlighted. The send
 * button calls LiveApi.sharingProp for the current room and that member. It passes dismiss as the
 * first callback to progressSubscribe, while the close icon dismisses the dialog directly.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GiftUserJson
import com.global.base.utils.ColorUtils
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class RoomAriShareItemSheet(activity: Activity, val liveUserJson: GiftUserJson) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_room_ari_share_item
    }

    init {
        // Back and outside taps do not close it; only the close icon or the share callback does.
        setCancelable(false)
        val avMember = findViewById<AvatarView>(R.id.av_member)
        avMember.setAvatar(liveUserJson.member)

        val shareCnt = resources.getString(R.string.Hiya_noble_share_remain, liveUserJson.sharing_prop_cnt?.toString())
        val text  = SpannableString(shareCnt)
        val span = ForegroundColorSpan(ColorUtils.parseColor("#FFBA09"))
        // The span covers the first place the count's text appears in the formatted string. For
        // example, count 5 in "You have 5 left" colours range [9, 10). If the template text holds
        // the same digits earlier, that earlier spot gets coloured instead.
        text.setSpan(span,shareCnt.indexOf(liveUserJson.sharing_prop_cnt.toString()),shareCnt.indexOf(liveUserJson.sharing_prop_cnt.toString())+
                liveUserJson.sharing_prop_cnt.toString().length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_cnt).text = text

        // Three colours are passed to the fillet model of the content background.
        findViewById<FilletLabelLinearLayout>(R.id.ll_content).filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#DCDDFF"), ColorUtils.parseColor("#FFFFFF"), ColorUtils.parseColor("#C6D5FF")))
        setClick()
        findViewById<FakeBoldTextView>(R.id.tv_topic).text = resources.getString(R.string.Hiya_noble_share_prop, liveUserJson.member?.name)
    }

    private fun setClick() {
        findViewById<FilletTextView>(R.id.tv_send).setOnClickListener {
            shareProp()
        }

        // Closing here sends no request.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    private fun shareProp() {
        // The room id falls back to 0 when unknown, and a null member id is passed as is. dismiss
        // sits only in the first callback, so the dialog stays open if that callback never runs.
        LiveApi().sharingProp(RoomInstance.getInstance().roomId ?: 0, liveUserJson.member?.id).mainThread().progressSubscribe({
            dismiss()
        }, mActivity)
    }
}
