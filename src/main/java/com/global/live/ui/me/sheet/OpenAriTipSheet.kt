/*
 * Shows a centered prompt for an aristocracy privilege the user lacks, chosen by the numeric type.
 * Init wires the close and unlock buttons to this sheet's click handler and tints the card. It
 * then fills the title, message, icon and button label from the aristocracy config entry that
 * matches type. On an unlock click, the same type picks a "from" tag that travels with the
 * aristocracy page URL, and the sheet then closes. Types 1 to 4 are the only handled values. Any
 * other type leaves the layout's default texts and sends an empty JSON object.
 */
package com.global.live.ui.me.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.utils.ColorUtils
import com.global.live.app.R
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletTextView
import org.json.JSONObject

class OpenAriTipSheet(activity: Activity, var type: Int) : BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Supplies the layout whose views the init block and onClick look up by id. Those lookups
     * assume iv_close, fltv_unlock_vip, tv_topic, tv_detail, iv_content and layout_sheet_dialog
     * exist in it.
     */
    override fun getLayoutResId(): Int? = R.layout.sheet_open_ari_tip

    init {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.fltv_unlock_vip).setOnClickListener(this)
        val layoutSheetDialog = findViewById<FilletLabelLayout>(R.id.layout_sheet_dialog)
        // Three colors parsed from hex strings are handed, in this order, to the card's fillet
        // view model.
        layoutSheetDialog.filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#DCDDFF"), ColorUtils.parseColor("#FFFFFF"), ColorUtils.parseColor("#C6D5FF")))
        // Each type shows the aristocracy config entry for the privilege that was hit
        when (type) {
            1 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = LiveConfig.getLiveConfig().ari_config?.open_forbid_follow?.title
                findViewById<TextView>(R.id.tv_detail).text = LiveConfig.getLiveConfig().ari_config?.open_forbid_follow?.msg
                findViewById<ImageView>(R.id.iv_content).glideLoad(LiveConfig.getLiveConfig().ari_config?.open_forbid_follow?.icon)
                // The button label formats the unlock string with the aristocracy name looked up
                // by the entry's level, so title, message, icon and label all read the same config
                // entry. Types 2 to 4 repeat this pattern with their own entry.
                findViewById<FilletTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_noble_privilege_unlock, LiveConfig.getLiveConfig().ari_name?.get(LiveConfig.getLiveConfig().ari_config?.open_forbid_follow?.level))
            }
            2 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = LiveConfig.getLiveConfig().ari_config?.open_failed_to_find?.title
                findViewById<TextView>(R.id.tv_detail).text = LiveConfig.getLiveConfig().ari_config?.open_failed_to_find?.msg
                findViewById<ImageView>(R.id.iv_content).glideLoad(LiveConfig.getLiveConfig().ari_config?.open_failed_to_find?.icon)
                findViewById<FilletTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_noble_privilege_unlock, LiveConfig.getLiveConfig().ari_name?.get(LiveConfig.getLiveConfig().ari_config?.open_failed_to_find?.level))
            }
            3 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = LiveConfig.getLiveConfig().ari_config?.homepage_background?.title
                findViewById<TextView>(R.id.tv_detail).text = LiveConfig.getLiveConfig().ari_config?.homepage_background?.msg
                findViewById<ImageView>(R.id.iv_content).glideLoad(LiveConfig.getLiveConfig().ari_config?.homepage_background?.icon)
                findViewById<FilletTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_noble_privilege_unlock, LiveConfig.getLiveConfig().ari_name?.get(LiveConfig.getLiveConfig().ari_config?.homepage_background?.level))
            }
            4 -> {
                findViewById<FakeBoldTextView>(R.id.tv_topic).text = LiveConfig.getLiveConfig().ari_config?.customized_push?.title
                findViewById<TextView>(R.id.tv_detail).text = LiveConfig.getLiveConfig().ari_config?.customized_push?.msg
                findViewById<ImageView>(R.id.iv_content).glideLoad(LiveConfig.getLiveConfig().ari_config?.customized_push?.icon)
                findViewById<FilletTextView>(R.id.fltv_unlock_vip).text = resources.getString(R.string.Hiya_noble_privilege_unlock, LiveConfig.getLiveConfig().ari_name?.get(LiveConfig.getLiveConfig().ari_config?.customized_push?.level))
            }
        }
    }

    override fun onClick(v: View?) {
        // Views are matched by comparing against fresh findViewById results, which return the same
        // view instances that had this listener set in init.
        if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (v == findViewById<FilletTextView>(R.id.fltv_unlock_vip)) {
            // Only the from key is set. For a type outside 1 to 4 the object stays empty but is
            // still passed along.
            val jsonObject = JSONObject()
            when (type) {
                1 -> jsonObject.put("from", "follow_pop")
                2 -> jsonObject.put("from", "find_pop")
                3 -> jsonObject.put("from", "background_pop")
                4 -> jsonObject.put("from", "push_pop")
            }
            // Opens the aristocracy page URL from web config with the JSON attached as extra info,
            // then dismisses the sheet.
            HiyaBase.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.aristocracy_url, otherInfoJson = jsonObject)
            dismiss()
        }
    }
}
