/*
 * Lets the user edit a text of up to 100 characters, prefilled from the INTENT_TEXT extra, and
 * returns the trimmed text to the caller as an activity result under the same key. A TextWatcher
 * keeps the character counter and the title bar's right button in step with the input. The button
 * is enabled only when the trimmed text differs from the starting text and is at most 100
 * characters long. Pressing the button trims the field and hands it to updateDesc, which sets
 * RESULT_OK and finishes.
 */
package com.global.live.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_edit_signature.*

class EditSignatureActivity : BaseActivity() {
    // Starting text from the launching intent. Trimmed input is compared against it so that
    // unchanged text cannot be submitted.
    var oldText: String? = null
    override fun getLayoutResId() = R.layout.activity_edit_signature
    override fun initView() {
        oldText = intent.getStringExtra(INTENT_TEXT)
        oldText?.let {
            et_data.setText(it)
            // Puts the cursor at the end of the prefilled text.
            et_data.setSelection(it.length)
            tv_count.text = "${it.length}/100"
        }
        // Starts disabled because nothing has changed yet; only the watcher enables it.
        titleView.tvRight.isEnabled = false
        titleView.tvRight.isSelected = false
        // Shows the keyboard after a 300 ms delay, posted on the field itself, rather than at
        // once.
        et_data.postDelayed({
            AndroidPlatformUtil.showSoftInput(et_data, this)
        }, 300)

        et_data.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                // Drops every leading and trailing char at or below a space, which covers spaces,
                // tabs, newlines and control chars.
                val newText = text.trim { it <= ' ' }

                // The counter shows the raw length, including spaces that the trim removes.
                editable?.let {
                    tv_count.text = "${it.length}/100"
                }
                // For example, with oldText "hi" the input "  hi " trims to "hi", so the button
                // stays disabled.
                if (TextUtils.equals(newText, oldText)){
                    titleView.tvRight.isSelected = false
                    titleView.tvRight.isEnabled = false
                }else{
                    // More than 100 trimmed chars turns the counter red and disables the button.
                    // 100 or fewer restores the normal color and enables it.
                    if (newText.length > 100){
                        tv_count.setTextColor(ContextCompat.getColor(this@EditSignatureActivity, R.color.live_red))
                        titleView.tvRight.isSelected = false
                        titleView.tvRight.isEnabled = false
                    }else{
                        tv_count.setTextColor(ContextCompat.getColor(this@EditSignatureActivity, R.color.CT_5))
                        titleView.tvRight.isSelected = true
                        titleView.tvRight.isEnabled =true
                    }
                }
            }
        })
        titleView.setRightClickListener {
            val result = et_data.text.toString().trim { it <= ' ' }
            updateDesc(result)
        }
    }

    private fun updateDesc(nick: String?) {
        val intent = Intent();
        intent.putExtra(INTENT_TEXT, nick)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun needHideSoft() :Boolean{
        return true
    }

    companion object {
        const val INTENT_TEXT = "text"
        /**
         * The context must be an Activity, because the cast fails otherwise. The result comes back
         * to that activity's onActivityResult with requestCode.
         */
        fun open(context: Context, oldText: String? = null,requestCode:Int){
            val intent = Intent(context,EditSignatureActivity::class.java)
            intent.putExtra(INTENT_TEXT, oldText)
            (context as Activity).startActivityForResult(intent,requestCode)
        }
    }
}
