/*
 * Shows a centered popup with a gift icon and a message in which the gift's name is highlighted,
 * and logs a show event when it is built. The popup closes itself after showTime unless the close
 * button or the bottom area closes it first. A click on the bottom area opens the gift sheet for
 * this gift in the current room, then dismisses. The delayed close posted in initView is removed
 * in onDetachedFromWindow, so it cannot run once the view has left the window.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.json.live.BlindCriticalMesJson
import com.global.base.utils.ColorUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class RoomCriticalShowSheet(activity: Activity, private val blindCriticalMesJson: BlindCriticalMesJson) : BaseCenterSheet(activity) {
    /**
     * Delay in milliseconds before the popup closes itself: 10000 ms is 10 seconds.
     */
    val showTime = 10000L
    val closeRunnable = Runnable {
        dismiss()
    }

    private fun initView() {
        val context = context
        liveEvent(context, "show", "crit_pop")
        postDelayed(closeRunnable, showTime)
        setCancelable(false)

        findViewById<ImageView>(R.id.iv_gift).glideLoad(blindCriticalMesJson.icon)
        val textColor = ForegroundColorSpan(ColorUtils.parseColor("#FFEC88"))
        val str = SpannableString(resources.getString(R.string.Hiya_magic_open_crit, blindCriticalMesJson.name)).apply {
            // The span starts where the name first appears in the formatted text. For example, if
            // the name "Rose" starts at index 5, the span covers 5 to 9.
            val foreIndex = this.indexOf(blindCriticalMesJson.name.toString())
            // The end is the start plus the name length. A null name adds 0, so the span is empty.
            setSpan(textColor, foreIndex, foreIndex + (blindCriticalMesJson.name?.length
                    ?: 0), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

        findViewById<TextView>(R.id.tv_mes).text = str

        findViewById<FrameLayout>(R.id.fl_click_bottom).setOnClickListener {
            // Both a gift id and a room id must be present. Otherwise the click does nothing and
            // the popup stays open.
            if (blindCriticalMesJson.gift_id != null && HiyaBase.getRoomId?.invoke() != null) {
                GiftUtils.openGiftSheet(
                    blindCriticalMesJson.gift_id!!,
                    HiyaBase.getRoomId!!.invoke()!!,
                    context,
                    "crit_pop"
                )
                dismiss()
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_critical_show
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(closeRunnable)
    }

    /**
     * Property initializers and init blocks run in declaration order. Because this block comes
     * after closeRunnable, the runnable already exists when initView posts it. Moving this block
     * above that field would post a null runnable.
     */
    init {
        initView()
    }
}
