/*
 * Shows an invitation in a center sheet with an avatar, name, message and ID taken from the JSON.
 * The views are bound and the click handlers are set once, in init. The invite button opens the
 * JSON's URL, and the close icon dismisses the sheet. Each call to showOption logs a show event
 * before the base class displays the sheet.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.json.live.BDInviteJson
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.user.AvatarView

class BDInviteSheet(val activity: Activity, val json: BDInviteJson?) : BaseCenterSheet(activity),
    View.OnClickListener {

    init {
        // Cancel is turned off, so the close icon's dismiss is the only way out that this code
        // wires up.
        setCancelable(false)
        findViewById<AvatarView>(R.id.avatar_view_invite).setAvatar(json?.avatar)
        findViewById<TextView>(R.id.tv_invite_nick).text = json?.name
        findViewById<TextView>(R.id.tv_invite_text).text = json?.msg
        // If json is null, the string template renders this as "ID:null".
        findViewById<TextView>(R.id.tv_invite_uid).text = "ID:${json?.mid}"
        findViewById<TextView>(R.id.tv_invite_btn).setOnClickListener {
            // Opening the URL does not dismiss the sheet.
            HiyaBase.openActivityByUrl(activity, json?.url)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun onClick(v: View) {
    }

    override fun getLayoutResId() = R.layout.view_bd_invite
    override fun showOption(rootView: ViewGroup, isTop: Boolean, isShowNav: Boolean): Boolean {
        // An empty map is sent, so the event carries only its name and the "show" action.
        val eventMap = HashMap<String, Any?>()
        activity.liveEvent("bd_new_users_registration_pop", "show", eventMap)
        return super.showOption(rootView, isTop, isShowNav)
    }
}
