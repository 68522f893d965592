/*
 * Shows a bottom sheet where the user types a four-digit verification code for a phone login, then
 * sends it to AccountApi to log in. A hidden input field (et_data) is mirrored digit by digit into
 * four display cells, and a Lottie animation marks the next empty cell. When the fourth digit
 * arrives, login() runs automatically. The sheet shares a per-target send-time map in
 * LiveConfig.verificationCodes with waitCode, sendCode and the resend click, so reopening within
 * 60 s resumes the countdown instead of starting fresh. SMSCountDownTimer drives the resend label,
 * and it must be cancelled on dismiss.
 */
package com.global.live.ui.auth.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.LoginBindJson
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.auth.LoginActivity
import com.global.live.ui.auth.LoginErrorEvent
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletSafeLottieAnimationView
import com.google.gson.Gson
import com.solvevio.auth.SocialException
import com.solvevio.util.AndroidPlatformUtil

import org.json.JSONObject

/**
 * 说明：登录
 */
@SuppressLint("CheckResult")
class LoginPhoneCodeSheet(
    val activity: Activity,
    val accountApi: AccountApi,
    val email: String? = null,
    val region: Int? = 0,
    val loginBindJson: LoginBindJson? = null,
    var flagJson: FlagJson? = null,
    val channel: Long? = 0L
) : BaseBottomSheet(activity), View.OnClickListener,
    SoftInputMonitor.Listener {

    /**
     * Remaining countdown in milliseconds. It starts at 0, may be set by waitCode to the time left
     * in a recent 60 s window, and is normalised by init to a positive value before it is used to
     * build the timer.
     */
    var countDownTime: Long? = 0L
    /**
     * Declared before the init block so it already exists when init calls waitCode, which may
     * start it. Init later cancels it and replaces it with a timer sized to countDownTime.
     */
    private var mCountDownTimer: SMSCountDownTimer = SMSCountDownTimer(60 * 1000L)

    override fun getLayoutResId(): Int {
        return R.layout.sheet_login_phone_code
    }

    /**
     * Order matters here. waitCode must run before the countDownTime checks, because it is what
     * sets countDownTime from a recent send.
     */
    init {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_login_next).setOnClickListener(this)
        SoftInputMonitor.from(activity).startMonitor(this)
        // For a fresh target, waitCode records "now" as the send time and starts the initial 60 s
        // timer; that timer is cancelled a few lines below. For a target sent to less than 60 s
        // ago, it only computes the remaining time.
        waitCode()
        // This runs after waitCode, so only later uses of flagJson (sendCode, login, the other-way
        // sheet) see this default.
        if (flagJson == null) {
            flagJson = LiveConfig.default_flag
        }
        // A null or non-positive value means no recent send was found, so a full 60 000 ms window
        // is used. Example: the first open leaves countDownTime at 0, which becomes 60 000.
        if (countDownTime != null) {
            if (countDownTime!! <= 0L) {
                countDownTime = 60 * 1000L
            }
        } else {
            countDownTime = 60 * 1000L
        }
        // A remaining time of 59 s or less means a code went out on an earlier open, so only the
        // generic "already sent" toast is shown. Example: a send 20 s ago gives 40 000, so the
        // generic toast appears. A full 60 000 instead gets a toast naming the channel and the
        // target, built as region followed by email.
        if (countDownTime!! <= 59 * 1000) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.Verification_code_has_been_sent)
        } else {
            // Channel values 0, 1 and 2 each pick their own toast string; any other value shows no
            // toast.
            when (channel) {
                0L -> ToastUtil.showLENGTH_LONG_CENTER(
                    mActivity.getString(
                        R.string.Hiya_send_verification_sms_toast, "${region}$email"
                    )
                )

                1L -> ToastUtil.showLENGTH_LONG_CENTER(
                    mActivity.getString(
                        R.string.Hiya_send_verification_telphone_toast, "${region}$email"
                    )
                )

                2L -> ToastUtil.showLENGTH_LONG_CENTER(
                    mActivity.getString(
                        R.string.Hiya_send_verification_WhatsApp_toast,
                        "${region}$email"
                    )
                )
            }
        }
        // The timer started inside waitCode is stopped here, then rebuilt so it counts exactly the
        // remaining window. It is started only at the end of init.
        mCountDownTimer.cancel()
        mCountDownTimer = SMSCountDownTimer(countDownTime!!)

        findViewById<FakeBoldTextView>(R.id.et_1).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.et_2).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.et_3).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.et_4).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_verify).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_login_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_others).setOnClickListener(this)
        // Sets the channel label with the same 0/1/2 mapping as the toast above; other values
        // leave the layout's text unchanged.
        when (channel) {
            0L -> findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).setText(
                resources.getString(R.string.Send_by_SMS)
            )

            1L -> findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).setText(
                resources.getString(R.string.Send_by_phone)
            )

            2L -> findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).setText(
                resources.getString(R.string.Send_by_whatsApp)
            )
        }
        // et_data holds the real input, and the four FakeBoldTextView cells only display its
        // characters. Each branch rewrites all four cells, shows only the animation for the next
        // empty cell, and clears tv_login_next's selected state except when four digits are
        // present. Lengths not listed leave the views as they are.
        findViewById<AppCompatEditText>(R.id.et_data).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                when (s.length) {
                    0 -> { // 全部删除了
                        findViewById<FakeBoldTextView>(R.id.et_1).setText("")
                        findViewById<FakeBoldTextView>(R.id.et_2).setText("")
                        findViewById<FakeBoldTextView>(R.id.et_3).setText("")
                        findViewById<FakeBoldTextView>(R.id.et_4).setText("")
                        // With an empty field, animation_1 marks the first cell as the input
                        // position. The same state is produced when login fails and clears
                        // et_data.
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.VISIBLE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).setSelected(false)
                    }

                    1 -> { // 输完第1个数字
                        findViewById<FakeBoldTextView>(R.id.et_1).setText(
                            s.toString().substring(0, 1))
                        findViewById<FakeBoldTextView>(R.id.et_2).setText("")
                        findViewById<FakeBoldTextView>(R.id.et_3).setText("")
                        findViewById<FakeBoldTextView>(R.id.et_4).setText("")
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.VISIBLE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).setSelected(false)
                    }

                    2 -> { // 输完第2个数字
                        findViewById<FakeBoldTextView>(R.id.et_1).setText(
                            s.toString().substring(0, 1))
                        findViewById<FakeBoldTextView>(R.id.et_2).setText(
                            s.toString().substring(1, 2))
                        findViewById<FakeBoldTextView>(R.id.et_3).setText("")
                        findViewById<FakeBoldTextView>(R.id.et_4).setText("")
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.VISIBLE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).setSelected(false)
                    }

                    3 -> { // 输完第3个数字
                        findViewById<FakeBoldTextView>(R.id.et_1).setText(
                            s.toString().substring(0, 1))
                        findViewById<FakeBoldTextView>(R.id.et_2).setText(
                            s.toString().substring(1, 2))
                        findViewById<FakeBoldTextView>(R.id.et_3).setText(
                            s.toString().substring(2, 3))
                        findViewById<FakeBoldTextView>(R.id.et_4).setText("")
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.VISIBLE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).playAnimation()
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).setSelected(false)
                    }

                    // Four digits complete the code. The keyboard is hidden, and tv_login_next is
                    // selected so that a later tap on it can also retry login. Login then starts
                    // immediately without waiting for a tap.
                    4 -> { // 输完第4个数字
                        findViewById<FakeBoldTextView>(R.id.et_1).setText(
                            s.toString().substring(0, 1))
                        findViewById<FakeBoldTextView>(R.id.et_2).setText(
                            s.toString().substring(1, 2))
                        findViewById<FakeBoldTextView>(R.id.et_3).setText(
                            s.toString().substring(2, 3))
                        findViewById<FakeBoldTextView>(R.id.et_4).setText(
                            s.toString().substring(3, 4))
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE;
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        AndroidPlatformUtil.hideSoftInput(getMActivity())
                        findViewById<FilletLabelTextView>(R.id.tv_login_next).setSelected(true)
                        login()
                    }
                }
            }
        })
        // Unselected, tv_verify ignores taps in onClick. It becomes selected only in
        // resetCodeAction, once a countdown finishes.
        findViewById<FakeBoldTextView>(R.id.tv_verify).setSelected(false)
        findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.TC_4))
        // Starts the timer rebuilt above with countDownTime. Example: 40 000 left from an earlier
        // send gives a label starting at "Send(40s)".
        mCountDownTimer.start()
        findViewById<AppCompatEditText>(R.id.et_data).requestFocus()
        // After 300 ms, focus the hidden field, show the keyboard and start the first-cell
        // animation. This gives the sheet time to lay out before the keyboard opens.
        findViewById<AppCompatEditText>(R.id.et_data).postDelayed({
            AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data),
                getMActivity())
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.VISIBLE;
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).playAnimation()
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE;
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE;
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE;
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
        }, 300)
    }

    //短信验证码发送时间倒计时
    inner class SMSCountDownTimer(timer: Long) : CountDownTimer(timer, 990) {
        /**
         * When the countdown ends, resetCodeAction re-enables resend; it is posted with
         * runOnUiThread because it changes views.
         */
        override fun onFinish() {
            mActivity.runOnUiThread(Runnable { resetCodeAction() })
        }

        /**
         * @param millisUntilFinished 剩余时间
         */
        override fun onTick(millisUntilFinished: Long) {
            //millisUntilFinished/1000 剩余时间是秒  剩余时间(单位:s)布局textview
            findViewById<FakeBoldTextView>(R.id.tv_verify)?.setText(
                mActivity.getString(R.string.Send) + "(" + (15 + millisUntilFinished) / 1000 + "s)")
            // Adding 15 ms before the integer division keeps ticks that land just under a whole
            // second on that second. Example: 59 990 becomes 60 005 / 1000 = 60, so the label
            // shows "Send(60s)". Below 30 s, for example at 29 984 where 29 999 / 1000 = 29,
            // tv_others is revealed, but only when more than one channel is configured as shown.
            if ((millisUntilFinished + 15) / 1000 < 30) {
                if (findViewById<TextView>(R.id.tv_others).getVisibility() == View.GONE && !onlyOneChannel()) {
                    findViewById<TextView>(R.id.tv_others).setVisibility(View.VISIBLE)
                }
            }
        }
    }

    //倒计时结束
    private fun resetCodeAction() {
        // Restores the plain "Send" label and marks tv_verify as selected. That selected state is
        // the flag onClick checks before it allows a resend.
        val sendCodeStr = mActivity.getString(R.string.Send)
        findViewById<FakeBoldTextView>(R.id.tv_verify).setText(sendCodeStr)
        findViewById<FakeBoldTextView>(R.id.tv_verify).setSelected(true)
        findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(
            ContextCompat.getColor(mActivity, R.color.TC_1))
    }

    /**
     * Sends a new code unless one went to the same region+email+channel key within the last 60 s.
     * In that case it only stores the remaining time in countDownTime and does not restart the
     * timer.
     */
    fun sendCode() {
        // The key concatenates region, email and channel, for example region 1, email "abc",
        // channel 2 gives "1abc2". waitCode, sendCode and the resend click must all build it the
        // same way.
        val lastSendTime = LiveConfig.verificationCodes["${region}$email$channel"]
        val currentTime = System.currentTimeMillis()
        // Example: a send 45 s ago gives 60 000 - 45 000 = 15 000 ms remaining.
        if (lastSendTime != null && lastSendTime > 0L && currentTime - lastSendTime < 60 * 1000L) {
            val cd = 60 * 1000L - (currentTime - lastSendTime)
            countDownTime = cd
        } else {
            // The region is converted through NumberUtils.parseInt with 966 as its fallback
            // argument, unlike the resend click, which passes region directly.
            accountApi.sendCode(email,
                NumberUtils.parseInt(region.toString(), 966),
                "login",
                channel).mainThread().compose(bindUntilEvent<Any>())
                .progressSubscribe({
                    // The send time is recorded only on success, so a failed request does not
                    // block an immediate retry.
                    LiveConfig.verificationCodes["${region}$email$channel"] = System.currentTimeMillis()
                    flagJson?.phone = email
                    if (flagJson != null) {
                        var json = Gson().toJson(flagJson)
                        // The flag data, with email copied into its phone field, is saved as JSON
                        // under "last_phone_number" in the common preferences.
                        AppInstances.commonPreference.edit().putString("last_phone_number", json)
                            .apply()
                    }
                    findViewById<FakeBoldTextView>(R.id.tv_verify).setSelected(false)
                    findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(resources.getColor(
                        R.color.TC_4))
                    // Restarts the current mCountDownTimer instance with whatever duration it was
                    // built with.
                    mCountDownTimer.start()
                }, getMActivity(), onError = {
                    LoginErrorEvent.loginErrorEvent(mActivity, "get_vcode", it)
                })
        }
    }

    //登录
    @SuppressLint("CheckResult")
    fun login() {
        // Reads the full code from the hidden field, not from the display cells.
        val code = findViewById<AppCompatEditText>(R.id.et_data).text.toString()
        Loading.showLoading(getMActivity())
        // The loading dialog shown above is dismissed on both the success and error paths.
        accountApi.login(email, region, code, channel).mainThread().compose(this.bindUntilEvent())
            .subscribe({ json ->
                liveEvent(getMActivity(), "click_input_verifycode", "next")
                Loading.dismiss(getMActivity())
                val token = json?.optString("token")
                // An empty or absent token ends the flow with a login error event, and the sheet
                // stays open.
                if (TextUtils.isEmpty(token)) {
                    LoginErrorEvent.loginErrorEvent(mActivity,
                        "login_by_verify_code",
                        SocialException("登录未返回mid"))
                    return@subscribe
                }
                // A missing or non-positive mid is also treated as a failed login.
                val mid = json.optLong("mid")
                if (mid <= 0) {
                    LoginErrorEvent.loginErrorEvent(mActivity,
                        "login_by_verify_code",
                        SocialException("登录未返回mid"))
                } else {
                    // register == 1 hands the response to LoginActivity.loginSuccess. That path
                    // neither clears the send-time map nor dismisses this sheet. The cast requires
                    // the host activity to be a LoginActivity and throws otherwise.
                    val register = json.optInt("register")
                    if (register == 1) {
                        (mActivity as LoginActivity).loginSuccess(json, token)
                    } else {
                        var memberJson: MemberJson? = null
                        // memberInfo is an empty JSONObject when member_info is present and parses
                        // into MemberJson. It is null when the field is absent or parsing throws,
                        // and in that case memberJson also stays null.
                        val memberInfo: JSONObject? = try {
                            val info = json.optString("member_info", null)
                            if (info != null) {
                                memberJson = MoshiUtils.parseObject(info, MemberJson::class.java)
                                JSONObject()
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            null
                        }
                        (mActivity as LoginActivity).openInitInfo(token,
                            mid,
                            memberInfo,
                            json,
                            memberJson,
                            flagJson,
                            json.optBoolean("allow_update_region", true),
                            json.optBoolean("is_need_select_country"),
                            json.optLong("detect_country", 0L),
                            json.optBoolean("show_secrecy"))
                        // Clears every stored send time, not just this target's key, before the
                        // sheet closes.
                        LiveConfig.verificationCodes.clear()
                        dismiss()
                    }
                }
            }) {
                // On error, the message is toasted and et_data is cleared. Clearing it runs the
                // watcher's length-0 branch, which empties the cells and unselects tv_login_next,
                // before the keyboard is reopened for a new try.
                Loading.dismiss(getMActivity())
                ToastUtil.showLENGTH_LONG_CENTER(it)
                findViewById<AppCompatEditText>(R.id.et_data).setText("")
                AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data),
                    getMActivity())
                LoginErrorEvent.loginErrorEvent(mActivity, "login_by_verify_code", it)
            }

    }

    /**
     * Counts configured channels whose is_show is true. It returns true when fewer than two are
     * shown, including when the config or its list is null (count 0).
     */
    fun onlyOneChannel(): Boolean {
        var noReportCount = 0
        LiveConfig.channel?.list?.let { list ->
            for (channelItemJson in list) {
                if (channelItemJson.is_show == true) {
                    noReportCount++
                }
            }
        }
        return noReportCount < 2
    }

    /**
     * Called once from init. It either resumes a recent window or records a new send time and
     * starts the 60 s timer. Unlike sendCode, it never calls the API.
     */
    fun waitCode() {
        val lastSendTime = LiveConfig.verificationCodes["${region}$email$channel"]
        val currentTime = System.currentTimeMillis()
        // Same 60 s window rule as sendCode. Example: a send 10 s ago leaves countDownTime at 50
        // 000.
        if (lastSendTime != null && lastSendTime > 0L && currentTime - lastSendTime < 60 * 1000L) {
            val cd = 60 * 1000L - (currentTime - lastSendTime)
            countDownTime = cd
        } else {
            // Marks "now" as the send time for this key, so reopening the sheet within 60 s
            // resumes rather than restarts the countdown.
            LiveConfig.verificationCodes["${region}$email$channel"] = System.currentTimeMillis()
            flagJson?.phone = email
            if (flagJson != null) {
                var json = Gson().toJson(flagJson)
                AppInstances.commonPreference.edit().putString("last_phone_number", json)
                    .apply()
            }
            findViewById<FakeBoldTextView>(R.id.tv_verify).setSelected(false)
            findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.TC_4))
            mCountDownTimer.start()
        }
    }

    /**
     * Identifies the tapped view by comparing it with findViewById results, not by id.
     */
    override fun onClick(v: View) {
        if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (v == findViewById<FakeBoldTextView>(R.id.et_1) || v == findViewById<FakeBoldTextView>(
                R.id.et_2) || v == findViewById<FakeBoldTextView>(R.id.et_3) || v == findViewById<FakeBoldTextView>(
                R.id.et_4)) {
            // Tapping any display cell just reopens the keyboard on the hidden field.
            AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data),
                getMActivity())
        } else if (v == findViewById<FakeBoldTextView>(R.id.tv_verify)) {
            // The selected state is set only by resetCodeAction, which runs from a timer's
            // onFinish. So a resend is possible only after the countdown has ended.
            if (findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected) {
                accountApi.sendCode(email, region, "login", channel).mainThread()
                    .compose(bindUntilEvent<Any>()).progressSubscribe({
                        findViewById<FakeBoldTextView>(R.id.tv_verify).setSelected(false)
                        findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(
                            resources.getColor(R.color.TC_4))
                        // On a successful resend, the key's send time is refreshed and a new 60 s
                        // timer replaces the finished one.
                        LiveConfig.verificationCodes["${region}$email$channel"] =
                            System.currentTimeMillis()
                        countDownTime = 60 * 1000L
                        mCountDownTimer = SMSCountDownTimer(countDownTime!!)
                        mCountDownTimer.start()
                        ToastUtil.showLENGTH_LONG_CENTER(mActivity.getString(
                            R.string.The_verification_code_has_been_sent_to,
                            "${region}$email"))
                        // Hides tv_others again; the next timer's onTick shows it once fewer than
                        // 30 s remain.
                        findViewById<TextView>(R.id.tv_others).setVisibility(View.GONE)
                    }, getMActivity())
            }
        } else if (v == findViewById<TextView>(R.id.tv_others)) {
            // Opens the alternative-method sheet with this sheet's channel, target and flag data,
            // and hides the keyboard.
            LoginOtherWaySheet(getMActivity(), channel, 1, email, region, flagJson).showOption()
            AndroidPlatformUtil.hideSoftInput(getMActivity())
        } else if (v == findViewById<FilletLabelTextView>(R.id.tv_login_next)) {
            // Selected only while four digits are entered, so this acts as a manual retry of
            // login.
            if (findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected) {
                login()
            }
        }
    }

    /**
     * Stopping the soft-input monitor and cancelling the timer keep their callbacks from touching
     * this sheet's views after dismissal.
     */
    override fun performDismiss() {
        super.performDismiss()
        SoftInputMonitor.from(activity).stopMonitor(this)
        mCountDownTimer.cancel()
        AndroidPlatformUtil.hideSoftInput(getMActivity())
    }

    /**
     * Lifts the sheet by the keyboard height so the code cells stay visible. Example: a height of
     * 800 px gives translationY -800; a reported height of 0 falls back to -300 dp. Hiding the
     * keyboard resets translationY to 0.
     */
    override fun onSoftInputVisibilityChanged(isVisible: Boolean, height: Int, top: Int) {
        if (isVisible) {
            findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).translationY =
                if (height == 0) UIUtils.dpToPxF(-300F) else -height.toFloat()
        } else {
            findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).translationY = 0F
        }
    }

}
