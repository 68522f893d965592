/*
 * Lets the user edit a family description of up to 100 characters, then either returns it to the
 * caller or saves it through FamilyApi. initView reads the family id and the starting text from
 * the intent and fills the field. It also adds a watcher that enables the title bar's right button
 * only when the trimmed text differs from the starting text and is within the limit. Tapping that
 * button with a family id above zero sends the text to the server, posts UpdateFamilyEvent and
 * finishes; otherwise the trimmed text goes back through setResult.
 */
package com.global.live.ui.family

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.FamilEditInfoJson
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.event.UpdateFamilyEvent
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_edit_family_signature.*
import org.greenrobot.eventbus.EventBus

class EditFamilyDescActivity : BaseActivity() {
    /**
     * Set to 0 when the intent carries no id, which makes saving take the local-result path.
     */
    var family_id: Long? = null
    /**
     * Stays null when no starting text was passed, so any typed text then counts as a change.
     */
    var oldText: String? = null

    val familyApi: FamilyApi by lazy { FamilyApi() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_family_signature
    }


    override fun initView() {

        family_id = intent.getLongExtra(INTENT_FAMILY_ID, 0)

        intent.getStringExtra(INTENT_TEXT)?.let {
            oldText = it
            et_data.setText(it)
            et_data.setSelection(it.length)
            // Shows the raw length of the passed text, so a 37-character description reads
            // "37/100".
            tv_count.text = "${it.length}/100"
        }

        // The button starts disabled and only the watcher can enable it, so an untouched screen
        // cannot save.
        titleView.tvRight.isEnabled = false
        titleView.tvRight.isSelected = false

        et_data.postDelayed({
            AndroidPlatformUtil.showSoftInput(et_data, this)
        }, 300)

        et_data.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The trim drops every character at or below the space code, so edge spaces, tabs
                // and newlines never count as a change.
                val st = s.toString().trim { it <= ' ' }
                if (s != null) {
                    // The counter shows the untrimmed length while the checks below use the
                    // trimmed one, so "abc " shows 4/100 but is judged as 3.
                    tv_count.text = "${s.length}/100"
                }
                if (TextUtils.equals(st, oldText)) {
                    titleView.tvRight.isSelected = false
                    titleView.tvRight.isEnabled = false
                } else if (st.length > 100) {
                    tv_count.setTextColor(ContextCompat.getColor(this@EditFamilyDescActivity, R.color.live_red))
                    titleView.tvRight.isSelected = false
                    titleView.tvRight.isEnabled = false
                } else {
                    tv_count.setTextColor(ContextCompat.getColor(this@EditFamilyDescActivity, R.color.CT_5))
                    titleView.tvRight.isSelected = true
                    titleView.tvRight.isEnabled = true
                }
            }
        })

       titleView.setRightClickListener {

            if ((family_id ?: 0L) > 0L) {
                familyApi.editInfo(family_id,
                        3,
                        desc = et_data.text.toString().trim { it <= ' ' }).mainThread()
                        .compose(bindUntilEvent<FamilEditInfoJson>())
                        .progressSubscribe({
                            // Listeners on EventBus receive the family_info the server returned,
                            // and the screen closes only after a successful response.
                            EventBus.getDefault().post(UpdateFamilyEvent(it?.family_info))
                            finish()
                        }, this, true)
            } else {
                val text = et_data.text.toString().trim { it <= ' ' }
                updateDesc(text)
            }

        }
    }


    /**
     * Puts the text under INTENT_TEXT with RESULT_OK, so the screen that launched this one through
     * open receives it in onActivityResult.
     */
    private fun updateDesc(nick: String?) {
        val data = Intent()
        data.putExtra(INTENT_TEXT, nick)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun needHideSoft(): Boolean {
        return true
    }


    companion object {
        const val INTENT_TEXT = "text"
        const val INTENT_FAMILY_ID = "family_id"

        /**
         * Sends no family id, so this screen always returns its result locally; the context must
         * be an Activity or the cast throws ClassCastException.
         */
        fun open(context: Context, oldText: String? = null, requestCode: Int) {
            val intent = Intent(context, EditFamilyDescActivity::class.java)
            intent.putExtra(INTENT_TEXT, oldText)
            (context as Activity).startActivityForResult(intent, requestCode)
        }

        /**
         * Starts without asking for a result, so a save only takes effect when family_id is
         * positive and the server path runs.
         */
        fun openEdit(context: Context, oldText: String? = null, family_id: Long = 0) {
            val intent = Intent(context, EditFamilyDescActivity::class.java)
            intent.putExtra(INTENT_TEXT, oldText)
            intent.putExtra(INTENT_FAMILY_ID, family_id)
            context.startActivity(intent)
        }
    }

}
