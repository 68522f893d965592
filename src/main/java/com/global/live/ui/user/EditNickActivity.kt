/*
 * Edits a nickname and hands it back to the caller as an activity result instead of saving it.
 * open starts the screen for a result, with the old name under INTENT_TEXT. initView fills the
 * field, shows the count and opens the keyboard, and a watcher enables the title bar's right
 * button only for a valid, changed name. Tapping that button trims the text, and updateNick
 * returns it with RESULT_OK under the same key and finishes.
 */
package com.global.live.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.global.base.utils.StringUtil
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.widget.CleanableEditText
import com.global.live.widget.CommonTitleView
import com.solvevio.util.AndroidPlatformUtil

/**
 * 修改昵称
 */
open class EditNickActivity : BaseActivity() {
    /**
     * Name passed in by the caller; edited text equal to it cannot be submitted.
     */
    var oldText: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_nick
    }

    override fun needHideSoft(): Boolean {
        return true
    }

    override fun initView() {
        oldText = intent.getStringExtra(INTENT_TEXT)
        if (oldText != null) {
            findViewById<CleanableEditText>(R.id.et_data).setText(oldText)
            // Puts the cursor after the prefilled name.
            findViewById<CleanableEditText>(R.id.et_data).setSelection(findViewById<CleanableEditText>(R.id.et_data).text?.length ?: 0)
            // Starts the counter as "n/25", where n comes from StringUtil.length.
            findViewById<TextView>(R.id.tv_count).text = StringUtil.length(oldText).toString() + "/" + MAX_COUNT
        }
        // Confirm starts disabled even with a prefilled name; only a text change can enable it.
        findViewById<CommonTitleView>(R.id.titleView).tvRight.isEnabled = false
        findViewById<CommonTitleView>(R.id.titleView).tvRight.isSelected = false
        // The keyboard is requested 300 ms after initView through a post on the field rather than
        // immediately.
        findViewById<CleanableEditText>(R.id.et_data).postDelayed({ AndroidPlatformUtil.showSoftInput(findViewById<CleanableEditText>(R.id.et_data), this@EditNickActivity) }, 300)
        findViewById<CleanableEditText>(R.id.et_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Trimming drops leading and trailing spaces and control characters, so "  Amy "
                // is counted and compared as "Amy".
                val s = editable.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(s)) {
                    if (editable != null) {
                        findViewById<TextView>(R.id.tv_count).text = StringUtil.length(s).toString() + "/" + MAX_COUNT
                    }
                    // Unchanged name gives a gray count and disabled confirm, over 25 a red count
                    // and disabled confirm, anything else enables it; e.g. with old name "Amy",
                    // typing "Amy " trims to "Amy" and stays disabled.
                    if (TextUtils.equals(s, oldText)) {
                        findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(this@EditNickActivity, R.color.CT_5))
                        findViewById<CommonTitleView>(R.id.titleView).tvRight.isSelected = false
                        findViewById<CommonTitleView>(R.id.titleView).tvRight.isEnabled = false
                    } else if (StringUtil.length(s) > MAX_COUNT) {
                        findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(this@EditNickActivity, R.color.live_red))
                        findViewById<CommonTitleView>(R.id.titleView).tvRight.isSelected = false
                        findViewById<CommonTitleView>(R.id.titleView).tvRight.isEnabled = false
                    } else {
                        findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(this@EditNickActivity, R.color.CT_5))
                        findViewById<CommonTitleView>(R.id.titleView).tvRight.isSelected = true
                        findViewById<CommonTitleView>(R.id.titleView).tvRight.isEnabled = true
                    }
                } else {
                    // Blank or whitespace-only text resets the counter to "0/25" and disables
                    // confirm.
                    findViewById<TextView>(R.id.tv_count).text = "0/$MAX_COUNT"
                    findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(this@EditNickActivity, R.color.CT_5))
                    findViewById<CommonTitleView>(R.id.titleView).tvRight.isSelected = false
                    findViewById<CommonTitleView>(R.id.titleView).tvRight.isEnabled = false
                }
            }
        })
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener {
            // Uses the same trim as the watcher, so the submitted name is the one that was
            // validated.
            val newName = findViewById<CleanableEditText>(R.id.et_data).text.toString().trim { it <= ' ' }
            updateNick(newName)
        }
    }

    fun updateNick(nick:String){
        val intent = Intent()
        intent.putExtra(INTENT_TEXT, nick)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    companion object {
        const val INTENT_TEXT = "text"
        /**
         * context must be an Activity, or the cast throws ClassCastException; the new name returns
         * to that Activity's onActivityResult under requestCode.
         */
        fun open(context: Context, oldText: String? = null,requestCode:Int) {
            val intent = Intent(context, EditNickActivity::class.java)
            intent.putExtra(INTENT_TEXT, oldText)
            (context as Activity).startActivityForResult(intent,requestCode)
        }

        /**
         * Upper limit as measured by StringUtil.length, which the counter and the over-limit check
         * both use.
         */
        const val MAX_COUNT = 25
    }
}
