/*
 * Lets the signed-in account set a password of 8 to 16 characters, typed twice. Each edit in
 * either field reruns checkSet, which updates the hint text and marks tv_set selected only when
 * the pair is valid. onClick checks the same rules again before sending the password and the ucode
 * given to open through AccountApi.setPwd. On an "ok" reply it saves the current account id to
 * shared preferences, logs out, starts login and posts a LogoutEvent. When the screen was opened
 * with isLogin, pressing back first opens MainActivity with the url and ext that were passed in.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.ui.MainActivity
import com.global.live.ui.auth.event.LogoutEvent
import com.solvevio.util.AndroidPlatformUtil

import kotlinx.android.synthetic.main.activity_set_pwd.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SetPwdActivity : BaseActivity() , View.OnClickListener {

    companion object {
        const val MIN_COUNT = 8
        const val MAX_COUNT = 16
        const val KEY_UCODE = "ucode"


       /**
        * Puts the arguments into intent extras that initView and onBackPressed read back. ext is
        * stored as JSON text and left out when it is null.
        */
       fun open(context: Context, ucode:String?, from: String? , isLogin:Boolean=false,url: String? = null , ext:JSONObject?=null) {
           val intent = Intent(context,SetPwdActivity::class.java)
           intent.putExtra("ucode",ucode)
           intent.putExtra("url",url)
           intent.putExtra("from",from)
           intent.putExtra("isLogin",isLogin)
           ext?.let {
               intent.putExtra("ext",it.toString())
           }
           context.startActivity(intent)
       }

    }
    val accountApi: AccountApi by lazy { AccountApi() }

    override fun getLayoutResId() : Int { return R.layout.activity_set_pwd }

    var ucode :String? = null
    /**
     * Starts as an empty string, but initView overwrites it with the extra, which can be null.
     */
    var url :String? = ""
    var from :String? = null
    override fun initView() {
        ucode = intent.getStringExtra(KEY_UCODE)
        url = intent.getStringExtra("url")
        from = intent.getStringExtra("from")

        tv_hiya_id.text = AccountManager.getInstance().id.toString()
        tv_set.setOnClickListener(this)

        et_password1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkSet()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        })
        et_password2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkSet()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        })
        et_password1.postDelayed(Runnable {
            AndroidPlatformUtil.showSoftInput(et_password1, this)
        },300)
    }

    /**
     * The length check runs before the match check. So "abc" with an empty second field shows the
     * length message, and "abcdefgh" in both fields hides the hint and selects tv_set. While the
     * first field is empty, no message shows.
     */
    fun checkSet() {
       val password1 = et_password1.text?.toString()?:""
       val password2 = et_password2.text?.toString()?:""
       tv_set.isSelected = if(password1.isEmpty()) {
           tv_not_match.visibility = View.INVISIBLE
           false
       } else if (password1.length < MIN_COUNT || password1.length > MAX_COUNT) {
           tv_not_match.setText(R.string.passwoed_min_max)
           tv_not_match.visibility = View.VISIBLE
           false
       } else if (password1 != password2) {
           tv_not_match.visibility = View.VISIBLE
           tv_not_match.setText(R.string.The_two_entered_passwords_do_not_match)
           false
       } else {
           tv_not_match.visibility = View.INVISIBLE
           true
       }
    }

    override fun onClick(v: View?) {
        // The button only goes ahead when isFastClick returns true and checkSet has left tv_set
        // selected. The same rules are checked again below with toasts.
        if (FastClickUtils.isFastClick() &&  v == tv_set && tv_set.isSelected) {

            val password1 = et_password1.text?.toString()?:""
            val password2 = et_password2.text?.toString()?:""
            if (password1.length < MIN_COUNT || password1.length > MAX_COUNT) {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.passwoed_min_max)
                return
            }

            if (password1!=password2) {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.The_two_entered_passwords_do_not_match)
                return
            }

           accountApi.setPwd(ucode,password1)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({
                    // A null reply, or one without a true "ok" field, ends here with no further
                    // feedback.
                    if (it==null || !it.optBoolean("ok")) {
                        return@progressSubscribe
                    }
                    // The id is saved as a JSON object with a single "mid" key under
                    // "last_last_login_mid".
                    val data = JSONObject()
                    data.put("mid", AccountManager.getInstance().id)
                    AppInstances.getCommonPreference().edit()
                        .putString("last_last_login_mid", data.toString())
                        .apply()

                    // The session is logged out before login starts again from this activity.
                    AccountManager.getInstance().logout()
                    AccountManager.getInstance().login(this)
                    EventBus.getDefault().post(LogoutEvent())
                }, this)
        }
    }

    override fun onBackPressed() {
        // Only screens opened with isLogin set open MainActivity on back, using the url and ext
        // extras.
        if (intent.getBooleanExtra("isLogin", false)) {
            val ext = intent.getStringExtra("ext")
            MainActivity.openUrlExt(this, url, ext)
        }
        super.onBackPressed()
    }

    override fun needHideSoft(): Boolean {return true}
}
