/*
 * Shows a non-cancelable bottom sheet that lists a member's impression tags as colored chips in a
 * flow layout, titled by the member's gender. The constructor wires the close icon, fills the tags
 * once and picks the title, so the sheet is ready when shown. An explicit impressions list
 * replaces the member's own lists; otherwise the member's impressions and then sys_impressions are
 * appended.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ImpressionJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.FlowLayout
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

class UserMoreTagSheet constructor(val activity: Activity, val memberJson: MemberJson?, val impressions: ArrayList<ImpressionJson>? = null) : BaseBottomSheet(activity) {
    val dp6 by lazy { UIUtils.dpToPx(6f) }

    override fun getLayoutResId() = R.layout.sheet_user_more_tag

    init {
        // Back press and outside taps do not close the sheet, so the close icon is the way out.
        setCancelable(false)
        // The dismiss runs only when FastClickUtils.isFastClick() returns true.
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener { if (FastClickUtils.isFastClick()) dismiss() }
        if (impressions != null) {
            setTags(impressions)
        } else {
            // Each call appends to the same FlowLayout, so impressions come first and
            // sys_impressions follow.
            setTags(memberJson?.impressions)
            setTags(memberJson?.sys_impressions)
        }
        // A gender of 1 gives the "Her" title; any other value, including a null member, gives
        // "His".
        val isHer = memberJson?.gender == 1
        if (isHer) {
            findViewById<FakeBoldTextView>(R.id.tv_sheet_title).setText(R.string.Her_label)
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_sheet_title).setText(R.string.His_label)
        }
    }

    fun setTags(tags: List<ImpressionJson>?) {
        if (tags.isNullOrEmpty()) return
        // Colors cycle by index; with a 5-color palette, the tag at i = 7 takes color 2. The index
        // restarts at 0 on each call, so the sys_impressions colors start the palette over.
        for (i in tags.indices) {
            val tagItem = tags[i]
            // The view is inflated without a parent, so it is not attached until addView below.
            val root = LayoutInflater.from(context).inflate(R.layout.item_user_add_tag, null)
            val tvAddTag = root.findViewById<FilletTextView>(R.id.tv_add_tag)
            tvAddTag.filletViewModel.fillColor = OpenPerfectUserUtils.tagTextBgColcor[i % OpenPerfectUserUtils.tagTextBgColcor.size]
            tvAddTag.setTextColor(OpenPerfectUserUtils.tagTextTColcor[i % OpenPerfectUserUtils.tagTextTColcor.size])
            // A null text shows as an empty chip rather than failing.
            val tmpTag = tagItem.words ?: ""
            tvAddTag.text = tmpTag
            (tvAddTag.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = dp6
                bottomMargin = dp6
                marginStart = dp6
                marginEnd = dp6
            }
            findViewById<FlowLayout>(R.id.fl_add_tag).addView(root)
        }
    }
}
