/*
 * Shows a centred sheet with a close icon and an unlock button whose label is the VIP unlock
 * string followed by "1". The close icon only dismisses the sheet. The unlock button opens the VIP
 * home page URL from the live config, with an other_info parameter marking the visitor_pop source,
 * and then dismisses the sheet.
 */
package com.global.live.ui.me.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.live.app.R
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView

class SeeMeOpenVipSheet(activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {

    /**
     * The init block looks up iv_close and fltv_unlock_vip in this layout, so the layout must
     * contain both ids.
     */
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_see_me
    }

    init {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).text =
            resources.getString(R.string.Hiya_vip_unlock_pop) + "1"
    }

    override fun onClick(view: View?) {
        // Matches the clicked view against fresh lookups of the two bound views. A click from any
        // other view does nothing.
        if (view == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (view == findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip)) {
            // This is null when the config has no vip_config, and the null URL is still passed on
            // to the wrapper and the opener.
            var url: String? = LiveConfig.getLiveConfig().vip_config?.vip_homepage_url
            url =
                SchemeURIWrapper.addQueryParameterDecodeValue(url, "other_info", "{\"from\":\"visitor_pop\"}")
            HiyaBase.openActivityByUrl(
                context, url
            )
            dismiss()
        }
    }
}
