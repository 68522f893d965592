/*
 * Collects a four-digit room password in a centred sheet, using one hidden edit field whose text
 * is copied into four display boxes. The confirm button's selected state acts as its enable flag:
 * it is on only at four digits and, in mode 3, only when the entry differs from the old password.
 * On confirm, the room's broadcast is read from the cached room detail, or fetched if that is
 * absent. If a broadcast exists, a dialog asks for confirmation before the password goes to
 * finishLister and the sheet closes. The keyboard is opened on creation, on attach and on
 * digit-box taps, and it is closed on dismiss.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.util.AndroidPlatformUtil

/**
 * oldPassWord prefills the input and, when curMode is 3, is the value the new entry must differ
 * from before confirm can be selected.
 */
class PasswordCreateSheet(activity: Activity,oldPassWord:String?=null,var curMode:Long?) : BaseCenterSheet(activity), View.OnClickListener {
    init {
        // The four boxes only display digits; tapping any of them reopens the keyboard on et_data,
        // which holds the actual text.
        findViewById<AppCompatTextView>(R.id.et_1).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.et_2).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.et_3).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.et_4).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Mirrors the hidden input into the four digit boxes
            override fun afterTextChanged(s: Editable) {
                // Each length fills that many boxes and blanks the rest; for example, "12" gives
                // et_1 "1", et_2 "2", two empty boxes and an unselected confirm. The when has no
                // else, so lengths above four leave the boxes and confirm state as they were.
                when (s.length) {
                    0 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).setText("")
                        findViewById<AppCompatTextView>(R.id.et_2).setText("")
                        findViewById<AppCompatTextView>(R.id.et_3).setText("")
                        findViewById<AppCompatTextView>(R.id.et_4).setText("")
                        findViewById<FilletTextView>(R.id.tv_sheet_confirm).setSelected(false)
                    }
                    1 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).setText(s.toString().substring(0, 1))
                        findViewById<AppCompatTextView>(R.id.et_2).setText("")
                        findViewById<AppCompatTextView>(R.id.et_3).setText("")
                        findViewById<AppCompatTextView>(R.id.et_4).setText("")
                        findViewById<FilletTextView>(R.id.tv_sheet_confirm).setSelected(false)
                    }
                    2 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).setText(s.toString().substring(0, 1))
                        findViewById<AppCompatTextView>(R.id.et_2).setText(s.toString().substring(1, 2))
                        findViewById<AppCompatTextView>(R.id.et_3).setText("")
                        findViewById<AppCompatTextView>(R.id.et_4).setText("")
                        findViewById<FilletTextView>(R.id.tv_sheet_confirm).setSelected(false)
                    }
                    3 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).setText(s.toString().substring(0, 1))
                        findViewById<AppCompatTextView>(R.id.et_2).setText(s.toString().substring(1, 2))
                        findViewById<AppCompatTextView>(R.id.et_3).setText(s.toString().substring(2, 3))
                        findViewById<AppCompatTextView>(R.id.et_4).setText("")
                        findViewById<FilletTextView>(R.id.tv_sheet_confirm).setSelected(false)
                    }
                    4 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).setText(s.toString().substring(0, 1))
                        findViewById<AppCompatTextView>(R.id.et_2).setText(s.toString().substring(1, 2))
                        findViewById<AppCompatTextView>(R.id.et_3).setText(s.toString().substring(2, 3))
                        findViewById<AppCompatTextView>(R.id.et_4).setText(s.toString().substring(3, 4))
                        // In mode 3, re-entering the old value keeps confirm unselected; with old
                        // "1234", typing "1234" gives false and "1235" gives true.
                        // TextUtils.equals also handles a null oldPassWord, which simply never
                        // matches.
                        if(curMode!=null&&curMode==3L){
                            findViewById<FilletTextView>(R.id.tv_sheet_confirm).setSelected(!TextUtils.equals(oldPassWord,s.toString()))
                        }else{
                            findViewById<FilletTextView>(R.id.tv_sheet_confirm).setSelected(true)
                        }

                    }
                }

            }
        })
        findViewById<AppCompatEditText>(R.id.et_data).requestFocus()
        // The 300 ms delay gives the sheet time to appear before the keyboard is requested, and
        // requestFocus above has already made et_data the target.
        findViewById<AppCompatEditText>(R.id.et_data).postDelayed(Runnable {
            AndroidPlatformUtil.showSoftInput(
                findViewById<AppCompatEditText>(R.id.et_data),
                getMActivity()
            )
        }, 300)
        updateOnKeyListener()
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
         findViewById<FilletTextView>(R.id.tv_sheet_confirm).setOnClickListener(this)
        // Prefilling runs after the watcher is registered, so setText fills all four boxes and
        // sets confirm's state. The selection then puts the cursor at the end so that backspace
        // removes the last digit.
        if (!oldPassWord.isNullOrEmpty()){
            findViewById<AppCompatEditText>(R.id.et_data).setText(oldPassWord)
            findViewById<AppCompatEditText>(R.id.et_data).setSelection(findViewById<AppCompatEditText>(R.id.et_data).text.toString().length);
        }


    }

    /**
     * Created on first use, so a sheet that never confirms or updates builds no RoomApi.
     */
    private val roomApi by lazy {
        RoomApi()
    }
    /**
     * Receives the confirmed four-digit string from updatePassword1; the confirm path itself sends
     * nothing to the server.
     */
    var finishLister:((psw:String)->Unit)? = null

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_password_create
    }

    override fun onClick(v: View?) {
        // Every branch runs only when isFastClick() returns true; otherwise the click is dropped.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<AppCompatTextView>(R.id.et_1) || v == findViewById<AppCompatTextView>(R.id.et_2) || v == findViewById<AppCompatTextView>(R.id.et_3) || v == findViewById<AppCompatTextView>(R.id.et_4)) {
                AndroidPlatformUtil.showSoftInput(
                    findViewById<AppCompatEditText>(R.id.et_data),
                    getMActivity()
                )
            } else if (v == findViewById<FilletTextView>(R.id.tv_sheet_confirm)) {
                // An unselected confirm (fewer than four digits, or the old password in mode 3)
                // ignores taps.
                if (findViewById<FilletTextView>(R.id.tv_sheet_confirm).isSelected()) {
                    // Using the cached room detail first avoids a network call when the broadcast
                    // is already known.
                    val roomDetailJson = RoomInstance.getInstance().roomDetailJson
                    if (roomDetailJson?.broadcast != null) {
                        GLAlertDialog.Builder(context)
                            .setMessage(R.string.Lock_home)
                            .setConfirm(R.string.Confirm) { dialog ->
                                updatePassword1(findViewById<AppCompatEditText>(R.id.et_data).text.toString())
                            }.setCancel(R.string.cancel)
                            .show()
                    } else {
                        // Without cached detail, the broadcast is fetched by room id. Both
                        // outcomes read the current et_data text at the moment the password is
                        // handed over, not when the request was sent.
                        mainThread(
                            roomApi.getBroadcastByRoomid(
                                RoomInstance.getInstance().roomId
                            )
                        )
                            .progressSubscribe({
                                if (it?.broadcast != null) {
                                    GLAlertDialog.Builder(context)
                                        .setMessage(R.string.Lock_home)
                                        .setConfirm(R.string.Confirm) { dialog ->
                                            updatePassword1(findViewById<AppCompatEditText>(R.id.et_data).text.toString())
                                        }.setCancel(R.string.cancel)
                                        .show()
                                }else{
                                    updatePassword1(findViewById<AppCompatEditText>(R.id.et_data).text.toString())
                                }
                            })

                    }
                }
            } else if (v == findViewById<FakeBoldTextView>(R.id.tv_cancel_password)) {
                // Passing null goes through updatePassword's cancel path, which shows the
                // cancelled toast instead of the success one.
                updatePassword(null)
            } else if (v == findViewById<ImageView>(R.id.iv_sheet_close)) {
                dismiss()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting defers the keyboard request until the view is attached and queued to run, which
        // gives the focused field a window to open it against.
        post {
            AndroidPlatformUtil.showSoftInput(
                findViewById<AppCompatEditText>(R.id.et_data),
                getMActivity()
            )
        }
    }

    override fun dismiss(animDismiss: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animDismiss, listener)
        // The keyboard is hidden after the base dismiss, so it closes however the sheet is
        // dismissed, including through updatePassword1.
        AndroidPlatformUtil.hideSoftInput(getMActivity())
    }

    /**
     * Only hands the value to the listener and closes; if finishLister is null, the sheet just
     * dismisses.
     */
    private fun updatePassword1(password: String) {
        finishLister?.invoke(password)
        dismiss()
    }

    private fun updatePassword(password: String?) {
        // Logs a room_lock "use" event with the room id and host id before the request is sent.
        liveEvent(getMActivity(), "use", "room_lock", hashMapOf<String, Any?>()
            .apply {
                put("room_id", RoomInstance.getInstance().roomId)
                put("host_id", HiyaBase.mid)
            })
        AndroidPlatformUtil.hideSoftInput(getMActivity())
        // Focus is removed while the request runs so the digits cannot change. The onError block
        // restores it and reopens the keyboard so the user can retry.
        findViewById<AppCompatEditText>(R.id.et_data).setFocusable(false)
        findViewById<AppCompatEditText>(R.id.et_data).setFocusableInTouchMode(false)
        mainThread(roomApi.updatePassword(RoomInstance.getInstance().roomId, password))
            .compose(bindUntilEvent())
            .progressSubscribe({
                // The toast reflects whether a password was set or cleared: a non-empty value
                // shows Success, and null or empty shows Cancelled_successfully.
                if (!password.isNullOrEmpty()) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Success)
                } else {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Cancelled_successfully)
                }
                // Refreshing room detail after success lets the rest of the room pick up the new
                // lock state before the sheet closes.
                RoomHeartManager.getInstance().refreshDetail()
                dismiss()
            }, getMActivity(), onError = {
                AndroidPlatformUtil.showSoftInput(
                    findViewById<AppCompatEditText>(R.id.et_data),
                    getMActivity()
                )
                findViewById<AppCompatEditText>(R.id.et_data).setFocusableInTouchMode(true)
                findViewById<AppCompatEditText>(R.id.et_data).setFocusable(true)
                findViewById<AppCompatEditText>(R.id.et_data).requestFocus()
            })
    }

}
