/*
 * A non-cancelable centered dialog that announces a medal. On construction it shows the medal's
 * icon and name and logs a "show"/"pop" analytics event tagged with the caller's from value. The
 * close button only dismisses it. The other button opens the medal wall URL from the live config,
 * tagged as coming from this popup, and then dismisses.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.json.account.MedalJson
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class GetMedalSheet(activity: Activity, medalJson: MedalJson, from: Int) : BaseCenterSheet(activity), View.OnClickListener {
    init {
        // The dialog is not cancelable, so the two buttons are the ways out.
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_go_to_medal_wall).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_medal_icon).glideLoad(medalJson.icon)
        findViewById<TextView>(R.id.tv_detail).text = medalJson.name
        context.liveEvent("show", "pop", HashMap<String, Any>().apply {
            put("from", from)
        })
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_get_medal
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (v == findViewById<FilletTextView>(R.id.tv_go_to_medal_wall)) {
            // The URL is null when new_medal_config is null, and it is passed on as is to the
            // wrapper and to openActivityByUrl.
            var url = LiveConfig.getLiveConfig().new_medal_config?.url
            // This adds other_info={"from":"medal_pop"} so the opened page can tell the visit came
            // from this popup.
            url = SchemeURIWrapper.addQueryParameterDecodeValue(url, "other_info", "{\"from\":\"medal_pop\"}")
            HiyaBase.openActivityByUrl(context, url)
            dismiss()
        }
    }
}
