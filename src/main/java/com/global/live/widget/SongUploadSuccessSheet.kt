/*
 * A confirm tap dismisses the sheet first and then calls onBackPressed on the passed activity, so
 * confirming also leaves the screen behind it.
 */
package com.global.live.widget

import android.app.Activity

import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.dialog_song_upload_success.view.*

//音乐：上传成功弹窗
class SongUploadSuccessSheet(val activity:Activity) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int? = R.layout.dialog_song_upload_success

    init {
        dialog_confirm.setOnClickListener {
            dismiss()
            activity.onBackPressed()
        }
    }
}
