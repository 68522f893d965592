/*
 * Lets the user edit a family name limited to 20 units as counted by StringUtil.length, then
 * either saves it through FamilyApi or returns it to the screen that launched this one. initView
 * fills the field and the counter from the intent. A text watcher keeps the counter colour and the
 * title bar's right button in step with the trimmed input. The button is enabled only for
 * non-empty text that differs from the starting text and stays within the limit. On tap, a
 * positive family id sends the name to the server and posts UpdateFamilyEvent; otherwise
 * updateNick returns the trimmed text.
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
import com.global.base.utils.StringUtil
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.event.UpdateFamilyEvent
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_edit_family_nick.*
import org.greenrobot.eventbus.EventBus

open class EditFamilyNickActivity : BaseActivity() {
    var family_id: Long? = null
    var oldText: String? = null

    val familyApi: FamilyApi by lazy { FamilyApi() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_family_nick
    }


    override fun initView() {

        family_id = intent.getLongExtra(INTENT_FAMILY_ID, 0)

        intent.getStringExtra(INTENT_TEXT)?.let {
            oldText = it
            et_data.setText(it)
            // The cursor goes after the text the field actually holds, read back from it, with 0
            // if that content is null.
            val len = et_data.text?.length?:0
            et_data.setSelection(len)
            tv_count.text = "${StringUtil.length(it)}/20"
        }

        // Saving stays disabled until the watcher sees an edit.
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
                val st = s.toString().trim { it <= ' ' }
                // Empty or whitespace-only input resets the counter to 0/20 and disables saving,
                // so a blank name can never be submitted.
                if (st.isNotEmpty()) {
                    if (s != null) {
                        // This counts the trimmed text, while the first counter value set in
                        // initView counts the raw passed text.
                        tv_count.text = "${StringUtil.length(st)}/20"
                    }
                    if (TextUtils.equals(st, oldText)) {
                        titleView.tvRight.isSelected = false
                        titleView.tvRight.isEnabled = false
                    } else if (StringUtil.length(st) > 20) {
                        tv_count.setTextColor(ContextCompat.getColor(this@EditFamilyNickActivity, R.color.live_red))
                        titleView.tvRight.isSelected = false
                        titleView.tvRight.isEnabled = false
                    } else {
                        tv_count.setTextColor(ContextCompat.getColor(this@EditFamilyNickActivity, R.color.CT_5))
                        titleView.tvRight.isSelected = true
                        titleView.tvRight.isEnabled = true
                    }
                } else {
                    tv_count.text = "0/20"
                    tv_count.setTextColor(ContextCompat.getColor(this@EditFamilyNickActivity, R.color.CT_5))

                    titleView.tvRight.isSelected = false
                    titleView.tvRight.isEnabled = false
                }
            }
        })

        titleView.setRightClickListener {
            if ((family_id ?: 0L) > 0L) {

                // Newlines anywhere in the name are removed before sending, on top of the edge
                // trim; the local path below keeps them.
                val text = et_data.text.toString().trim { it <= ' ' }.filter { it != '\n' }
                // On success, the returned family_info is posted to EventBus listeners and the
                // screen closes; showDialog = true is passed to progressSubscribe while the
                // request runs.
                familyApi.editInfo(family_id,
                        2,
                        name = text).mainThread()
                        .compose(bindUntilEvent<FamilEditInfoJson>())
                        .progressSubscribe(onNext = { p ->
                            EventBus.getDefault().post(UpdateFamilyEvent(p?.family_info))
                            finish()
                        }, context = this, showDialog = true)
            } else {
                val text = et_data.text.toString().trim { it <= ' ' }
                updateNick(text)
            }
        }
    }


     /**
      * Public, unlike updateDesc in the description screen; it returns the text under INTENT_TEXT
      * with RESULT_OK and then finishes.
      */
     fun updateNick(nick: String?) {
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
         * Unlike the description screen's open, this also passes family_id, so a positive id saves
         * to the server even though a result was requested; requestCode defaults to 0 and the
         * context must be an Activity for the cast.
         */
        fun open(context: Context, oldText: String? = null,requestCode: Int=0,family_id: Long = 0) {
            val intent = Intent(context, EditFamilyNickActivity::class.java)
            intent.putExtra(INTENT_TEXT, oldText)
            intent.putExtra(INTENT_FAMILY_ID, family_id)
            (context as Activity).startActivityForResult(intent,requestCode)
        }

        /**
         * Starts without expecting a result, so only a positive family_id makes a save take
         * effect.
         */
        fun openEdit(context: Context, oldText: String? = null, family_id: Long = 0) {
            val intent = Intent(context, EditFamilyNickActivity::class.java)
            intent.putExtra(INTENT_TEXT, oldText)
            intent.putExtra(INTENT_FAMILY_ID, family_id)
            context.startActivity(intent)
        }
    }

}
