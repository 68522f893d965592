/*
 * Collects a phone number and a country calling code, asks the server for a verification channel,
 * and then opens the code-entry screen. The region picker returns a FlagJson, and setFlag applies
 * it to the "+code" label, the flag image and, when present, a prefilled number. setFlag also
 * keeps that FlagJson in a field. After a successful request, that same object, now holding the
 * typed number, is saved as JSON in the common preference. A BindPhoneEvent received on the main
 * thread closes the screen.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.ui.auth.event.BindPhoneEvent
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivityUtils
import com.google.gson.Gson
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneActivity : BaseActivity(), View.OnClickListener {
    /**
     * The picker is launched with this code, and onActivityResult applies only results that carry
     * it.
     */
    private val REQUEST_CODE_REGION = 704
    private val accountApi by lazy { AccountApi() }
    /**
     * This field changes only through setFlag with a non-null value, so a null pick keeps the
     * earlier region.
     */
    private var flagJson: FlagJson? = null

    var from: String? = null
    var type = 0

    override fun getLayoutResId() = R.layout.activity_bind_phone

    override fun needHideSoft(): Boolean = true

    override fun initView() {
        // The default of 1 matches the default in open, and the value is passed on unchanged to
        // BindPhoneInputCodeActivity.
        type = intent.getIntExtra("type", 1)
        from = intent.getStringExtra("from")

        tv_login_next.setOnClickListener(this)
        tv_region.setOnClickListener(this)
        iv_region_expansion.setOnClickListener(this)
        iv_country.setOnClickListener(this)
        tv_terms_of_service.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)

        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The selected state acts as the enabled flag, because onClick calls sendCode only
                // while it is set, so clearing the field to empty blocks sending.
                tv_login_next.isSelected = s!!.length>0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // If default_flag is null, setFlag ignores it and the layout's own region text stays.
        setFlag(LiveConfig.default_flag)
        et_email.postDelayed({
            AndroidPlatformUtil.showSoftInput(et_email, this)
        }, 300)
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            // All three region views open the same picker.
            if (v === tv_region || v === iv_region_expansion || v === iv_country) {
                SelectCountryActivity.open(this, REQUEST_CODE_REGION)
            } else if (v === tv_terms_of_service) {
                OpenActivityUtils.openTerms(this)
            } else if (v === tv_privacy_policy) {
                OpenActivityUtils.openPrivacy(this)
            } else if (v === tv_login_next) {
                if (tv_login_next.isSelected) {
                    sendCode()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker (not RESULT_OK) leaves the current region untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGION) {
            val f = data?.getParcelableExtra<FlagJson>("kRegionCode")
            setFlag(f)
        }
    }

    private fun sendCode() {
        val email = et_email.text.toString()
        // region text is "+<code>", drop the leading "+"
        val rc = tv_region.text.toString().trim { it <= ' ' }.substring(1)
        // The label is trimmed before the "+" is cut, so " +44 " gives rc "44" and code 44; 966 is
        // the value passed as parseInt's second argument.
        val code = NumberUtils.parseInt(rc, 966)

        val observable = accountApi.getVerifyChannel(code)
            .mainThread()
            .compose(bindUntilEvent())
        // onError is an empty lambda, so a failed request leaves the user on this screen with no
        // message from here.
        progressSubscribe(observable,
            onNext = { cj ->
                LiveConfig.setChannel(cj)
                BindPhoneInputCodeActivity.open(this, type, email, rc.toInt(), flagJson = flagJson, from = from)
                flagJson?.phone = email
                if(flagJson != null) {
                    // The saved JSON includes phone, so a later setFlag with it would prefill
                    // et_email with the last number.
                    val json = Gson().toJson(flagJson)
                    AppInstances.getCommonPreference().edit().putString("last_phone_number", json).apply()
                }
                liveEvent("click_input_phone", "next")
            }, context = this, onError = { })
    }

    private fun setFlag(flagJson: FlagJson?) {
        flagJson?.apply {
            // The "+" added here is the one sendCode strips again, so region_code 44 shows as
            // "+44".
            tv_region.text = "+" + flagJson.region_code
            iv_country.visibility = View.VISIBLE
            iv_country.setImageURI(flagJson.url)
            // Only a non-empty phone is prefilled, and the cursor is moved to its end.
            this.phone?.run {
                if(this.isNotEmpty()){
                    et_email.setText(flagJson.phone)
                    val length = et_email.text?.length ?: 0
                    et_email.setSelection(length)
                }
            }
            this@BindPhoneActivity.flagJson = flagJson
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(bindPhoneEvent: BindPhoneEvent) {
        // BindThirdActivity posts this event after a successful bind, so this screen closes too if
        // it is in the back stack.
        finish()
    }

    companion object {
        fun open(context: Context, type:Int = 1, from:String?) {
            val starter = Intent(context, BindPhoneActivity::class.java)
            starter.putExtra("type", type)
            starter.putExtra("from", from)
            context.startActivity(starter)
        }
    }
}
