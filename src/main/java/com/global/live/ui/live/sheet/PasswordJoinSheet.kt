/*
 * Collects a four-character room password through one hidden input and asks the server to join the
 * room with it. A text watcher copies each typed character into four display boxes and calls join
 * when the fourth one arrives. join locks the input, optionally times the request with a Firebase
 * trace, and calls RoomApi.liveJoin2 on the main thread. On success it either hands the room
 * detail to the caller or opens the room itself, then dismisses; on failure it shows an alert or
 * unlocks the input for another try.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.TraceUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.solvevio.network.ClientErrorException
import com.solvevio.util.AndroidPlatformUtil
import org.json.JSONObject

/**
 * A centered sheet for one room. from and ext are forwarded to the join request and to
 * OpenRoomUtils. success, when set, replaces the built-in room opening. close, when set, replaces
 * plain dismissal on the close button and the blocking alert.
 */
class PasswordJoinSheet(
    activity: Activity,
    val from: String,
    val roomId: Long,
    val ext: JSONObject? = null,
    val success: ((RoomDetailJson) -> Unit)? = null,
    val close: (() -> Unit)? = null
) : BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Created on the first join call, not when the sheet opens.
     */
    private val roomApi: RoomApi by lazy { RoomApi() }

    init {
        // The four boxes only display characters; tapping any of them reopens the keyboard for the
        // hidden et_data field.
        findViewById<AppCompatTextView>(R.id.et_1).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.et_2).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.et_3).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.et_4).setOnClickListener(this)

        // Mirror the hidden input into the four digit boxes; join once all four are entered
        findViewById<AppCompatEditText>(R.id.et_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Lengths above four match no branch, so the boxes keep their last values and join
                // is not called again. Each branch rewrites all four boxes, so deleting characters
                // also blanks the boxes after them.
                when (s!!.length) {
                    1 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<AppCompatTextView>(R.id.et_2).text = ""
                        findViewById<AppCompatTextView>(R.id.et_3).text = ""
                        findViewById<AppCompatTextView>(R.id.et_4).text = ""
                    }
                    2 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<AppCompatTextView>(R.id.et_2).text = s.toString().substring(1, 2)
                        findViewById<AppCompatTextView>(R.id.et_3).text = ""
                        findViewById<AppCompatTextView>(R.id.et_4).text = ""
                    }
                    3 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<AppCompatTextView>(R.id.et_2).text = s.toString().substring(1, 2)
                        findViewById<AppCompatTextView>(R.id.et_3).text = s.toString().substring(2, 3)
                        findViewById<AppCompatTextView>(R.id.et_4).text = ""
                    }
                    4 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<AppCompatTextView>(R.id.et_2).text = s.toString().substring(1, 2)
                        findViewById<AppCompatTextView>(R.id.et_3).text = s.toString().substring(2, 3)
                        findViewById<AppCompatTextView>(R.id.et_4).text = s.toString().substring(3, 4)
                        // Runs every time the text reaches length four. For example, after a
                        // failed attempt that does not clear the text, deleting one character and
                        // retyping it sends a new request.
                        join()
                    }
                    0 -> {
                        findViewById<AppCompatTextView>(R.id.et_1).text = ""
                        findViewById<AppCompatTextView>(R.id.et_2).text = ""
                        findViewById<AppCompatTextView>(R.id.et_3).text = ""
                        findViewById<AppCompatTextView>(R.id.et_4).text = ""
                    }
                }
            }
        })

        // Focus is set at once, but the keyboard is requested 300 ms later. onAttachedToWindow
        // asks for it again.
        findViewById<AppCompatEditText>(R.id.et_data).requestFocus()
        findViewById<AppCompatEditText>(R.id.et_data).postDelayed(
            {
                AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), mActivity)
            }, 300
        )

        updateOnKeyListener()
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        findViewById<View>(R.id.dim_view).setOnClickListener(this)
        setCancelable(false)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_password_join
    }

    override fun onClick(v: View?) {
        // The click is handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when {
                v == findViewById<AppCompatTextView>(R.id.et_1) -> {
                    AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), mActivity)
                }
                v == findViewById<AppCompatTextView>(R.id.et_2) -> {
                    AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), mActivity)
                }
                v == findViewById<AppCompatTextView>(R.id.et_3) -> {
                    AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), mActivity)
                }
                v == findViewById<AppCompatTextView>(R.id.et_4) -> {
                    AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), mActivity)
                }
                v == findViewById<ImageView>(R.id.iv_sheet_close) -> {
                    // invoke returns Unit, which is never null, so dismiss runs only when close is
                    // null. A caller that passes close must dismiss the sheet itself.
                    close?.invoke() ?: dismiss()
                }
                v == findViewById<View>(R.id.dim_view) -> {
                    // Tapping outside only hides the keyboard and leaves the sheet open.
                    AndroidPlatformUtil.hideSoftInput(mActivity)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // post defers the keyboard request until after attachment has finished.
        post {
            AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), mActivity)
        }
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // Every dismissal hides the keyboard, including the dismiss(false, null) after a
        // successful join.
        super.dismiss(animate, listener)
        AndroidPlatformUtil.hideSoftInput(mActivity)
    }

    private fun join() {
        AndroidPlatformUtil.hideSoftInput(mActivity)
        // Focus is turned off so the input cannot be edited while the request is pending. Only the
        // non-alert error branch turns it back on.
        findViewById<AppCompatEditText>(R.id.et_data).setFocusable(false)
        findViewById<AppCompatEditText>(R.id.et_data).setFocusableInTouchMode(false)
        // When HiyaBase.isCloseFirebase is true, trace is null and every later trace call is
        // skipped by the ?. operator.
        val trace: Trace? = if (HiyaBase.isCloseFirebase) {
            null
        } else {
            FirebasePerformance.getInstance().newTrace("api_live_room_join_v2")
        }
        trace?.putAttribute("uid", HiyaBase.mid.toString())
        trace?.putAttribute("room_id", roomId.toString())
        trace?.start()
        TraceUtils.putFlurryLiveJoinTime("startApiJoinV2", System.currentTimeMillis())
        val args: JSONObject? = OpenRoomUtils.getJoinExt(ext)
        // The password sent is the field's current text, four characters when join is reached
        // through the watcher.
        roomApi.liveJoin2(roomId, from, findViewById<AppCompatEditText>(R.id.et_data).text.toString(), args?.toString())
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({
                // With a success callback, the trace is never stopped and the room is not opened
                // here. The sheet is still dismissed below.
                if (success != null) {
                    success.invoke(it)
                } else {
                    // A response for a different room_id opens nothing, but the sheet is still
                    // dismissed.
                    if (it?.room_id == roomId) {
                        trace?.stop()
                        TraceUtils.putFlurryLiveJoinTime("stopApiJoinV2", System.currentTimeMillis())
                        // The local ext shadows the property. If the caller gave an ext, that same
                        // object gets the deeplink_scheme added when it is non-empty. Otherwise a
                        // new object is built only when deeplink_scheme is non-empty, else null is
                        // passed. For example, ext = null and deeplink_scheme "abc" gives an
                        // object holding only the DEEPLINK_SCHEME key.
                        val ext = ext?.apply {
                            if (!it.deeplink_scheme.isNullOrEmpty()) {
                                put(OpenRoomUtils.DEEPLINK_SCHEME, it.deeplink_scheme)
                            }
                        } ?: it.deeplink_scheme.takeIf { !it.isNullOrEmpty() }?.run {
                            JSONObject().apply {
                                put(OpenRoomUtils.DEEPLINK_SCHEME, this@run)
                            }
                        }
                        OpenRoomUtils.inRoom(mActivity, from, ext, roomId, it)
                    }
                }
                // Dismisses without animation after either success branch.
                dismiss(false, null)
            }, {
                // These two codes close the sheet and show a non-cancellable alert with the server
                // message. The input is not re-enabled.
                if (it is ClientErrorException && (it.errCode() == -101 || it.errCode() == -2003)) {
                    dismiss()
                    GLAlertDialog.Builder(mActivity)
                        .setMessage(it.message)
                        .setCancelable(false)
                        .setCancelVisibility(View.GONE)
                        .setConfirm(R.string.ok) {
                            // The same rule as the close button: dismiss runs only when close is
                            // null.
                            close?.invoke() ?: dismiss()
                        }
                        .show()
                } else {
                    // Wrong password: clear the input so it can be retyped
                    if (it is ClientErrorException && it.errCode() == -2004) {
                        findViewById<AppCompatEditText>(R.id.et_data).requestFocus()
                        // Setting empty text fires the watcher's zero-length branch, which blanks
                        // all four boxes.
                        findViewById<AppCompatEditText>(R.id.et_data).setText("")
                    }
                    // Restores the focusability that join turned off, so a new password can be
                    // typed after the toast.
                    findViewById<AppCompatEditText>(R.id.et_data).setFocusableInTouchMode(true)
                    findViewById<AppCompatEditText>(R.id.et_data).setFocusable(true)
                    ToastUtil.showLENGTH_LONG_CENTER(it)
                    AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), mActivity)
                }
            })
    }
}
