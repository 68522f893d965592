/*
 * Shows a centered VIP upsell prompt for a hidden-presence privilege selected by the numeric type.
 * Init wires the close and unlock buttons to this sheet's click handler. It fills the title,
 * detail, picture and button label from string and drawable resources, appending the required VIP
 * level read from the VIP config. The unlock click turns the same type into a JSON "from" string
 * and attaches it as the other_info query parameter of the VIP homepage URL. It then opens that
 * URL and dismisses. Unlike the aristocracy sheet, content here comes from local resources and
 * only the level comes from config.
 */
package com.global.live.ui.me.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.live.app.R
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView

class OpenVipTipSheet(activity: Activity, var type: Int) : BaseCenterSheet(activity), View.OnClickListener {

    init {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).setOnClickListener(this)
        when (type) {
            1 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = resources.getString(R.string.Hiya_vip_hide_title)
                findViewById<TextView>(R.id.tv_detail).text = resources.getString(R.string.Hiya_vip_hide_information)
                findViewById<ImageView>(R.id.iv_content).setImageResource(R.drawable.ic_no_follow)
                // The level is appended by string concatenation, so a null config or level yields
                // the literal text null after the prompt.
                findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_vip_unlock_pop) + LiveConfig.getLiveConfig().vip_config?.open_anti_follow_level
            }
            // Types 0 and 3 share this content. Any type not listed in this when leaves the
            // layout's defaults untouched.
            0, 3 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = resources.getString(R.string.Hiya_vip_mysterious_visitor)
                findViewById<TextView>(R.id.tv_detail).text = resources.getString(R.string.Hiya_vip_mysterious_information)
                findViewById<ImageView>(R.id.iv_content).setImageResource(R.drawable.ic_me_see_sheet_center_bg)
                findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_vip_unlock_pop) + LiveConfig.getLiveConfig().vip_config?.open_stealth_level
            }
            2 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = resources.getString(R.string.Hiya_vip_record_title)
                findViewById<TextView>(R.id.tv_detail).text = resources.getString(R.string.Hiya_vip_record_information)
                findViewById<ImageView>(R.id.iv_content).setImageResource(R.drawable.ic_hide_send_gift)
                findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_vip_unlock_pop) + LiveConfig.getLiveConfig().vip_config?.open_hide_gift_history_level
            }
            4 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = resources.getString(R.string.Hiya_vip_room_title)
                findViewById<TextView>(R.id.tv_detail).text = resources.getString(R.string.Hiya_vip_room_information)
                findViewById<ImageView>(R.id.iv_content).setImageResource(R.drawable.ic_hide_enter)
                findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_vip_unlock_pop) + LiveConfig.getLiveConfig().vip_config?.open_stealth_room_level
            }
            5 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = resources.getString(R.string.Hiya_vip_rank_title)
                findViewById<TextView>(R.id.tv_detail).text = resources.getString(R.string.Hiya_vip_rank_information)
                findViewById<ImageView>(R.id.iv_content).setImageResource(R.drawable.ic_list_hide)
                findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_vip_unlock_pop) + LiveConfig.getLiveConfig().vip_config?.open_stealth_rank_level
            }
            6 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = resources.getString(R.string.Hiya_vip_hidden_title)
                findViewById<TextView>(R.id.tv_detail).text = resources.getString(R.string.Hiya_vip_hidden_information)
                findViewById<ImageView>(R.id.iv_content).setImageResource(R.drawable.ic_hide_vip_identify)
                findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_vip_unlock_pop) + LiveConfig.getLiveConfig().vip_config?.open_hide_vip_level
            }
        }
    }

    /**
     * Declared after init, but the init lookups still need this layout's views (iv_close,
     * fltv_unlock_vip, tv_topic, tv_detail, iv_content) to be present.
     */
    override fun getLayoutResId(): Int? = R.layout.sheet_me_see

    override fun onClick(v: View?) {
        // Views are compared with the instances findViewById returns again here, the same ones
        // whose listener was set in init.
        if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (v == findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip)) {
            // The from value is ready-made JSON text rather than a JSONObject. Type 3 and any
            // unlisted type fall to else and produce null.
            val from = when (type) {
                0 -> "{\"from\":\"mysterious_pop\"}"
                1 -> "{\"from\":\"online_hide_pop\"}"
                2 -> "{\"from\":\"hide_gift\"}"
                4 -> "{\"from\":\"hide_room\"}"
                5 -> "{\"from\":\"hide_rank\"}"
                6 -> "{\"from\":\"vip_hide\"}"
                else -> null
            }
            // The JSON text goes in as the other_info query parameter of the VIP homepage URL from
            // config, and that combined URL is what gets opened.
            val url = SchemeURIWrapper.addQueryParameterDecodeValue(LiveConfig.getLiveConfig().vip_config?.vip_homepage_url, "other_info", from)
            HiyaBase.openActivityByUrl(context, url)
            // The sheet closes right after the page is requested, as it does in the close branch.
            dismiss()
        }
    }
}
