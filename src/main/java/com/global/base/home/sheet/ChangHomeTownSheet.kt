/*
 * Shows a bottom sheet asking the user to confirm their hometown country, which is filled into the
 * message text. It reports a popup event on showing, on closing and on choosing to modify. The
 * sheet can't be cancelled, so only the close and modify buttons dismiss it.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.live.analytics.liveEvent
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

class ChangHomeTownSheet(activity: Activity) : BaseBottomSheet(activity) {

    init {
        id = R.id.id_chang_home_town_sheet
        setCancelable(false)
        setInterceptTouchEvent(false)
        // One map is shared by all three events. Each event sets action_name just before sending,
        // so the value is overwritten rather than added to.
        val map = hashMapOf<String, Any>()
        findViewById<TextView>(R.id.tv_content).text = context.resources.getString(
            R.string.Hiya_second_confirm_nation_popup,
            HiyaBase.user?.hometown_country_name
        )
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            map["action_name"] = "click_close_region_confirm"
            context.liveEvent("popup", "second_confirm_nation", map)
            dismiss()
        }
        findViewById<FilletTextView>(R.id.tv_modify).setOnClickListener {
            map["action_name"] = "click_modify_region_confirm"
            context.liveEvent("popup", "second_confirm_nation", map)
            HiyaBase.openEditInfoActivity(activity, "")
            dismiss()
        }
        // The show event is sent when the sheet is constructed, after the listeners are set.
        map["action_name"] = "show_popup_region_confirm"
        context.liveEvent("popup", "second_confirm_nation", map)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_change_home_town
    }
}
