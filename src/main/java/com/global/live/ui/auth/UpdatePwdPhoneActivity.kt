/*
 * Runs a verification screen where the user proves account ownership by a 4-digit code sent to a
 * phone, by a bound social login, or by moving on to password screens. Digits typed into one
 * hidden field, et_data, are mirrored into four boxes, and the fourth digit submits verifyIdentity
 * with the phone, region and a kind derived from channel. Code sending goes through sendCode: it
 * fetches the verify channels, parses the number, then sends, while LiveConfig's stored send time
 * and SMSCountDownTimer enforce a 60-second wait that survives reopening the screen. Social logins
 * come back through the OnAuthListener callbacks and end in the same verifyIdentity call.
 */
package com.global.live.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.GetPhoneJson
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.auth.event.BindPhoneEvent
import com.global.live.ui.auth.sheet.ChooseAuthenticationCenterSheet
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivityUtils
import com.global.live.widget.Loading
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.SocialApi
import com.solvevio.auth.SocialException
import com.solvevio.json.JSON
import com.solvevio.util.AndroidPlatformUtil

import kotlinx.android.synthetic.main.activity_update_pwd_phone.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class UpdatePwdPhoneActivity : BaseActivity(), View.OnClickListener, OnAuthListener {

    /**
     * Carries the phone and its region flag; setFlag replaces its flag in place, so later sends
     * and verifications use the newly picked region.
     */
    var getPhoneJson: GetPhoneJson? = null
    /**
     * Parsed from the JSON extra; its bind flags decide which social buttons work, and its id is
     * sent with every verification.
     */
    var member: MemberJson? = null
    /**
     * type, toType and from are only forwarded to the next screens and to
     * LoginUtils.verifySuccess.
     */
    var type = 0
    var toType = 0
    var from: String? = null
    /**
     * Selects the label under the code boxes (0, 1 or 2), the kind sent with a typed code, and the
     * channel passed to accountApi.sendCode.
     */
    var channel: Long = 0
    /**
     * Pairs the country picker launch in onClick with the result check in onActivityResult.
     */
    private val REQUEST_CODE_REGION = 704
    val accountApi by lazy { AccountApi() }
    var countDownTime = 60 * 1000L

    override fun needHideSoft(): Boolean = true
    override fun getLayoutResId(): Int = R.layout.activity_update_pwd_phone


    /**
     * Replaced by a new timer whenever the remaining wait changes, so the old one is cancelled
     * first each time.
     */
    private var mCountDownTimer = SMSCountDownTimer(60 * 1000L)

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        getPhoneJson = intent.getParcelableExtra("getPhoneJson")
        type = intent.getIntExtra("type", 0)
        toType = intent.getIntExtra("toType", toType)
        channel = intent.getLongExtra("channel", channel)
        from = intent.getStringExtra("from")
        val memberStr = intent.getStringExtra("memberJson")
        if (memberStr != null) {
            member = MoshiUtils.parseObject(memberStr, MemberJson::class.java)
        }
        tv_login_next.setOnClickListener(this)
        tv_terms_of_service.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        iv_login_fb.setOnClickListener(this)
        iv_login_google.setOnClickListener(this)
        iv_login_tiktok.setOnClickListener(this)
        iv_login_hiya.setOnClickListener(this)
        tv_region.setOnClickListener(this)
        iv_region_expansion.setOnClickListener(this)
        iv_country.setOnClickListener(this)
        et_1.setOnClickListener(this)
        et_2.setOnClickListener(this)
        et_3.setOnClickListener(this)
        et_4.setOnClickListener(this)
        tv_can_not_sign.setOnClickListener(this)
        tv_verify.setOnClickListener(this)
        tv_password.setOnClickListener(this)

        // Other channel values leave the label with its layout text.
        when (channel) {
            0L -> {
                tv_not_push_v_code.text = resources.getString(R.string.Send_by_SMS)
            }
            1L -> {
                tv_not_push_v_code.text = resources.getString(R.string.Send_by_phone)
            }
            2L -> {
                tv_not_push_v_code.text = resources.getString(R.string.Send_by_whatsApp)
            }
        }


        et_data.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each length from 0 to 4 rewrites all four boxes and plays the animation only on the
            // next empty box; e.g. "37" fills boxes 1 and 2 and animates box 3.
            override fun afterTextChanged(s: Editable) {
                when (s.length) {
                    0 -> {
                        et_1.text = ""
                        et_2.text = ""
                        et_3.text = ""
                        et_4.text = ""

                        animation_1.isVisible = true
                        animation_1.playAnimation()
                        animation_2.isVisible = false
                        animation_2.cancelAnimation()
                        animation_3.isVisible = false
                        animation_3.cancelAnimation()
                        animation_4.isVisible = false
                        animation_4.cancelAnimation()

                        tv_login_next.isSelected = false
                    }
                    1 -> {
                        et_1.text = s.toString().substring(IntRange(0, 0))
                        et_2.text = ""
                        et_3.text = ""
                        et_4.text = ""

                        animation_1.isVisible = false
                        animation_1.cancelAnimation()
                        animation_2.isVisible = true
                        animation_2.playAnimation()
                        animation_3.isVisible = false
                        animation_3.cancelAnimation()
                        animation_4.isVisible = false
                        animation_4.cancelAnimation()

                        tv_login_next.isSelected = false
                    }
                    2 -> {
                        et_1.text = s.toString().substring(IntRange(0, 0))
                        et_2.text = s.toString().substring(IntRange(1, 1))
                        et_3.text = ""
                        et_4.text = ""

                        animation_1.isVisible = false
                        animation_1.cancelAnimation()
                        animation_2.isVisible = false
                        animation_2.cancelAnimation()
                        animation_3.isVisible = true
                        animation_3.playAnimation()
                        animation_4.isVisible = false
                        animation_4.cancelAnimation()

                        tv_login_next.isSelected = false
                    }
                    3 -> {
                        et_1.text = s.toString().substring(IntRange(0, 0))
                        et_2.text = s.toString().substring(IntRange(1, 1))
                        et_3.text = s.toString().substring(IntRange(2, 2))
                        et_4.text = ""

                        animation_1.isVisible = false
                        animation_1.cancelAnimation()
                        animation_2.isVisible = false
                        animation_2.cancelAnimation()
                        animation_3.isVisible = false
                        animation_3.cancelAnimation()
                        animation_4.isVisible = true
                        animation_4.playAnimation()

                        tv_login_next.isSelected = false
                    }
                    // The fourth digit hides the keyboard, marks the next button selected and
                    // submits the code at once.
                    4 -> {
                        et_1.text = s.toString().substring(IntRange(0, 0))
                        et_2.text = s.toString().substring(IntRange(1, 1))
                        et_3.text = s.toString().substring(IntRange(2, 2))
                        et_4.text = s.toString().substring(IntRange(3, 3))

                        animation_1.isVisible = false
                        animation_1.cancelAnimation()
                        animation_2.isVisible = false
                        animation_2.cancelAnimation()
                        animation_3.isVisible = false
                        animation_3.cancelAnimation()
                        animation_4.isVisible = false
                        animation_4.cancelAnimation()

                        AndroidPlatformUtil.hideSoftInput(this@UpdatePwdPhoneActivity)

                        tv_login_next.isSelected = true

                        // Shadows the field to map it to the kind the API expects: 0 becomes 10, 1
                        // becomes 20, any other value 21.
                        val channel = when (channel) {
                            0L -> {
                                10
                            }
                            1L -> {
                                20
                            }
                            else -> {
                                21
                            }
                        }

                        verifyIdentity(
                            region_code = (getPhoneJson?.flag?.region_code ?: 0).toString(),
                            phone = getPhoneJson?.phone,
                            vcode = s.toString(),
                            kind = channel
                        )
                    }
                }


            }
        })

        // Starts the send button in its enabled state; the restore step below may then disable it
        // again.
        resetCodeAction()

        setFlag(getPhoneJson?.flag)

        et_data.requestFocus()
        // The keyboard and the first box's animation start 300 ms after focus is requested.
        et_data.postDelayed({
            AndroidPlatformUtil.showSoftInput(et_data, this)

            animation_1.isVisible = true
            animation_1.playAnimation()
            animation_2.isVisible = false
            animation_2.cancelAnimation()
            animation_3.isVisible = false
            animation_3.cancelAnimation()
            animation_4.isVisible = false
            animation_4.cancelAnimation()

        }, 300)

        tv_email.text = (getPhoneJson?.phone ?: "")
        AccountManager.getInstance().logoutThird()

        // Restores a wait still running from an earlier screen: if a code was sent 20 s ago, the
        // new timer gets 60000 - 20000 = 40000 ms.
        val verificationCodeTime = LiveConfig.getVerificationCodeTime()
        val currentTimeMillis = System.currentTimeMillis()
        if (verificationCodeTime != null && verificationCodeTime > 0 && currentTimeMillis - verificationCodeTime < 60 * 1000L) {
            tv_verify.isSelected = false
            tv_verify.setTextColor(0x1A323232)
            mCountDownTimer.cancel()
            mCountDownTimer = SMSCountDownTimer(60 * 1000 - (currentTimeMillis - verificationCodeTime))
            mCountDownTimer.start()
        }
    }

    /**
     * Clicks are acted on only when FastClickUtils.isFastClick() returns true; otherwise they do
     * nothing.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == tv_region || v == iv_region_expansion || v == iv_country) {
                SelectCountryActivity.open(this, REQUEST_CODE_REGION)
            } else if (v == tv_terms_of_service) {
                OpenActivityUtils.openTerms(this)
            } else if (v == tv_privacy_policy) {
                OpenActivityUtils.openPrivacy(this)
            } else if (v == iv_login_fb) {
                // Each social button starts a login only if the member has that platform bound;
                // otherwise a toast says it is unbound.
                if (member?.is_bind_facebook2 == true) {
                    startSocialLogin("facebook")
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            } else if (v == iv_login_google) {
                if (member?.is_bind_google == true) {
                    startSocialLogin("google")
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            } else if (v == iv_login_tiktok) {
                if (member?.is_bind_tiktok == true) {
                    startSocialLogin("tiktok")
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            } else if (v == iv_login_hiya) {
                // Moves to password entry and closes this screen, but only when the member has a
                // password.
                if (member?.is_had_pwd == true) {
                    EnterYourPwdActivity.open(this, member, from, type, toType)
                    finish()
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.No_password_set)
                }
            } else if (v == tv_login_next) {
                // the next button has no action of its own here
            } else if (v == et_1 || v == et_2 || v == et_3 || v == et_4) {
                // Tapping any digit box reopens the keyboard on the hidden et_data field that
                // actually holds the input.
                AndroidPlatformUtil.showSoftInput(et_data, this)
            } else if (v == tv_verify) {
                // isSelected acts as the enabled flag: resetCodeAction sets it, and sending or a
                // running wait clears it.
                if (tv_verify.isSelected) {
                    sendCode(true)
                }
            } else if (v == tv_password) {
                getPhoneJson?.let {
                    // Leaves this screen only when there is a phone to pass on.
                    VerityPhonePwdActivity.open(this, it, member, from, type, toType)
                    finish()
                }
            } else if (v == tv_can_not_sign) {
                // Strips characters at or below a space from both ends of the region text, the
                // same rule as String.trim(), then drops its first character.
                val temp: String = tv_region.text.toString()
                var st = 0
                var en = temp.length - 1
                var check = false
                while (st <= en) {
                    val index: Int = if (check) en else st
                    val isBlank = temp[index] <= ' '
                    if (check) {
                        if (!isBlank) break
                        en--
                    } else {
                        if (isBlank) st++ else check = true
                    }
                }
                // setFlag writes the region as "+" plus the code, so dropping one character leaves
                // the digits; e.g. "+44" gives 44, and text that does not parse gives 966.
                val regionStr = temp.subSequence(st, en + 1).toString().substring(1)
                accountApi.getVerifyChannel(NumberUtils.parseInt(regionStr, 966))
                    .mainThread()
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        LiveConfig.setChannel(it)
                        // The channel sheet opens only when at least two channels are marked to
                        // show.
                        if (!onlyOneChannel()) {
                            getPhoneJson?.let { it1 ->
                                ChooseAuthenticationCenterSheet(this, channel, it1, member, from, toType, type).showOption()
                            }
                        }
                    })

            }
        }
    }


    /**
     * Counts channels with is_show true in the stored config; a missing config or list counts as
     * 0, so it returns true.
     */
    fun onlyOneChannel(): Boolean {
        return (LiveConfig.getChannel()?.list?.filter { it.is_show == true }?.size ?: 0) < 2
    }

    /**
     * Chains three calls, each started only after the previous one succeeds: fetch channels, parse
     * the phone number, then send the code. isFirst only controls the confirmation toast.
     */
    private fun sendCode(isFirst: Boolean) {
        val phone = getPhoneJson?.phone
        val region_code = getPhoneJson?.flag?.region_code
        accountApi.getVerifyChannel(region_code)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                LiveConfig.setChannel(it)
                // Passes the first listed channel, or 0 when the list is empty or missing.
                accountApi.parsePhoneNumber(phone, region_code?.toLong(), "login", it?.list?.firstOrNull()?.channel ?: 0L)
                    .mainThread()
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        val verificationCodeTime = LiveConfig.getVerificationCodeTime()
                        val currentTimeMillis = System.currentTimeMillis()
                        // Within 60 s of the last stored send, no new code is sent; the button is
                        // only disabled.
                        if (verificationCodeTime != null && verificationCodeTime > 0 && currentTimeMillis - verificationCodeTime < 60 * 1000L) {
                            tv_verify.isSelected = false
                            tv_verify.setTextColor(0x1A323232)
                        } else {
                            // Sends on this screen's channel field, not on the channel just
                            // fetched.
                            accountApi.sendCode(phone, region_code, "set_pwd", channel)
                                .mainThread()
                                .compose(bindUntilEvent())
                                .progressSubscribe({
                                    // The stored time is what initView and the check above compare
                                    // against, so the wait holds after the screen is reopened.
                                    LiveConfig.setVerificationCodeTime(System.currentTimeMillis())
                                    tv_verify.isSelected = false
                                    tv_verify.setTextColor(0x1A323232)
                                    mCountDownTimer.cancel()
                                    mCountDownTimer = SMSCountDownTimer(60 * 1000L)
                                    mCountDownTimer.start()
                                    // The toast shows the region code and phone joined with no
                                    // separator.
                                    if (isFirst) ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.The_verification_code_has_been_sent_to, region_code.toString() + phone))
                                }, this)

                        }

                    }, this) {
                    }


            })


    }

    /**
     * Only a successful result from the country picker is used; a cancelled pick keeps the current
     * flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REGION) {
            val flagJson = data?.getParcelableExtra<FlagJson>("kRegionCode")
            setFlag(flagJson)
        }
    }

    /**
     * A null flag changes nothing. tv_email shows the flag's phone only when it is non-empty,
     * otherwise it keeps the phone from getPhoneJson.
     */
    private fun setFlag(flagJson: FlagJson?) {
        if (flagJson != null) {
            getPhoneJson?.flag = flagJson
            tv_region.text = "+" + flagJson.region_code
            iv_country.isVisible = true
            iv_country.setImageURI(flagJson.url)
            if (flagJson.phone != null && flagJson.phone!!.isNotEmpty()) {
                tv_email.text = flagJson.phone
            }
        }
    }

    fun startSocialLogin(platform: String) {
        // An unknown platform returns before any loading indicator appears, so there is nothing to
        // dismiss.
        val social = SocialApi.getInstance().getSocial(platform) ?: return
        Loading.showLoading(this@UpdatePwdPhoneActivity)
        // This activity is the listener, so exactly one of onSuccess, onError or onCancel follows
        // and each dismisses the loading.
        social.authorize(this@UpdatePwdPhoneActivity, this@UpdatePwdPhoneActivity)
    }

    override fun onError(platform: String?, exception: SocialException?) {
        Loading.dismiss(this@UpdatePwdPhoneActivity)
        // Debug builds toast the exception itself; others show a generic failure message.
        if (ServerHelper.isSwitchDebug) {
            ToastUtil.showLENGTH_LONG_CENTER(exception)
        } else {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        }
    }

    override fun onSuccess(platform: String?, json: JSONObject?) {
        if (json != null) {
            // When opentype is 7, the token goes through Firebase first; any other result is
            // verified directly.
            if (json.optInt("opentype", 0) == 7) {
                firebaseAuthWithGoogle(json, platform)
            } else {
                verifyIdentity(bindJson = json)
            }
        } else {
            // A null result only closes the loading, without any message.
            Loading.dismiss(this@UpdatePwdPhoneActivity)
        }
    }


    /**
     * Signs in to Firebase with the returned auth_token, then fetches a fresh ID token and puts it
     * over auth_token in the same JSON before verifying. A failure at either step only dismisses
     * the loading.
     */
    private fun firebaseAuthWithGoogle(json: JSONObject, platform: String?) {
        val credential = GoogleAuthProvider.getCredential(json.optString("auth_token"), null)
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this@UpdatePwdPhoneActivity) { task ->
                if (task.isSuccessful) {
                    val idToken = FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                    idToken?.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val tokenResult: GetTokenResult? = task.result
                            val idToken: String? = tokenResult?.token
                            json.put("auth_token", idToken)
                            verifyIdentity(bindJson = json)
                        } else {
                            Loading.dismiss(this@UpdatePwdPhoneActivity)
                        }
                    }
                } else {
                    Loading.dismiss(this@UpdatePwdPhoneActivity)
                }
            }
    }

    override fun onCancel(platform: String?) {
        Loading.dismiss(this@UpdatePwdPhoneActivity)
        ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel))
    }

    /**
     * Ticks every 990 ms, just under a second, so each whole second should get at least one tick.
     */
    inner class SMSCountDownTimer(time: Long) : CountDownTimer(time, 990) {
        override fun onTick(time: Long) {
            tv_verify?.apply {
                // Adds 15 ms before integer division; e.g. 59990 ms remaining gives 60005 / 1000 =
                // 60s.
                text = "${getString(R.string.Send)}(${(15 + time) / 1000}s)"
            }
            // Once under 30 s remain, the can't-sign link appears, if it is still hidden and at
            // least two channels are shown.
            if ((time + 15) / 1000 < 30 && tv_can_not_sign.isGone && !onlyOneChannel()) {
                tv_can_not_sign.isVisible = true
            }
        }

        override fun onFinish() {
            runOnUiThread {
                // Re-enables the send button when the wait ends.
                resetCodeAction()
            }
        }
    }

    /**
     * Sets the button's text, enabled flag and colour together, so every path out of a wait leaves
     * it in one state.
     */
    private fun resetCodeAction() {
        val t = getString(R.string.Send)
        tv_verify.apply {
            text = t
            isSelected = true
            setTextColor(ContextCompat.getColor(this@UpdatePwdPhoneActivity, R.color.CM))
        }
    }

    /**
     * Used for both a typed code and a social result: callers fill either the phone fields or
     * bindJson and leave the rest null.
     */
    fun verifyIdentity(bindJson: JSONObject? = null, kind: Int? = null, region_code: String? = null, phone: String? = null, vcode: String? = null, current_pwd: String? = null) {
        // Closes any social login indicator before the request starts.
        Loading.dismiss(this@UpdatePwdPhoneActivity)
        accountApi.verifyIdentity(
            bindJson,
            kind,
            region_code,
            phone,
            vcode,
            current_pwd,
            member?.id
        )
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                LoginUtils.verifySuccess(this, type, from, member, it, toType)
                // Clearing the field runs the watcher's empty branch, which blanks all four boxes
                // and stops the next button being selected.
                et_data.setText("")
            }, this) {
                // A failed check also clears the code and reopens the keyboard for another try.
                et_data.setText("")
                AndroidPlatformUtil.showSoftInput(et_data, this)
            }
    }

    /**
     * Closes this screen when a BindPhoneEvent is posted; the handler runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(event: BindPhoneEvent) {
        finish()
    }

    override fun onDestroy() {
        // Stops ticks from touching this screen's views after it is destroyed.
        mCountDownTimer.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * The member goes in as a JSON string and initView parses it back with Moshi; a null
         * member gives a string that may not parse into a member.
         */
        fun open(context: Context, getPhoneJson: GetPhoneJson, member: MemberJson?, from: String?, type: Int = 0, toType: Int = 0, channel: Long = 0L) {
            context.startActivity(Intent(context, UpdatePwdPhoneActivity::class.java)
                .apply {
                    putExtra("getPhoneJson", getPhoneJson)
                    putExtra("memberJson", JSON.toJSONString(member))
                    putExtra("type", type)
                    putExtra("toType", toType)
                    putExtra("from", from)
                    putExtra("channel", channel)
                }
            )
        }
    }

}
