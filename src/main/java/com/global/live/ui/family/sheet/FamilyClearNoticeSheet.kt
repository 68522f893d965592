/*
 * Shows a centred sheet that the user cannot cancel. It displays a level-down prompt followed by a
 * coloured, underlined "Learn More" link, which opens the family web page. All setup happens in
 * init: the layout's text view gets link handling and the spanned text, and the close button
 * dismisses the sheet.
 */
package com.global.live.ui.family.sheet

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_family_clear_notice.view.*
import org.json.JSONObject

class FamilyClearNoticeSheet(val activity: Activity, level_down_prompt: String) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_family_clear_notice
    }

    init {
        // With cancelling off, the close button's dismiss is the sheet's own way to close.
        setCancelable(false)
        setId(R.id.id_family_clear_notice_sheet)
        // Without a LinkMovementMethod, the ClickableSpan would draw but never receive taps.
        tv_notifications_content.movementMethod = LinkMovementMethod()
        val prompt = activity.getString(R.string.Learn_More)
        val spannableString = SpannableString(level_down_prompt + prompt)
        // The span covers only the appended "Learn More" text. For example, a 20-character prompt
        // and a 10-character suffix give a span from 20 to 30.
        val start = level_down_prompt.length
        val end = spannableString.length
        if (start >= 0 && end <= spannableString.length) {
            spannableString.setSpan(
                ColorSpan(ContextCompat.getColor(activity, R.color.CM)),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        tv_notifications_content.text = spannableString
        tv_notifications_open.setOnClickListener {
            if (!FastClickUtils.isFastClick()) return@setOnClickListener
            dismiss()
        }
    }

    /**
     * A clickable span that draws its text in the given colour, underlined, and opens the family
     * page on tap.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            // This opens the page only when isFastClick returns true.
            if (FastClickUtils.isFastClick()) {
                val jsonArgus = JSONObject()
                jsonArgus.put("unfold", 6)
                val web_url_config = LiveConfig.liveConfig.web_url_config
                // The URL is null when web_url_config or family_url is missing, and it is passed
                // on as is.
                val url = web_url_config?.family_url
                SchemeUtils.openActivityByUrl(activity, url, "", "", jsonArgus, false)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // The super call applies the default link styling first, and then the underline and
            // the colour set here override it.
            super.updateDrawState(ds)
            ds.isUnderlineText = true
            ds.color = color
        }
    }
}
