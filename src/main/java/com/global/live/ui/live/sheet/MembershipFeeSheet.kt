/*
 * Lets the user edit the room's membership fee (ticket) in a centered dialog and saves it through
 * RoomApi. On creation the field is filled from the current room data. The confirm button's
 * selected state follows whether the text is blank. On the first layout the sheet is lifted to sit
 * above the soft keyboard, and once attached the keyboard opens with the cursor at the end.
 * Confirming parses the number, sends a room update, and dismisses only when the request emits a
 * result.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.solvevio.util.AndroidPlatformUtil

class MembershipFeeSheet(activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {

    private val roomApi: RoomApi by lazy { RoomApi() }

    init {
        // A missing room or ticket shows 0.
        val ticket = RoomInstance.getInstance().roomJson?.ticket ?: 0L
        findViewById<EditText>(R.id.et_ticket).setText(ticket.toString())
        findViewById<EditText>(R.id.et_ticket).isSelected = true

        findViewById<FilletLabelTextView>(R.id.tv_sheet_ok).setOnClickListener(this)
        findViewById<EditText>(R.id.et_ticket).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val value = s.toString().trim { it <= ' ' }
                // trim drops every character up to a space, so whitespace-only text deselects the
                // button; this is only visual, because onClick does its own emptiness check on the
                // untrimmed text.
                findViewById<FilletLabelTextView>(R.id.tv_sheet_ok).isSelected = value.isNotEmpty()
            }

        })

        // Lift the sheet above the soft keyboard once it has been measured
        mSheetDialog?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // The listener removes itself first, so the margin change and requestLayout below
                // do not run it again.
                mSheetDialog?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                var softInputHeight = HiyaBase.softInputHeight?.invoke() ?: 0
                if (softInputHeight == 0) {
                    // With no known keyboard height, three quarters of the screen width is used as
                    // an estimate.
                    softInputHeight = UIUtils.getScreenWidth() * 3 / 4
                }
                val minMargin = UIUtils.dpToPx(27f)
                val maxMargin = minMargin * 3
                // If the room above the sheet exceeds keyboard plus three margins, the sheet sits
                // one margin above the keyboard; otherwise it is squeezed in with two margins.
                // Example with margin 81px, screen 2000, keyboard 800: a 600px sheet gives 1400 >
                // 1043, so bottomMargin = 881; a 1200px sheet gives 800, so bottomMargin = 2000 −
                // 1200 − 162 = 638.
                if (UIUtils.getScreenHeight() - (mSheetDialog?.measuredHeight
                        ?: 0) > softInputHeight + maxMargin
                ) {
                    (mSheetDialog?.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = softInputHeight + minMargin
                } else {
                    (mSheetDialog?.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                        UIUtils.getScreenHeight() - (mSheetDialog?.measuredHeight ?: 0) - minMargin * 2
                }
                mSheetDialog?.requestLayout()
            }
        })
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_live_membership_fee

    override fun onClick(v: View?) {
        // The save path is entered only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FilletLabelTextView>(R.id.tv_sheet_ok)) {
                val text = findViewById<EditText>(R.id.et_ticket).text
                if (text != null && text.isNotEmpty()) {
                    val ticket = text.toString().toLong()
                    roomUpdate(ticket)
                }
            }
        }
    }

    /**
     * Stops when no room is loaded, and otherwise sends the ticket with action value 5, with the
     * other fields null. The request is bound to the sheet through bindUntilEvent, and the dismiss
     * happens only in onNext, so a failed update leaves the dialog open.
     */
    fun roomUpdate(ticket: Long) {
        val roomJson = RoomInstance.getInstance().roomJson ?: return
        mainThread(
            roomApi.roomUpdate(roomJson.room_id, null, null, null, null, null, ticket, 5)
        )
            .compose(bindUntilEvent())
            .progressSubscribe(
                onNext = {
                    dismiss()
                },
                context = mActivity
            )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting waits until the sheet is attached, so the EditText can take focus for the
        // keyboard, and the cursor is placed after the prefilled value.
        post {
            AndroidPlatformUtil.showSoftInput(findViewById<EditText>(R.id.et_ticket), mActivity)
            findViewById<EditText>(R.id.et_ticket).setSelection(findViewById<EditText>(R.id.et_ticket).text.length)
        }
    }


}
