/*
 * Lets the user turn room invisibility on or off with one switch. When the screen is set up it
 * asks the server for the current status, and a status of 1 checks the switch. Each press by the
 * user sends 1 or 0 back to the server and shows a toast for the result. Error toasts show the
 * thrown error.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.api.live.BaseApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import kotlinx.android.synthetic.main.activity_privilege_setting.*

class PrivilegeSettingActivity : BaseActivity() {
    var curId = 0
    private val baseApi by lazy {
        BaseApi()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_privilege_setting
    }

    override fun initView() {
        // Any status other than 1 leaves the switch unchecked.
        baseApi.get_stealth_status().mainThread()
            .subscribe({
                switch_view_room_invisible.isChecked = (it.status == 1)
            }, {
                ToastUtil.showLENGTH_SHORT(it)
            })
        switch_view_room_invisible.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                baseApi.update_stealth_status(1).mainThread()
                    .subscribe({
                        ToastUtil.showLENGTH_SHORT(R.string.habi_room_invisible_open)
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                    })
            } else {
                baseApi.update_stealth_status(0).mainThread()
                    .subscribe({
                        ToastUtil.showLENGTH_SHORT(R.string.habi_room_invisible_close)
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                    })
            }
        }
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, PrivilegeSettingActivity::class.java))
        }
    }
}
