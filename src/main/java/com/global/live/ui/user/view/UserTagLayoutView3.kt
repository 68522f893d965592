/*
 * Shows a member's impression tags as chips in a flow layout, followed by a round "add" button.
 * `setTags` rebuilds everything on each call: it clears the layout, merges `impressions` and then
 * `sys_impressions` into the shared `impressions` list, inflates one chip per entry, and appends
 * the button. With no tags at all, the view hides itself. The button's click checks whether the
 * member is the signed-in account and picks the tag editor or the read-only sheet.
 */
package com.global.live.ui.user.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ImpressionJson
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.user.sheet.UserMoreTagSheet
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.FlowLayout
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.fillet.FilletTextView

class UserTagLayoutView3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * The same list object is handed to `UserMoreTagSheet`, so each `setTags` call clears and
     * refills it in place.
     */
    val impressions = arrayListOf<ImpressionJson>()
    var memberJson: MemberJson? = null
    var clickTag: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_tag3, this)
    }

    fun setTags(memberJson: MemberJson?) {
        this.memberJson = memberJson
        // A null member only empties the flow layout; `impressions` and `visibility` keep their
        // previous values.
        findViewById<FlowLayout>(R.id.fl_add_tag).removeAllViews()
        if (memberJson == null) {
            return
        }
        impressions.clear()
        if (memberJson.impressions != null) {
            impressions.addAll(memberJson.impressions!!)
        }
        // User tags come first, then system tags; for example, 2 user tags and 1 system tag give 3
        // chips in that order.
        if (memberJson.sys_impressions != null) {
            impressions.addAll(memberJson.sys_impressions!!)
        }
        if (impressions.isNotEmpty()) {
            visibility = VISIBLE
            for (i in 0 until impressions.size) {
                val impressionJson = impressions[i]
                // Inflated without a parent, so the item's root `layout_*` attributes are not
                // applied; `FlowLayout` uses its default params.
                val transcribeContentView: View = LayoutInflater.from(context).inflate(R.layout.item_user_add_tag3, null)
                val tVTranscribeContent = transcribeContentView.findViewById<FilletTextView>(R.id.tv_add_tag)
                var text = impressionJson.words
                // A null word still gets a blank chip, so the chip count always equals
                // `impressions.size`.
                if (text == null) {
                    text = ""
                }
                tVTranscribeContent.text = text
                tVTranscribeContent.setOnClickListener(this)
                findViewById<FlowLayout>(R.id.fl_add_tag).addView(transcribeContentView)
            }
            // Trailing "add" button: own profile opens the tag editor, others see the full tag sheet
            val imageView = ImageView(context)
            // A 28dp square with 5dp start, top and bottom margins, so the button lines up with
            // the chips.
            val layoutParams = ViewGroup.MarginLayoutParams(UIUtils.dpToPx(28f), UIUtils.dpToPx(28f))
            layoutParams.marginStart = UIUtils.dpToPx(5f)
            layoutParams.topMargin = UIUtils.dpToPx(5f)
            layoutParams.bottomMargin = UIUtils.dpToPx(5f)
            imageView.setImageResource(R.drawable.ic_habi_profile_tag_add)
            imageView.setOnClickListener{
                // Both branches cast `context` to `Activity`, so this view must be inflated with
                // an `Activity` context or the cast throws.
                if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                    OpenPerfectUserUtils.openTag(context as Activity, 0, false, { flushMold: Int, tagStr: String? ->
                    }, null,null,false,0)

                } else {
                    UserMoreTagSheet(context as Activity, memberJson, impressions).showOption()
                }
            }
            findViewById<FlowLayout>(R.id.fl_add_tag).addView(imageView, layoutParams)
        } else {
            visibility = GONE
        }
    }

    override fun onClick(v: View?) {
    }

}
