/*
 * Shows a centered sheet whose message includes a random number, with a close button that
 * dismisses it.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.global.base.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlin.random.Random

/**
 * Describe: Open  private message
 */
class ChatOpenNotifySheet(activity: Activity) : BaseCenterSheet(activity) {

    init {
        findViewById<ImageView>(R.id.iv_close_sheet).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_chat_open_btn).setOnClickListener {
        }
        // Random.nextInt excludes the upper bound, so the number is between 300 and 499 and
        // differs with each new sheet.
        val openTextNum = Random.nextInt(300, 500)

        findViewById<TextView>(R.id.tv_chat_open_text).text =
            resources.getString(R.string.habi_welcome_alert, "$openTextNum")
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_chat_open_msg
    }
}
