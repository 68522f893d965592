/*
 * Shows one switch tied to the account's hi_switch value, where 0 means checked and 1 means
 * unchecked. When the user presses the switch, new_user_hi_config is sent with the matching value.
 * The local hi_switch is written only after the request succeeds. On failure a toast is shown and
 * hi_switch keeps its old value.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent

import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.live.BaseApi
import com.global.live.app.R
import com.global.live.base.BaseActivity

import kotlinx.android.synthetic.main.activity_new_task_setting.*

class NewTaskSettingActivity : BaseActivity() {

    private val baseApi: BaseApi by lazy {
        BaseApi()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_task_setting
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        // Sets the start state before the listener is attached, so this assignment does not start
        // a request.
        switch_view_chat_open.isChecked = AccountManager.getInstance().userInfo.hi_switch == 0
        switch_view_chat_open.setOnCheckedChangeListener { view, isChecked ->
            // Only react to changes made by the user, not programmatic ones
            if (!view.isPressed) {
                return@setOnCheckedChangeListener
            }
            // Checked sends 0 and unchecked sends 1, the same mapping used when the state is read.
            if (isChecked) {
                baseApi.new_user_hi_config(0).mainThread().subscribe({ AccountManager.getInstance().userInfo.hi_switch = 0 }, {
                    ToastUtil.showLENGTH_SHORT(it)
                })
            } else {
                baseApi.new_user_hi_config(1).mainThread().subscribe({ AccountManager.getInstance().userInfo.hi_switch = 1 }, {
                    ToastUtil.showLENGTH_SHORT(it)
                })
            }
        }
    }

    companion object {
        /**
         * Starts the screen with a plain Intent that carries no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, NewTaskSettingActivity::class.java))
        }
    }
}
