/*
 * Shows a centred sheet where the user types a broadcast message of up to 30 characters and sends
 * it for the current room. A text watcher keeps the counter and the OK button's selected state in
 * step with the input. The OK click handler treats that selected state as its enabled flag.
 * Sending calls RoomApi and handles the result on the main thread: status 1 shows a success toast,
 * status 2 opens the wallet with the recharge amount, and an error only shows a toast. The
 * keyboard opens shortly after the sheet is shown and closes when it is dismissed.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.BroadCastCreateJson
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.util.AndroidPlatformUtil

class BroadCastCreateSheet(val activity: Activity, val json: BroadCastCreateJson?)
    : BaseCenterSheet(activity), View.OnClickListener {


    init {
        isCancelable = false
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var length = s.toString().length
                // Input is capped at 30 characters
                if (length > 30) {
                    val newText = s?.substring(0, 30)
                    findViewById<EditText>(R.id.et_content).setText(newText)
                    findViewById<EditText>(R.id.et_content).setSelection(newText?.length ?: 0)
                    length = 30
                }

                findViewById<TextView>(R.id.tv_count).text = "$length/30"
                // Selected marks the button as usable, which the click handler checks before
                // anything else.
                findViewById<FilletTextView>(R.id.tv_OK).isSelected = length > 0
            }

            override fun afterTextChanged(s: Editable?) {

            }
        });

        if (TextUtils.isEmpty(json?.cost_tips))
            // INVISIBLE hides the tips but keeps their space in the layout.
            findViewById<TextView>(R.id.tv_limit_time).visibility = View.INVISIBLE
        else
            findViewById<TextView>(R.id.tv_limit_time).text = json?.cost_tips

        findViewById<FilletTextView>(R.id.tv_OK).setOnClickListener {
            if (!findViewById<FilletTextView>(R.id.tv_OK).isSelected)
                return@setOnClickListener

            // Locked rooms are refused before any request; missing room details count as unlocked.
            val hasPassword = RoomInstance.instance.roomDetailJson?.room_info?.has_password ?: false
            if (hasPassword) {
                ToastUtil.showLENGTH_SHORT(R.string.The_room_is_locked)
                return@setOnClickListener
            }

            RoomApi().liveBroadcastCreate(findViewById<EditText>(R.id.et_content).text.trim().toString(), RoomInstance.instance.roomId)
                    .mainThread()
                    .subscribe({
                        when {
                            it?.status == 1 -> {
                                ToastUtil.showLENGTH_SHORT(R.string.Sent_successfully)
                            }

                            it != null && it.status == 2 -> {
                                HiyaBase.openWallet(context, "buy_broadcast", it.recharge_num)
                            }
                        }
                        // Any successful response closes the sheet, even with another status or a
                        // null body; the error branch leaves it open.
                        dismiss()
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                    })
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_broadcast_create
    }

    override fun onClick(v: View?) {

    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        // The keyboard request runs 80 ms after this call, while super.showOption runs at once.
        postDelayed({
            AndroidPlatformUtil.showSoftInput(findViewById<EditText>(R.id.et_content), context)
        }, 80)

        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun performDismiss() {
        super.performDismiss()
        // Hiding the keyboard needs the context to be an Activity.
        AndroidPlatformUtil.hideSoftInput(context as Activity)
    }
}
