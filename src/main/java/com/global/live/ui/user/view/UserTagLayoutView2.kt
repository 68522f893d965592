/*
 * Variant tag strip that merges the member's impressions, the system impressions and a generated
 * "joined for days" entry into one list and shows up to eight of them as coloured chips. setTags
 * rebuilds that shared impressions list and refills the flow layout. onClick then either opens the
 * tag editor for the own profile or passes the full list to UserMoreTagSheet. The count callback
 * shows the button for other users once any chip is placed, and setMaxLine limits the rows through
 * the flow layout.
 */
package com.global.live.ui.user.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ImpressionJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.user.sheet.UserMoreTagSheet
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.FlowLayout
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView

class UserTagLayoutView2 : FrameLayout, View.OnClickListener {
    var memberJson: MemberJson? = null

    /**
     * Invoked on every click that passes the fast-click check, before routing to the editor or the
     * sheet.
     */
    var clickTag: (() -> Unit)? = null
    /**
     * Rebuilt by each setTags call for a non-null member; onClick hands the whole list, including
     * entries beyond the eighth chip, to the sheet.
     */
    val impressions:ArrayList<ImpressionJson> = arrayListOf()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_tag, this)
        findViewById<RtlImageView>(R.id.iv_add_tag).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.fll_emply).setOnClickListener(this)
        // Unlike the first variant, this does not compare counts: for another user the button
        // becomes visible as soon as at least one chip is placed.
        findViewById<FlowLayout>(R.id.fl_add_tag).setCountChangeListener {
            if (it <= 0) return@setCountChangeListener
            if (!AccountManager.getInstance().isSelf(memberJson?.id)) {
                findViewById<RtlImageView>(R.id.iv_add_tag).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Forwards to the FlowLayout's maxLine property.
     */
    fun setMaxLine(maxLine: Int) {
        findViewById<FlowLayout>(R.id.fl_add_tag).maxLine = maxLine
    }

    fun setTags(memberJson: MemberJson?) {
        this.memberJson = memberJson
        findViewById<FlowLayout>(R.id.fl_add_tag).removeAllViews()
        // A null member leaves the chips cleared but keeps the view's visibility and the
        // impressions list as they were.
        memberJson?: return
        impressions.clear()
        memberJson.impressions?.let { impressions.addAll(it) }
        memberJson.sys_impressions?.let { impressions.addAll(it) }
        // A null joined_days is shown as 0; this entry is always appended after the user and
        // system impressions.
        impressions.add(ImpressionJson(words = context.getString(R.string.Joined_for_days,(memberJson.joined_days?:0L).toString())))
        if (impressions.isNullOrEmpty()) {
            if (AccountManager.getInstance().isSelf(memberJson.id)) {
                visibility = VISIBLE
                findViewById<FilletLinearLayout>(R.id.fll_emply).visibility = View.VISIBLE
            } else
                visibility = GONE
            return
        }
        visibility = VISIBLE
        // Shown for every profile without a needMore check; only the own profile swaps in
        // ic_user_add_tag2, and others keep the image set in the layout.
        findViewById<RtlImageView>(R.id.iv_add_tag).visibility = View.VISIBLE
        if (AccountManager.getInstance().isSelf(memberJson.id)) {
            findViewById<RtlImageView>(R.id.iv_add_tag).setImageResource(R.drawable.ic_user_add_tag2)
        }
        findViewById<FilletLinearLayout>(R.id.fll_emply).visibility = View.GONE
        for ((index, tag) in impressions.withIndex()) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_user_add_tag, null)
            val tvTag = itemView.findViewById<FilletTextView>(R.id.tv_add_tag)
            tvTag.getFilletViewModel()
                .setFillColor(OpenPerfectUserUtils.tagTextBgColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size])
            // Text colours index tagTextTColcor with the size of tagTextBgColcor, so both arrays
            // must be at least that long.
            tvTag.setTextColor(OpenPerfectUserUtils.tagTextTColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size])
            tvTag.setText(tag.words ?: "")
            tvTag.setOnClickListener(this)
            findViewById<FlowLayout>(R.id.fl_add_tag).addView(itemView)
            // With 5 user tags, 4 system tags and the joined entry (10 in all), chips are made for
            // indices 0 to 7, while the sheet still receives all 10.
            if (index == 7) break
        }

    }

    override fun onClick(v: View) {
        if (FastClickUtils.isFastClick()) {
            clickTag?.invoke()
            if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                // The editor's result code and message are ignored here, so this view is not
                // refreshed from inside.
                OpenPerfectUserUtils.openTag(context as Activity, onReturn = { _: Int, _: String? ->

                })
            } else {
                UserMoreTagSheet(context as Activity, memberJson, impressions).showOption()
            }
        }
    }
}
