/*
 * Inflates a dismissible tip banner whose whole area logs a "show" event and then opens the
 * settings screen with argument 1, while a close icon hands control to the host through
 * onClickClose. At construction the tip text is chosen by type, and the switch name inside it is
 * recolored with an inline span.
 */
package com.global.live.ui.live.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.me.SetingsActivity

/**
 * type is read only in init; 1 selects the stranger variant of both the event source and the tip
 * text, and any other value selects the im variant.
 */
class ChatDisturbLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, val type: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the host after construction; while it is null, tapping the close icon does nothing.
     * The icon has its own listener, so that tap does not open settings.
     */
    var onClickClose: (() -> Unit)? = null;
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_im_disturb_on, this);
        setOnClickListener{

            val map = HashMap<String, Any>()
            if (type == 1) {
                map["from"] = "strange"
            } else {
                map["from"] = "im"
            }
            // The event is logged before SetingsActivity.open, so it is sent even if opening the
            // screen fails.
            liveEvent(context, "show", "disturb_switch", map)
            SetingsActivity.open(context, 1)
        }
        setStrangerMsg();
        findViewById<ImageView>(R.id.iv_tip_close).setOnClickListener {
            onClickClose?.invoke()
        }
    }

    //陌生人消息设置
    private fun setStrangerMsg() {
        var tipText = if (type == 1) R.string.the_switch_is_on else R.string.do_you_want_turn;

        val tipString: CharSequence = resources.getString(tipText)
        val spannableString = SpannableString(tipString)
        val eventName: String = resources.getString(R.string.Anti_disturb_switch_new)
        // indexOf returns -1 when the tip does not literally contain the switch name; the text is
        // then shown without any coloring.
        val start: Int = tipString.indexOf(eventName)
        if (start == -1) {
            findViewById<TextView>(R.id.tv_tip_text).text = tipString;
            return
        }
        // end is exclusive: a name of length 6 found at index 10 colors characters 10 through 15.
        val end: Int = start + resources.getString(R.string.Anti_disturb_switch_new).length
        spannableString.setSpan(
            ColorSpan(resources.getColor(R.color.CM)),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tv_tip_text).text = spannableString;
    }

    /**
     * Extends ClickableSpan only for its draw hook; onClick is empty, so the span changes how the
     * name is painted and does not add its own tap action.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {}
        override fun updateDrawState(paint: TextPaint) {
            // super applies the default link color and underline first; the two lines below
            // override both.
            super.updateDrawState(paint)
            paint.isUnderlineText = false // 去掉下划线
            paint.color = color
        }
    }
}
