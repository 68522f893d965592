/*
 * Lets the user rename the current room. The editor is prefilled from the shared room state, and a
 * counter shows the length against 35. A text watcher enables the title bar's right button only
 * when the trimmed text is non-empty, differs from the title the screen opened with, and fits the
 * limit. Tapping that button sends the trimmed title through the room API and closes the screen
 * once the request succeeds.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.core.content.ContextCompat

import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.StringUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_live_edit_title.*

open class LiveEditTitleActivity : BaseParent2Activity() {
    // Title as it was when the screen opened. The watcher compares trimmed input against it so an
    // unchanged title cannot be submitted.
    private var oldText: String? = null
    private val roomApi by lazy { RoomApi() }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, LiveEditTitleActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_live_edit_title
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        val roomJson = RoomInstance.getInstance().roomJson
        oldText = roomJson?.title
        // With no current room or no title, the editor starts empty and the counter keeps its
        // layout text.
        roomJson?.title?.let {
            et_data.setText(it)
            val text = et_data.text
            val len = text?.length ?: 0
            // Puts the cursor after the prefilled title.
            et_data.setSelection(len)
            tv_count.text = "${StringUtil.length(et_data.text.toString())}/35"
        }
        // The button starts disabled, and only the watcher can enable it, so nothing can be
        // submitted before the first edit.
        titleView.tvRight.apply {
            isEnabled = false
            isSelected = false
        }

        // The soft keyboard is requested through a delayed post 300 ms later rather than during
        // setup.
        et_data.postDelayed({
            AndroidPlatformUtil.showSoftInput(et_data, this)
        }, 300)

        et_data.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var value  = s.toString()
                // This trims every character with a code at or below a space, control characters
                // included, from both ends.
                val subSequence = value.trim { it <= ' ' }

                s?.let {
                    tv_count.text = "${StringUtil.length(it.toString())}/35"
                }
                // The checks run in order: empty, unchanged, too long, otherwise valid. Only the
                // too-long case turns the counter red. For example, with oldText "Hi", typing " Hi
                // " trims to "Hi", which matches oldText, so the button stays disabled.
                if (subSequence.isEmpty()) {
                    tv_count.setTextColor(ContextCompat.getColor(this@LiveEditTitleActivity, R.color.CT_1))
                    titleView.tvRight.isSelected = false
                    titleView.tvRight.isEnabled = false
                } else if (TextUtils.equals(subSequence, oldText)) {
                    tv_count.setTextColor(ContextCompat.getColor(this@LiveEditTitleActivity, R.color.CT_1))
                    titleView.tvRight.isSelected = false
                    titleView.tvRight.isEnabled = false
                } else if (StringUtil.length(s.toString()) > 35) {
                    tv_count.setTextColor(ContextCompat.getColor(this@LiveEditTitleActivity, R.color.live_red))
                    titleView.tvRight.isSelected = false
                    titleView.tvRight.isEnabled = false

                } else {
                    tv_count.setTextColor(ContextCompat.getColor(this@LiveEditTitleActivity, R.color.CT_1))
                    titleView.tvRight.isSelected = true
                    titleView.tvRight.isEnabled = true
                }
            }
        })
        titleView.setRightClickListener {
            val value = et_data.text.toString()
            // This applies the same trim as the watcher, so the submitted value is the one that
            // was validated.
            val sequence = value.trim { it <= ' ' }

            roomUpdate(sequence)
        }
    }

    fun roomUpdate(title: String) {
        // Returns silently when there is no current room. Apart from the room id and title, every
        // argument is null except the trailing 1.
        val roomJson = RoomInstance.getInstance().roomJson ?: return
        roomApi.roomUpdate(roomJson.room_id, title, null, null, null, null, null, 1).mainThread()
            .compose(this.bindUntilEvent())
            .progressSubscribe({
                finish()
            }, this)
    }

}
