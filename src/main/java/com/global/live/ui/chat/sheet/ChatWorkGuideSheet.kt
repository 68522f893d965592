/*
 * Shows a centered guide sheet that cannot be cancelled and steps through three panels in turn. It
 * starts on the button guide, then shows the content guide, then the chat-service panel. Each step
 * swaps panel visibility when its control is tapped. Construction wires all three controls to a
 * single onClick and colors a keyword inside two guide messages. The last control opens the chat
 * job web page from live config with a guide flag, then closes the sheet.
 */
package com.global.live.ui.chat.sheet

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.RtlImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import org.json.JSONObject

class ChatWorkGuideSheet(
    val activity: Activity,
    val buttonClick: (() -> Unit)? = null
) : BaseCenterSheet(activity), View.OnClickListener {
    /**
     * With cancelling off, back and outside taps do not close the sheet, so the ll_lv_enter branch
     * of onClick is the only place it dismisses itself.
     */
    init {
        setCancelable(false)
        findViewById<RtlImageView>(R.id.iv_button).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.ll_lv_enter).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_button_guide).visibility = View.VISIBLE
        setButtonGuideColorSpan()
        setGuideOneColorSpan()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_chat_work_guide
    }

    /**
     * Wraps the message's current text and colors only the first occurrence of the chat-work
     * keyword; any later occurrences keep the default color.
     */
    private fun setButtonGuideColorSpan() {
        val text = findViewById<FilletTextView>(R.id.tv_button_guide_mes).text
        val builder = SpannableString(text)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.CC_81))
        val keyword = resources.getString(R.string.Hiya_chat_work)
        val startIndex = text.indexOf(keyword)
        builder.setSpan(
            colorSpan,
            startIndex,
            startIndex + keyword.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<FilletTextView>(R.id.tv_button_guide_mes).text = builder
    }

    /**
     * Does the same for the second message, using the chat-service keyword.
     */
    private fun setGuideOneColorSpan() {
        val text = findViewById<FilletTextView>(R.id.tv_button_guide_mes1).text
        val builder = SpannableString(text)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.CC_81))
        val keyword = resources.getString(R.string.Hiya_chat_service)
        val startIndex = text.indexOf(keyword)
        builder.setSpan(
            colorSpan,
            startIndex,
            startIndex + keyword.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<FilletTextView>(R.id.tv_button_guide_mes1).text = builder
    }

    /**
     * Matches the tapped view against each control looked up by id, so only these three views
     * trigger a step.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<RtlImageView>(R.id.iv_button) -> {
                // The caller's callback runs before the panels switch, and it runs only on this
                // first step.
                buttonClick?.invoke()
                findViewById<ConstraintLayout>(R.id.cl_button_guide).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_content_guide).visibility = View.VISIBLE
            }
            findViewById<FilletTextView>(R.id.tv_next) -> {
                findViewById<ConstraintLayout>(R.id.cl_content_guide).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_chat_service).visibility = View.VISIBLE
            }
            findViewById<FilletLinearLayout>(R.id.ll_lv_enter) -> {
                // The guide flag travels with the URL so the opened page knows it was reached from
                // this guide.
                val value = JSONObject()
                value.put("guide", true)
                SchemeUtils.openActivityByUrl(
                    context,
                    LiveConfig.getLiveConfig().web_url_config?.chat_job_url,
                    "",
                    "",
                    value,
                    false
                )
                // Dismissing right after launching means tapping this entry ends the guide.
                dismiss()
            }
        }
    }
}
