/*
 * A centered sheet shown for a profile gift the user has not yet obtained. On construction it sets
 * the topic text and logs an analytics click event based on the gift id, then loads the gift's pop
 * icon. Only the close button dismisses it.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import com.global.base.json.account.ProfileGiftJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_profile_gift_no_get.view.*

class ProfileGiftNoGetSheet(
    val activity: Activity,
    var data: ProfileGiftJson? = null
) : BaseCenterSheet(activity), View.OnClickListener {

    init {
        setCancelable(false)
        iv_close.setOnClickListener(this)
        // Only ids 1 and 2 set a topic and send an event. Any other id, or null data, keeps the
        // layout's default topic and logs nothing.
        when (data?.id) {
            1L -> {
                tv_topic.text = resources.getString(R.string.Frame_which)
                val extra = hashMapOf<String, Any>()
                context.liveEvent("click", "head_award_view", extra)
            }

            2L -> {
                tv_topic.text = resources.getString(R.string.Ach_Medal)
                val extra = hashMapOf<String, Any>()
                context.liveEvent("click", "medal_award_view", extra)
            }
        }
        val wiv_gift = findViewById<WebImageView>(R.id.wiv_gift)
        wiv_gift.setImageURI(data?.pop_icon)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_profile_gift_no_get
    }

    override fun onClick(v: View?) {
        if (v == iv_close) dismiss()
    }
}
