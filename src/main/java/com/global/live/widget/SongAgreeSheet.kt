package com.global.live.widget

import android.app.Activity

import com.global.base.utils.ToastUtil
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.music.UploadSongActivity
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.dialog_song_agree.view.*

class SongAgreeSheet(val activity: Activity, type: Int = 1, onClick: (() -> Unit)? = null) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int? = R.layout.dialog_song_agree

    init {
        if (type == 1) {  //上传音乐
            tv_title.text = resources.getString(R.string.Copyright_Protection_Notice)
            tv_content.text = resources.getString(R.string.Welcome_to_use_upload_function)
            tv_agree.text = resources.getString(R.string.I_agree_to_the_Copyright)
            // Tapping the agreement text only ever checks the box, never unchecks it, and also
            // opens the matching document page through OpenActivity2Utils.
            tv_agree.setOnClickListener {
                iv_select.setImageResource(R.drawable.ic_song_btn_checked)
                ll_agree.isSelected = true
                dialog_confirm.isSelected = true
                OpenActivity2Utils.openCopyRight(activity)
            }
        } else if (type == 2) { //演唱注意事项
            tv_title.text = resources.getString(R.string.Instructions_for_the)
            tv_content.text = resources.getString(R.string.Welcome_to_use_sing_function)
            tv_agree.text = resources.getString(R.string.I_agree_to_the_Instructions)
            tv_agree.setOnClickListener {
                iv_select.setImageResource(R.drawable.ic_song_btn_checked)
                ll_agree.isSelected = true
                dialog_confirm.isSelected = true
                OpenActivity2Utils.openSingUse(activity)
            }
        }

        // Both flags and the icon flip together, so the confirm gate below keeps matching the icon
        // shown.
        ll_agree.setOnClickListener {
            if (ll_agree.isSelected) {
                ll_agree.isSelected = false
                iv_select.setImageResource(R.drawable.ic_song_btn_uncheck)
                dialog_confirm.isSelected = false
            } else {
                iv_select.setImageResource(R.drawable.ic_song_btn_checked)
                ll_agree.isSelected = true
                dialog_confirm.isSelected = true
            }
        }

        dialog_confirm.setOnClickListener {
            if (dialog_confirm.isSelected) {
                if (type == 1) {
                    // The flag is written with apply(), so it is saved asynchronously while the
                    // upload screen opens.
                    AppInstances.getCommonPreference().edit().putBoolean("key_is_show_song_agree", true).apply()
                    UploadSongActivity.open(activity)
                    dismiss()
                } else if (type == 2) {
                    AppInstances.getCommonPreference().edit().putBoolean("key_is_show_song_use_agree", true).apply()
                    onClick?.invoke()
                    dismiss()
                }

            } else {
                if (type == 1) {
                    ToastUtil.showLENGTH_SHORT(R.string.Please_agree_to_the_Copyright)
                } else if (type == 2) {
                    ToastUtil.showLENGTH_SHORT(R.string.Please_agree_to_the_Instructions)
                }
            }
        }
    }
}
