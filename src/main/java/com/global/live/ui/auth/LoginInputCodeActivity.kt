/*
 * Runs the verification-code step of sign-in: the user types a four-digit code into one hidden
 * field and sees it spread across four digit boxes. The caller opens the screen through open(),
 * and initView() reads those extras back. waitCode() and sendCode() share the
 * LiveConfig.verificationCodes map, keyed by region + email + channel, to work out how much of the
 * 60-second resend window is left; that result drives SMSCountDownTimer and the "sent" toast. The
 * fourth digit calls login(), which hands the server reply to loginSuccess or openInitInfo.
 * tv_verify's selected state, set by the timer's end, gates the resend in onClick().
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.account.LoginBindJson
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.auth.sheet.LoginOtherWaySheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletSafeLottieAnimationView
import com.google.gson.Gson
import com.solvevio.auth.SocialException
import com.solvevio.util.AndroidPlatformUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rx.Observable

/**
 * Verification-code screen. The four et_N boxes only mirror the text of et_data, and all state
 * lives in the fields below plus the shared LiveConfig.verificationCodes map.
 */
class LoginInputCodeActivity: BaseThirdActivity(), View.OnClickListener {

    /**
     * Extra keys written by open() and read back by initView(); a key renamed on one side only
     * makes initView fall back to its defaults.
     */
    companion object{
        const val KEY_TYPE = "type"
        const val KEY_EMAIL = "email"
        const val KEY_REGION = "region"
        const val KEY_BIND_JSON = "loginBindJson"
        const val KEY_FLAG = "flag"
        const val KEY_CHANNEL = "channel"
        /**
         * Starts the screen with every value put into the intent as an extra. region and channel
         * default to 0, and initView reads a missing extra as 0 as well.
         */
        fun open(context: Context, type: Int, email: String? = null, region: Int? = 0, loginBindJson: LoginBindJson? = null, flag: FlagJson? = null, channel: Long? = 0/*sms=0 登录通道（渠道）、call=1、wa=2*/){
            with(Intent(context, LoginInputCodeActivity::class.java)){
                putExtra(KEY_TYPE, type)
                putExtra(KEY_EMAIL, email)
                putExtra(KEY_REGION, region)
                putExtra(KEY_BIND_JSON, loginBindJson)
                putExtra(KEY_FLAG, flag)
                putExtra(KEY_CHANNEL, channel)
                context.startActivity(this)
            }
        }
    }

    /**
     * Placeholder timer so the field is never null. initView cancels it and replaces it with one
     * sized from countDownTime before starting it.
     */
    private var mCountDownTimer: SMSCountDownTimer = SMSCountDownTimer(60 * 1000L)
    var email: String = ""
    var region: Int = 0
    var flagJson: FlagJson? = null//手机电话代码
    /**
     * Milliseconds left before a resend is allowed. waitCode or sendCode set it only when a code
     * for the same key was sent under 60 s ago; otherwise initView turns 0 or null into 60_000.
     */
    var countDownTime: Long? = 0
    var channel: Long? = 0
    var loginBindJson: LoginBindJson? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_input_code
    }


    /**
     * Order matters here. The extras must be read before waitCode(), because waitCode builds its
     * map key from region, email and channel. waitCode must run before the countDownTime checks,
     * because it may fill in the remaining time.
     */
    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)

        type = intent.getIntExtra(KEY_TYPE, 0)
        email = intent.getStringExtra(KEY_EMAIL) ?: ""
        region = intent.getIntExtra(KEY_REGION, 0)
        loginBindJson = intent.getParcelableExtra(KEY_BIND_JSON)
        flagJson = intent.getParcelableExtra(KEY_FLAG)
        channel = intent.getLongExtra(KEY_CHANNEL, 0)

        waitCode()

        if (flagJson == null) {
            flagJson = LiveConfig.default_flag
        }
        // Example: a code sent 20 s ago leaves countDownTime at 40_000, which is kept. A fresh
        // entry leaves it at 0, which becomes 60_000.
        if (countDownTime == null) countDownTime = 60_000
        else if (countDownTime!! <= 0) countDownTime = 60_000
        // Above 59 s counts as a fresh send, so the channel-specific toast names the number as
        // region + email. A shorter remaining time means an earlier send, so the generic "already
        // sent" toast shows instead.
        if (countDownTime!! > 59_000) {
            when(channel){
                /** sms=0 登录通道（渠道）、call=1、wa=2*/
                0L -> {ToastUtil.showLENGTH_LONG_CENTER(
                    getString(R.string.Hiya_send_verification_sms_toast, region.toString() + email))}
                1L -> { ToastUtil.showLENGTH_LONG_CENTER(
                    getString(R.string.Hiya_send_verification_telphone_toast, region.toString() + email))
                }
                2L -> {ToastUtil.showLENGTH_LONG_CENTER(
                    getString(
                        R.string.Hiya_send_verification_WhatsApp_toast,
                        region.toString() + email
                    ))}
            }
        }
        else ToastUtil.showLENGTH_LONG_CENTER(R.string.Verification_code_has_been_sent)
        // waitCode may already have started the placeholder timer. It is cancelled here so that
        // only one timer drives tv_verify.
        mCountDownTimer.cancel()
        mCountDownTimer = SMSCountDownTimer(countDownTime!!)
        findViewById<View>(R.id.et_1).setOnClickListener(this)
        findViewById<View>(R.id.et_2).setOnClickListener(this)
        findViewById<View>(R.id.et_3).setOnClickListener(this)
        findViewById<View>(R.id.et_4).setOnClickListener(this)
        findViewById<View>(R.id.tv_verify).setOnClickListener(this)
        findViewById<View>(R.id.tv_login_next).setOnClickListener(this)
        findViewById<View>(R.id.tv_others).setOnClickListener(this)

        // The label matches the channel value. A channel outside 0–2 leaves the layout's own text.
        when(channel){
            0L -> {
                findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).text = resources.getString(R.string.Send_by_SMS)
            }
            1L -> {
                findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).text = resources.getString(R.string.Send_by_phone)
            }
            2L -> {
                findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).text = resources.getString(R.string.Send_by_whatsApp)
            }
        }

        // Every edit to et_data redraws all four boxes. Each box gets the character at its index,
        // and only the box after the last typed digit shows a playing animation, as a cursor.
        // Lengths above 4 have no branch and leave the boxes unchanged.
        findViewById<AppCompatEditText>(R.id.et_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                when (s.length) {
                    // Also reached when login() fails and clears et_data, which returns the cursor
                    // animation to the first box.
                    0 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_2).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_3).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = false
                    }
                    1 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_3).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = false
                    }
                    2 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text = s.toString().substring(1, 2)
                        findViewById<FakeBoldTextView>(R.id.et_3).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = false
                    }
                    3 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text = s.toString().substring(1, 2)
                        findViewById<FakeBoldTextView>(R.id.et_3).text = s.toString().substring(2, 3)
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).playAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = false
                    }
                    // The fourth digit hides the keyboard, selects the next button and submits
                    // right away, so login() runs once per time the text reaches length 4.
                    4 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text = s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text = s.toString().substring(1, 2)
                        findViewById<FakeBoldTextView>(R.id.et_3).text = s.toString().substring(2, 3)
                        findViewById<FakeBoldTextView>(R.id.et_4).text = s.toString().substring(3, 4)
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        AndroidPlatformUtil.hideSoftInput(this@LoginInputCodeActivity)
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = true
                        login()
                    }
                }
            }
        })
        // tv_verify starts unselected and grey. onClick only resends while it is selected, which
        // SMSCountDownTimer.onFinish sets through resetCodeAction.
        findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = false
        findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.TC_4))
        mCountDownTimer.start()
        findViewById<AppCompatEditText>(R.id.et_data).requestFocus()
        // Focus is requested at once. The keyboard and the first-box animation follow 300 ms later
        // in the posted block.
        findViewById<AppCompatEditText>(R.id.et_data).postDelayed(
            {
                AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), this)
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.VISIBLE
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).playAnimation()
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE
                findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
            },300)
    }

    /*发送验证码*/
    fun sendCode() {
        // Uses the same key format as waitCode, login's clear() and the resend in onClick. Any
        // change to the key has to be made in all of those places.
        val verificationCode = LiveConfig.verificationCodes[region.toString() + email + channel?.toString()]
        val nowTime = System.currentTimeMillis()
        // Example: a stored time of T and a current time of T+15_000 give countDownTime 45_000 and
        // return with no network call. A value that is missing, zero or at least 60 s old falls
        // through to a real send.
        if (verificationCode != null && verificationCode > 0 && nowTime - verificationCode < 60 * 1000) {
            countDownTime = 60 * 1000 - (nowTime - verificationCode)
            return
        }
        // The region is passed through NumberUtils.parseInt with 966 as the second argument. The
        // resend in onClick passes region unchanged.
        val observable: Observable<EmptyJson> = accountApi.sendCode(email, NumberUtils.parseInt(region.toString(), 966), "login",
            /*sms=0 登录通道（渠道）、call=1、wa=2*/
            channel)
            .mainThread()
            .compose(bindUntilEvent())
        // Only a successful send records the send time, stores flagJson as JSON under
        // "last_phone_number" and restarts the countdown. Failures go only to LoginErrorEvent.
        observable.progressSubscribe({
            LiveConfig.verificationCodes[region.toString() + email + channel?.toString()] = System.currentTimeMillis()
            flagJson?.phone = email
            flagJson?.let{
                AppInstances.getCommonPreference().edit().putString("last_phone_number", Gson().toJson(it)).apply()
            }
            findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = false
            findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.TC_4))
            mCountDownTimer.start()
        }, this) {
            LoginErrorEvent.loginErrorEvent(this, "get_vcode", it)
        }
    }

    /**
     * Same throttle check as sendCode, but with no network call. It treats the code as sent just
     * now and records the time, persists flagJson and starts the current timer. initView calls it
     * before flagJson gets its LiveConfig default, so only a flag that came in the intent is saved
     * here.
     */
    fun waitCode() {
        val verificationCode = LiveConfig.verificationCodes[region.toString() + email + channel?.toString()]
        val nowTime = System.currentTimeMillis()
        if (verificationCode != null && verificationCode > 0 && nowTime - verificationCode < 60 * 1000) {
            countDownTime = 60 * 1000 - (nowTime - verificationCode)
            return
        }
        LiveConfig.verificationCodes[region.toString() + email + channel?.toString()] = System.currentTimeMillis()
        flagJson?.phone = email
        flagJson?.let{
            AppInstances.getCommonPreference().edit().putString("last_phone_number", Gson().toJson(it)).apply()
        }
        findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = false
        findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.TC_4))
        mCountDownTimer.start()
    }

    /**
     * Called when the countdown ends. The plain "Send" label, the selected state and the TC_1
     * colour are what let onClick's resend branch run.
     */
    private fun resetCodeAction() {
        val tips = getString(R.string.Send)
        findViewById<FakeBoldTextView>(R.id.tv_verify).text = tips
        findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = true
        findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(ContextCompat.getColor(this, R.color.TC_1))
    }

    /**
     * Submits whatever et_data holds, normally the four digits, with the same email, region and
     * channel used to send the code. The loading dialog is dismissed in both the success and the
     * error callbacks.
     */
    fun login() {
        val verifyCode: String = findViewById<AppCompatEditText>(R.id.et_data).text.toString()
        Loading.showLoading(this)
        accountApi.login(email, region, verifyCode,
            /*sms=0 登录通道（渠道）、call=1、wa=2*/
            channel)
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe(
                {
                    liveEvent(this, "click_input_verifycode", "next")
                    Loading.dismiss(this)
                    // A missing or empty token is reported as an error and ends the flow without
                    // navigating anywhere.
                    val token = it?.optString("token")
                    if (TextUtils.isEmpty(token)) {
                        LoginErrorEvent.loginErrorEvent(this, "login_by_verify_code",
                            SocialException("登录未返回mid"))
                        return@subscribe
                    }
                    val mid = it?.optLong("mid")
                    // mid must be positive. register == 1 goes straight to loginSuccess. Any other
                    // value goes to openInitInfo together with the profile-related flags from the
                    // reply.
                    if (mid != null && mid > 0) {
                        if (it.optInt("register") == 1) {
                            loginSuccess(it, token)
                        } else {
                            // jsonObject gets the parsed MemberJson. memberJson becomes an empty
                            // JSONObject when member_info is present and parses, and null when it
                            // is absent or parsing throws.
                            var jsonObject: MemberJson? = null
                            val memberJson =
                                try {
                                    it.optString("member_info", null)?.let {
                                        jsonObject = MoshiUtils.parseObject(it, MemberJson::class.java)
                                        JSONObject()
                                    }
                                } catch (e: Exception) {
                                    null
                                }

                            openInitInfo(token, mid, memberJson, it, jsonObject, flagJson,
                                it.optBoolean("allow_update_region",true),
                                it.optBoolean("is_need_select_country"),
                                it.optLong("detect_country"),
                                it.optBoolean("show_secrecy")

                            )

                            // Clearing every stored send time means a later visit to this screen
                            // for any number starts with a full send, not a leftover countdown.
                            LiveConfig.verificationCodes.clear()
                        }
                    } else
                        LoginErrorEvent.loginErrorEvent(this, "login_by_verify_code",
                            SocialException("登录未返回mid"))

                },
                {
                    // On failure the field is cleared, which resets the boxes through the
                    // TextWatcher, and the keyboard is reopened for another try.
                    Loading.dismiss(this)
                    ToastUtil.showLENGTH_LONG_CENTER(it)
                    findViewById<AppCompatEditText>(R.id.et_data).setText("")
                    AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), this)
                    LoginErrorEvent.loginErrorEvent(this, "login_by_verify_code", it)
                }
            )
    }

    /**
     * Handling only happens when FastClickUtils.isFastClick() returns true. Views are matched by
     * identity against findViewById results.
     */
    override fun onClick(v: View) {
        if (FastClickUtils.isFastClick()) {
            // 若点击输入框
            if (v === findViewById<FakeBoldTextView>(R.id.et_1) || v === findViewById<FakeBoldTextView>(R.id.et_2) || v === findViewById<FakeBoldTextView>(R.id.et_3) || v === findViewById<FakeBoldTextView>(R.id.et_4)) {
                AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), this)
            } else if (v === findViewById<FakeBoldTextView>(R.id.tv_verify)) {
                // A resend happens only when tv_verify is selected, which means the previous
                // countdown has finished.
                if (findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected) {
                    val observable: Observable<EmptyJson> = accountApi.sendCode(email, region,"login",
                        /*sms=0 登录通道（渠道）、call=1、wa=2*/
                        channel)
                        .mainThread()
                        .compose(bindUntilEvent())
                    // On success the timer is replaced with a new full 60 s one and the send time
                    // is recorded. tv_others is hidden again; onTick can show it again below the
                    // 30 s mark.
                    observable.progressSubscribe({
                            findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = false
                            findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.TC_4))
                            LiveConfig.verificationCodes[region.toString() + email + channel?.toString()] = System.currentTimeMillis()
                            countDownTime = 60 * 1000L
                            mCountDownTimer = SMSCountDownTimer(countDownTime!!)
                            mCountDownTimer.start()
                            ToastUtil.showLENGTH_LONG_CENTER(
                                getString(R.string.The_verification_code_has_been_sent_to, this.region.toString() + email)
                            )
                            findViewById<View>(R.id.tv_others).visibility = View.GONE
                    }, this)

                }
            }else if (v === findViewById<TextView>(R.id.tv_others)){
                // Opens the sheet for choosing another delivery channel, passing the current
                // number, region, type and flag.
                LoginOtherWaySheet(this, channel, type, email, region,flagJson).showOption()
                //隐藏键盘
                AndroidPlatformUtil.hideSoftInput(this)
            }
        }
    }

    /**
     * Ticks every 990 ms. Adding 15 ms before the integer division makes the first label read 60 s
     * rather than 59 s. For example, l = 59_990 gives 60_005 / 1000 = 60, so the label is
     * "Send(60s)".
     */
    inner class SMSCountDownTimer(time: Long) : CountDownTimer(time, 990) {
        override fun onTick(l: Long) {
            findViewById<FakeBoldTextView>(R.id.tv_verify)?.apply {
                text = getString(R.string.Send) + "(" + (l + 15) / 1000 + "s)"
            }
            // Once fewer than 30 s are left, the other-channel link is shown, but only if
            // LiveConfig lists at least two visible channels. The GONE check keeps the show from
            // repeating on every tick.
            if ((l + 15) / 1000 < 30 && findViewById<View>(R.id.tv_others).visibility == View.GONE && !onlyOneChannel()){
                findViewById<View>(R.id.tv_others).visibility = View.VISIBLE
            }
        }

        override fun onFinish() {
            runOnUiThread { resetCodeAction() }
        }
    }

    /**
     * EventBus handler on the main thread. Any LoginEvent closes this screen; the payload is not
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent?) {
        finish()
    }

    /**
     * Cancelling first stops onTick and onFinish from touching this activity's views after it is
     * destroyed.
     */
    override fun onDestroy() {
        mCountDownTimer.cancel()
        AndroidPlatformUtil.hideSoftInput(this)
        super.onDestroy()
    }

    override fun needHideSoft(): Boolean {
        return true
    }

    /**
     * Counts channel entries whose is_show is true. It returns true when fewer than two are
     * visible, including when the config or its list is null, which gives a count of 0.
     */
    fun onlyOneChannel():Boolean{
        var count = 0
        val channel = LiveConfig.channel
        val list = channel?.list
        if (channel != null && list != null){
            for (l in list){
                if (l.is_show == true) count++
            }
        }
        return count < 2
    }
}
