/*
 * Shows a centered prompt leading to the aristocracy page. A tap on the card opens the web URL
 * from live config with a "from" value of "pop_up" and closes the sheet, while a tap on the close
 * icon only closes it. isCancelable is switched off at construction, and a show event is logged.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLayout
import org.json.JSONObject

class VipGuideSheet(activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_vip_guide
    }

    override fun onClick(v: View?) {
        // One listener serves both views, told apart by comparing against the found views.
        if (v == findViewById<FilletLayout>(R.id.layout_sheet_dialog)) {
            val extMap = JSONObject()
            extMap.put("from", "pop_up")
            // The URL may be null when the web config is absent; it is passed on as is, and the
            // sheet closes either way.
            HiyaBase.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.aristocracy_url, "", "", extMap)
            dismiss()
        } else if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        }
    }

    init {
        isCancelable = false
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletLayout>(R.id.layout_sheet_dialog).setOnClickListener(this)
        liveEvent(context, "show", "pop_up")
    }
}
