/*
 * Shows the user's push notification settings as switches, where each server flag uses 0 for on
 * and 1 for off. During view setup the screen loads a PushSettingJson from the server, caches it
 * and checks the four switches from it. A press on any of the four sends all four flags, with the
 * changed one replaced and the rest taken from the cache. On success the cache is updated, and on
 * error the switch is flipped back. On each resume the screen checks whether system notifications
 * are enabled, then shows either a row that prompts for permission or the detailed rows.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PushSettingJson
import com.global.base.utils.TBUtils
import com.global.live.accont.AccountManager
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import kotlinx.android.synthetic.main.activity_push_setting.*

class PushSettingActivity : BaseActivity() {
    // This is refreshed in onResume and read by the switch_push listener.
    private var hasNotificationSetting = false
    private val liveApi = LiveApi()
    override fun initView() {
        // This listener has no isPressed guard. onResume sets this switch to false from code, but
        // that does not open the permission screen because isChecked is then false.
        switch_push.setOnCheckedChangeListener { _, isChecked ->
            if (!hasNotificationSetting && isChecked) {
                TBUtils.openNotificationPermission(this)
            }
        }
        // A push flag of 0 means the switch is on, 1 means it is off
        switch_friend.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            // Arguments are in this order: friend, live reminder, preview text, in-app. If the
            // load has not finished, the cache is null and the other three flags go out as 0,
            // which means on. For example, unchecking the friend switch sends (1, live, preview,
            // in-app).
            liveApi.liveMiscUpdatePushSetting(
                if (!isChecked) 1 else 0,
                pushSettingJson?.live_reminder_push ?: 0,
                pushSettingJson?.show_preview_text ?: 0,
                pushSettingJson?.app_inside_push ?: 0
            ).mainThread().progressSubscribe(
                {
                    // The cache changes only on success, so later presses on the other switches
                    // send the confirmed value.
                    pushSettingJson?.friend_msg_push = if (!isChecked) 1 else 0
                },
                this,
                true,
                onError = {
                    switch_friend.isChecked = !isChecked
                }
            )
        }
        switch_live.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            liveApi.liveMiscUpdatePushSetting(
                pushSettingJson?.friend_msg_push ?: 0,
                if (!isChecked) 1 else 0,
                pushSettingJson?.show_preview_text ?: 0,
                pushSettingJson?.app_inside_push ?: 0
            ).mainThread().progressSubscribe(
                {
                    pushSettingJson?.live_reminder_push = if (!isChecked) 1 else 0
                },
                this,
                true,
                onError = {
                    switch_live.isChecked = !isChecked
                }
            )
        }

        switch_show_preview_text.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            liveApi.liveMiscUpdatePushSetting(
                pushSettingJson?.friend_msg_push ?: 0,
                pushSettingJson?.live_reminder_push ?: 0,
                if (!isChecked) 1 else 0,
                pushSettingJson?.app_inside_push ?: 0
            ).compose(bindUntilEvent()).mainThread().progressSubscribe(
                {
                    pushSettingJson?.show_preview_text = if (!isChecked) 1 else 0
                },
                this,
                true,
                onError = {
                    switch_show_preview_text.isChecked = !isChecked
                }
            )
        }

        switch_accept_in_app_messages.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            liveApi.liveMiscUpdatePushSetting(
                pushSettingJson?.friend_msg_push ?: 0,
                pushSettingJson?.live_reminder_push ?: 0,
                pushSettingJson?.show_preview_text ?: 0,
                if (!isChecked) 1 else 0
            ).compose(bindUntilEvent()).mainThread().progressSubscribe(
                {
                    pushSettingJson?.app_inside_push = if (!isChecked) 1 else 0
                    // The in-app flag is also copied into the account's user info with the same
                    // 0-for-on meaning, then saved through saveToPreference.
                    AccountManager.getInstance().userInfo.app_inside_push =
                        if (isChecked) 0 else 1
                    AccountManager.getInstance()
                        .saveToPreference(AccountManager.getInstance().userInfo)
                },
                this,
                true,
                onError = {
                    switch_accept_in_app_messages.isChecked = !isChecked
                }
            )
        }
        // Checking the switches here fires their listeners, but each returns because nothing was
        // pressed.
        liveApi.liveMiscGetPushSetting().mainThread().compose(bindUntilEvent()).progressSubscribe(
            {
                pushSettingJson = it
                switch_friend.isChecked = it.friend_msg_push == 0
                switch_live.isChecked = it.live_reminder_push == 0
                switch_show_preview_text.isChecked = it.show_preview_text == 0
                switch_accept_in_app_messages.isChecked = it.app_inside_push == 0
            }, this, true
        )
    }

    // This stays null until the load in initView succeeds, and each successful update writes one
    // flag into it.
    var pushSettingJson: PushSettingJson? = null
    override fun onResume() {
        super.onResume()
        // This runs again when the user comes back from the system permission screen, so the rows
        // follow the new permission state.
        hasNotificationSetting = TBUtils.isNotificationEnabled(this)
        // With notifications disabled, only the prompt row is shown and its switch is unchecked.
        // The in-app messages row is not touched by either branch.
        if (!hasNotificationSetting) {
            fl_push.visibility = View.VISIBLE
            fl_friend.visibility = View.GONE
            fl_live.visibility = View.GONE
            switch_push.isChecked = hasNotificationSetting
            view_show_preview_text.visibility = View.GONE
            fl_show_preview_text.visibility = View.GONE
        } else {
            fl_push.visibility = View.GONE
            fl_friend.visibility = View.VISIBLE
            fl_live.visibility = View.VISIBLE
            view_show_preview_text.visibility = View.VISIBLE
            fl_show_preview_text.visibility = View.VISIBLE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_push_setting
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, PushSettingActivity::class.java))
        }
    }
}
