/*
 * Renders a fixed 74dp row that summarizes users left without a reply: the last time, a count
 * badge and an overlapping strip of round avatars. Tapping the row opens NoReplyActivity with the
 * ids held in mItem and logs a click. mItem stays null until setItemData is called, so taps before
 * then pass null ids. Each setItemData call rebuilds the avatar strip from scratch.
 */
package com.global.live.ui.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.global.base.ext.glideLoad
import com.global.base.json.live.MissionMidDataJson
import com.global.base.utils.DateUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.glidehelp.GlideCircleWithBorder
import com.global.live.ui.chat.NoReplyActivity
import com.global.live.widget.fillet.FilletLabelTextView

class ChatJobNoReplyLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the latest data passed to setItemData; the click handler reads no_reply_mids from it
     * at tap time.
     */
    var mItem: MissionMidDataJson? = null;
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_job_no_reply, this);
        setOnClickListener{
            NoReplyActivity.open(context, mItem?.no_reply_mids)
            liveEvent(context, "click", "no_reply_user")
        }
        // Gives the row full width and a 74dp height when it is created in code.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(74f))
    }

    fun setItemData(data: MissionMidDataJson?) {
        mItem = data;
        // no_reply_time is treated as seconds and multiplied by 1000 to get milliseconds; null
        // data formats a time of 0.
        findViewById<TextView>(R.id.tv_time).text = DateUtils.getTimeFormat((data?.no_reply_time ?: 0L) * 1000)
        // A null or zero count hides the badge with INVISIBLE, so it keeps its space. The avatar
        // check below then sets the badge visibility again and overrides this choice.
        if ((data?.no_reply_cnt ?: 0L) > 0) {
            findViewById<FilletLabelTextView>(R.id.tv_cnt).text = data?.no_reply_cnt?.toString()
            findViewById<FilletLabelTextView>(R.id.tv_cnt).visibility = View.VISIBLE;
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_cnt).visibility = View.INVISIBLE;
        }
        // Cleared on every call so repeated binds do not stack old avatars.
        findViewById<LinearLayout>(R.id.fl_header).removeAllViews()
        // Null or empty avatars hide the badge, the strip and the time with GONE. Any avatar makes
        // all three VISIBLE.
        if ((data?.no_reply_avatars?.size ?: 0) < 1) {
            findViewById<FilletLabelTextView>(R.id.tv_cnt).visibility = View.GONE;
            findViewById<LinearLayout>(R.id.fl_header).visibility = View.GONE;
            findViewById<TextView>(R.id.tv_time).visibility = View.GONE;
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_cnt).visibility = View.VISIBLE;
            findViewById<LinearLayout>(R.id.fl_header).visibility = View.VISIBLE;
            findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE;
        }
        data?.no_reply_avatars?.forEachIndexed { index, s ->
            val iv = ImageView(context);
            val param = LinearLayout.LayoutParams(UIUtils.dpToPx(20f),UIUtils.dpToPx(20f))
            // Every avatar after the first gets a -4dp start margin so the 20dp circles overlap;
            // three avatars span 20+16+16 = 52dp.
            if (index != 0)param.marginStart = UIUtils.dpToPx(-4f);
            iv.layoutParams = param;
            // Loads url s as a circle with a 1dp live_white border and no placeholder.
            iv.glideLoad(
                s,
                null,
                CircleCrop(),
                GlideCircleWithBorder(UIUtils.dpToPxF(1f), ContextCompat.getColor(context, R.color.live_white))
            )
            findViewById<LinearLayout>(R.id.fl_header).addView(iv)
        }
    }


}
