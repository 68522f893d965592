/*
 * Runs the screen where a four-character verification code is typed to bind a phone number: it
 * requests the code, counts down before a resend is allowed, and submits the bind once four
 * characters are typed. initView reads the extras written by open and calls sendCode. sendCode
 * either resumes from a send time cached in LiveConfig.verificationCodes under
 * region+email+channel or requests a new code, and initView then starts SMSCountDownTimer with the
 * time left. The et_data field holds the text, and its watcher mirrors it into four boxes and
 * animation cursors, calling bindPhone at four characters. When the timer ends, resetCodeAction
 * re-enables tv_verify for a resend, and setOtherWay builds buttons that reopen this screen on
 * another channel.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.LoginBindJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.auth.event.LogoutEvent
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.FlowLayout
import com.global.live.widget.fillet.FilletSafeLottieAnimationView
import com.global.live.widget.fillet.FilletTextView
import com.google.gson.Gson
import com.solvevio.util.AndroidPlatformUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneInputCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Placeholder only: initView replaces it with a timer built from countDownTime. It must never
     * be null, because onDestroy cancels it without a check.
     */
    private var mCountDownTimer: SMSCountDownTimer = SMSCountDownTimer(60000)

    /**
     * Passed as the phone argument to sendCode and bindPhone, copied into flagJson.phone, and part
     * of the cache key together with region and channel.
     */
    var email = ""
    var region = 0
    var loginBindJson: LoginBindJson? = null

    var flagJson: FlagJson? = null
    /**
     * Milliseconds left before a resend is allowed. sendCode sets it from the cache, and initView
     * falls back to 60000 when it is null or not positive.
     */
    var countDownTime: Long? = 0

    /**
     * Forwarded unchanged to bindPhone and to any screen reopened through setOtherWay.
     */
    var from: String? = null

    val accountApi: AccountApi by lazy { AccountApi() }

    /**
     * Inner class so it can reach findViewById and resetCodeAction on the activity. It ticks every
     * 990 ms.
     */
    inner class SMSCountDownTimer(time: Long) : CountDownTimer(time, 990) {
        override fun onFinish() {
            // Runs only when the countdown reaches zero, returning tv_verify to its resend state.
            runOnUiThread { resetCodeAction() }
        }

        override fun onTick(millis: Long) {
            val timeTV: FakeBoldTextView? = findViewById(R.id.tv_verify)
            if (timeTV != null) {
                // Adding 15 keeps a tick that arrives slightly under a whole second from showing
                // one second less; e.g. millis 59990 gives 60005/1000 = 60s, where 59990/1000
                // would give 59s.
                timeTV.text = "${getString(R.string.Send)}(${(millis + 15) / 1000}s)"
            }
            val s = (millis + 15) / 1000
            // 30s scheduled to display the Switch method
            if (s < 30
                && findViewById<TextView>(R.id.tv_others).visibility == View.GONE
                && !onlyOneChannel()
            ) {
                // Revealed once, on the first tick with 29 or fewer seconds left, and only when
                // more than one channel is shown. Later ticks skip this because the view is no
                // longer GONE.
                findViewById<TextView>(R.id.tv_others).visibility = View.VISIBLE
                findViewById<FlowLayout>(R.id.fl_others).visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_phone_input_code
    }

    override fun initView() {
        // These keys must match the ones open writes. Missing extras default to type 1, region 0
        // and channel 0.
        type = intent.getIntExtra("type", 1)
        email = intent.getStringExtra("email") ?: ""
        region = intent.getIntExtra("region", 0)
        loginBindJson = intent.getParcelableExtra("loginBindJson")
        flagJson = intent.getParcelableExtra("flag")
        from = intent.getStringExtra("from")
        channel = intent.getLongExtra("channel", 0)
        // Called before the defaulting below so a cached send time can set countDownTime first.
        // For a fresh request the call is asynchronous, and countDownTime is still its initial 0
        // here.
        sendCode()
        if (flagJson == null) {
            flagJson = LiveConfig.default_flag
        }
        // Example: a code sent 20 s ago leaves countDownTime at 40000, which is kept. A fresh send
        // leaves 0, which becomes a full 60000.
        if (countDownTime != null) {
            if (countDownTime!! <= 0) {
                countDownTime = 60000
            }
        } else {
            countDownTime = 60000
        }
        // Only a full countdown (more than 59 s left) names the destination in the toast. A
        // resumed countdown shows the generic message.
        if (countDownTime!! > 59000) {
            ToastUtil.showLENGTH_LONG_CENTER(
                getString(
                    R.string.The_verification_code_has_been_sent_to,
                    "$region$email"
                )
            )
        } else {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.Verification_code_has_been_sent)
        }
        // Rebuilt with the resolved length; it is started further down, after the listeners are
        // attached.
        mCountDownTimer = SMSCountDownTimer(countDownTime!!)
        // Tapping any digit box reopens the keyboard for et_data (see onClick).
        findViewById<FakeBoldTextView>(R.id.et_1).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.et_2).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.et_3).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.et_4).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_verify).setOnClickListener(this)
        // Labels the current channel: 0 shows Send_by_SMS, 1 shows Send_by_phone, 2 shows
        // Send_by_whatsApp. Any other value, null included, falls back to the SMS label.
        when (channel) {
            0L -> {
                findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).setText(
                    resources.getString(
                        R.string.Send_by_SMS
                    )
                )
            }
            1L -> {
                findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).setText(
                    resources.getString(
                        R.string.Send_by_phone
                    )
                )
            }
            2L -> {
                findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).setText(
                    resources.getString(
                        R.string.Send_by_whatsApp
                    )
                )
            }
            else -> {
                findViewById<AutoResizeTextView>(R.id.tv_not_push_v_code).setText(
                    resources.getString(
                        R.string.Send_by_SMS
                    )
                )
            }
        }
        findViewById<AppCompatEditText>(R.id.et_data).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // For lengths 0 to 3, the typed characters fill the first boxes and the rest are
            // cleared. Only the animation at the next empty box plays (length 2 plays
            // animation_3), and tv_login_next stays unselected. Lengths above 4 match no branch
            // and leave everything as it was.
            override fun afterTextChanged(s: Editable) {
                when (s.length) {
                    0 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_2).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_3).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility =
                            View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletTextView>(R.id.tv_login_next).isSelected = false
                    }
                    1 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text =
                            s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_3).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility =
                            View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletTextView>(R.id.tv_login_next).isSelected = false
                    }
                    2 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text =
                            s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text =
                            s.toString().substring(1, 2)
                        findViewById<FakeBoldTextView>(R.id.et_3).text = ""
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility =
                            View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).playAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletTextView>(R.id.tv_login_next).isSelected = false
                    }
                    3 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text =
                            s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text =
                            s.toString().substring(1, 2)
                        findViewById<FakeBoldTextView>(R.id.et_3).text =
                            s.toString().substring(2, 3)
                        findViewById<FakeBoldTextView>(R.id.et_4).text = ""
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility =
                            View.VISIBLE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).playAnimation()
                        findViewById<FilletTextView>(R.id.tv_login_next).isSelected = false
                    }
                    // At four characters, every cursor animation stops, tv_login_next is selected
                    // and the whole text goes to bindPhone. This runs each time the text reaches
                    // four, so deleting a character and retyping sends another bind request. A
                    // failed bind clears et_data, which brings this watcher back to the length 0
                    // branch.
                    4 -> {
                        findViewById<FakeBoldTextView>(R.id.et_1).text =
                            s.toString().substring(0, 1)
                        findViewById<FakeBoldTextView>(R.id.et_2).text =
                            s.toString().substring(1, 2)
                        findViewById<FakeBoldTextView>(R.id.et_3).text =
                            s.toString().substring(2, 3)
                        findViewById<FakeBoldTextView>(R.id.et_4).text =
                            s.toString().substring(3, 4)
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility =
                            View.GONE
                        findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
                        findViewById<FilletTextView>(R.id.tv_login_next).isSelected = true
                        bindPhone(
                            email,
                            region,
                            findViewById<AppCompatEditText>(R.id.et_data).text.toString(),
                            channel
                        )
                    }
                }
            }
        })
        // Unselected, so onClick ignores resend taps until resetCodeAction selects tv_verify when
        // the countdown ends.
        findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = false
        mCountDownTimer.start()
        findViewById<AppCompatEditText>(R.id.et_data).requestFocus()
        // After 300 ms, opens the keyboard and shows only the first cursor, the same view state
        // the watcher sets for empty text.
        findViewById<AppCompatEditText>(R.id.et_data).postDelayed({
            AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), this)
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).visibility = View.VISIBLE
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_1).playAnimation()
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).visibility = View.GONE
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_2).cancelAnimation()
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).visibility = View.GONE
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_3).cancelAnimation()
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).visibility = View.GONE
            findViewById<FilletSafeLottieAnimationView>(R.id.animation_4).cancelAnimation()
        }, 300)
        findViewById<FilletTextView>(R.id.tv_login_next).setOnClickListener(this)
        // The buttons go into fl_others; onTick decides when that row becomes visible.
        setOtherWay()
    }

    override fun onClick(v: View) {
        // Nothing below runs unless FastClickUtils.isFastClick() returns true for this tap.
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<FakeBoldTextView>(R.id.et_1) ||
                v === findViewById<FakeBoldTextView>(R.id.et_2) ||
                v === findViewById<FakeBoldTextView>(R.id.et_3) ||
                v === findViewById<FakeBoldTextView>(R.id.et_4)
            ) {
                AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_data), this)
            } else if (v === findViewById<FakeBoldTextView>(R.id.tv_verify)) {
                // tv_verify is selected only by resetCodeAction, which runs from onFinish, so the
                // previous timer has already ended before it is replaced below.
                if (findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected) {
                    mainThread(accountApi.sendCode(email, region, "bind_phone", channel))
                        .compose(bindUntilEvent())
                        .progressSubscribe({
                            findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = false
                            findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(
                                0x1A323232
                            )
                            // Records the send time so a reopened screen for the same region,
                            // email and channel resumes the countdown in sendCode instead of
                            // requesting again.
                            LiveConfig.verificationCodes[region.toString() + email + channel.toString()] =
                                System.currentTimeMillis()
                            countDownTime = 60000
                            mCountDownTimer = SMSCountDownTimer(countDownTime!!)
                            mCountDownTimer.start()
                            ToastUtil.showLENGTH_LONG_CENTER(
                                getString(
                                    R.string.The_verification_code_has_been_sent_to,
                                    "$region$email"
                                )
                            )
                        }, this)
                }
            } else if (v === findViewById<FilletTextView>(R.id.tv_login_next)) {

            }
        }
    }

    /**
     * Called only from SMSCountDownTimer.onFinish. It drops the seconds suffix from the label,
     * selects tv_verify so resend taps are accepted, and applies R.color.CM.
     */
    private fun resetCodeAction() {
        val sendString = getString(R.string.Send)
        findViewById<FakeBoldTextView>(R.id.tv_verify).text = sendString
        findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = true
        findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.CM
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent?) {
        finish()
    }

    override fun onDestroy() {
        // Cancelled so no further onTick or onFinish call reaches the views of a destroyed
        // activity.
        mCountDownTimer.cancel()
        AndroidPlatformUtil.hideSoftInput(this)
        super.onDestroy()
    }

    /**
     * Sends the typed code with type - 1 (the default type 1 sends 0) along with from and channel.
     * On success, a non-empty phone in the response is stored as magic_phone and saved. The
     * account is then logged out and back in, LogoutEvent is posted, and every cached send time is
     * dropped. On failure, the code field is emptied and the keyboard reopened.
     */
    fun bindPhone(phone: String, region_code: Int, code: String, channel: Long?) {
        mainThread(
            accountApi.bindPhone(
                phone,
                region_code,
                code,
                type - 1,
                from,
                channel
            )
        )
            .compose(bindUntilEvent())
            .progressSubscribe({
                // The response may be null, and a null or empty phone leaves the stored user info
                // untouched.
                val phone = it?.optString("phone")
                if (phone != null && phone.isNotEmpty()) {
                    AccountManager.getInstance().userInfo.magic_phone = phone
                    // Persisted before the logout and login below, which read the account state
                    // afterwards.
                    AccountManager.getInstance()
                        .saveToPreference(AccountManager.getInstance().userInfo)
                }
                AccountManager.getInstance().logout()
                AccountManager.getInstance().login(this)
                EventBus.getDefault().post(LogoutEvent())
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                // Clears the whole cache, not just this key, so any later screen requests a fresh
                // code.
                LiveConfig.verificationCodes.clear()
            }, this) {
                findViewById<AppCompatEditText>(R.id.et_data).setText("")
                AndroidPlatformUtil.showSoftInput(
                    findViewById<AppCompatEditText>(R.id.et_data),
                    this
                )
            }
    }

    /**
     * Example: a code sent 45 s ago under the same key gives countDownTime = 60000 - 45000 =
     * 15000, and no request is made. A missing, zero or 60 s old entry triggers a new request
     * instead. On success the send time is cached, flagJson is saved, tv_verify is unselected and
     * the timer starts. Failures go to LoginErrorEvent under "get_vcode".
     */
    fun sendCode() {
        val send = LiveConfig.verificationCodes[region.toString() + email + channel.toString()]
        val currentTimeCountDown = System.currentTimeMillis()
        if (send != null && send > 0 && currentTimeCountDown - send < (60 * 1000)) {
            countDownTime = (60 * 1000) - currentTimeCountDown + send
        } else {
            mainThread(
                accountApi.sendCode(email, NumberUtils.parseInt(region.toString(), 966), "bind_phone", channel)
            ).compose(bindUntilEvent())
                .progressSubscribe({
                    // Same key format as in onClick and the lookup above; e.g. region 44, email
                    // "123" and channel 2 give "441232".
                    LiveConfig.verificationCodes[region.toString() + email + channel.toString()] =
                        System.currentTimeMillis()
                    // The callback reads flagJson when it runs, after initView may have replaced a
                    // null value with LiveConfig.default_flag. If it is still null, nothing is
                    // written to "last_phone_number".
                    flagJson?.phone = email
                    if (flagJson != null) {
                        val data = Gson().toJson(flagJson)
                        AppInstances.getCommonPreference().edit()
                            .putString("last_phone_number", data).apply()
                    }
                    findViewById<FakeBoldTextView>(R.id.tv_verify).isSelected = false
                    findViewById<FakeBoldTextView>(R.id.tv_verify).setTextColor(
                        0x1A323232
                    )
                    mCountDownTimer.start()
                }, this) {
                    LoginErrorEvent.loginErrorEvent(
                        this,
                        "get_vcode",
                        it
                    )
                }
        }
    }

    /**
     * Counts the configured channels whose is_show is true and reports true when fewer than two
     * are shown. A missing config or list counts as zero, so it returns true; two shown channels
     * return false.
     */
    fun onlyOneChannel(): Boolean {
        var channelShow = 0
        val channelList = LiveConfig.channel
        val channels = channelList?.list
        if (channelList != null && channels != null) {
            for (channel in channels) {
                if (channel.is_show == true) {
                    channelShow++
                }
            }
        }
        if (channelShow < 2) {
            return true
        }
        return false
    }

    /**
     * Current delivery channel, where 0, 1 and 2 match the branches in initView and setOtherWay.
     * It is also part of the cache key and is sent with each request.
     */
    var channel: Long? = 0
    /**
     * Kept as read from the intent. bindPhone sends type - 1, and the reopened screens receive it
     * unchanged.
     */
    var type = 1

    // Adds a button for every shown channel other than the current one
    fun setOtherWay() {
        // With no channel config or list, no button is added, and the row onTick reveals stays
        // empty.
        val channelList = LiveConfig.channel
        val channels = channelList?.list
        if (channelList != null && channels != null) {
            var index = 0
            for (channel in channels) {
                if (channel.channel == 0L) {
                    // A null current channel never equals 0L, so every shown channel gets a button
                    // in that case.
                    if (channel.is_show == true && (this.channel == null || this.channel != 0L)) {
                        val v =
                            LayoutInflater.from(this).inflate(
                                R.layout.item_login_input,
                                findViewById<FlowLayout>(R.id.fl_others),
                                false
                            )
                        // Index counts buttons actually added, so every button except the first
                        // gets a 52 dp start margin; the second shown channel has index 1.
                        if (index > 0) {
                            (v.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                                UIUtils.dpToPx(52f)
                        }
                        v.setOnClickListener {
                            // Opens a new instance of this screen with the same type, email,
                            // region, flagJson and from, no loginBindJson, and the fixed channel
                            // 0. This screen stays open.
                            open(
                                this, type, email, region,
                                null, flagJson, from = from, 0L
                            )
                        }
                        val title = v.findViewById<TextView>(R.id.tv_content)
                        val icon = v.findViewById<ImageView>(R.id.iv_icon)
                        title.text = resources.getString(R.string.SMS)
                        icon.setImageResource(R.drawable.ic_telephone)
                        findViewById<FlowLayout>(R.id.fl_others).addView(v)
                        index++
                    }
                } else if (channel.channel == 1L) {
                    if (channel.is_show == true && (this.channel == null || this.channel != 1L)) {
                        val v =
                            LayoutInflater.from(this).inflate(
                                R.layout.item_login_input,
                                findViewById<FlowLayout>(R.id.fl_others),
                                false
                            )
                        if (index > 0) {
                            (v.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                                UIUtils.dpToPx(52f)
                        }
                        v.setOnClickListener {
                            // Same as the first branch, but reopens on channel 1 with the Phone
                            // label and icon.
                            open(
                                this, type, email, region,
                                null, flagJson, from = from, 1L
                            )
                        }
                        val title = v.findViewById<TextView>(R.id.tv_content)
                        val icon = v.findViewById<ImageView>(R.id.iv_icon)
                        title.text = resources.getString(R.string.Phone)
                        icon.setImageResource(R.drawable.ic_phone)
                        findViewById<FlowLayout>(R.id.fl_others).addView(v)
                        index++
                    }
                } else if (channel.channel == 2L) {
                    if (channel.is_show == true && (this.channel == null || this.channel != 2L)) {
                        val v =
                            LayoutInflater.from(this).inflate(
                                R.layout.item_login_input,
                                findViewById<FlowLayout>(R.id.fl_others),
                                false
                            )
                        if (index > 0) {
                            (v.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                                UIUtils.dpToPx(52f)
                        }
                        v.setOnClickListener {
                            // Same as the first branch, but reopens on channel 2 with the WhatsApp
                            // label and icon.
                            open(
                                this, type, email, region,
                                null, flagJson, from = from, 2L
                            )
                        }
                        val title = v.findViewById<TextView>(R.id.tv_content)
                        val icon = v.findViewById<ImageView>(R.id.iv_icon)
                        title.text = resources.getString(R.string.Whats_app)
                        icon.setImageResource(R.drawable.ic_whatsapp)
                        findViewById<FlowLayout>(R.id.fl_others).addView(v)
                        index++
                    }
                }
            }
        }
    }

    override fun needHideSoft(): Boolean {
        return true
    }

    companion object {
        /**
         * These keys are read back by initView, which also reads the plain "from" key written in
         * open.
         */
        const val KEY_TYPE = "type"
        const val KEY_CHANNEL = "channel"
        const val KEY_EMAIL = "email"
        const val KEY_BIND_JSON = "loginBindJson"
        const val KEY_FLAG = "flag"
        const val KEY_REGION = "region"

        fun open(
            context: Context, type: Int,
            email: String? = null, region: Int? = 0,
            loginBindJson: LoginBindJson? = null, flagJson: FlagJson? = null,
            from: String?, channel: Long? = 0,
        ) {
            // Omitted arguments default to region 0 and channel 0. email, loginBindJson and
            // flagJson default to null, and initView turns a null email into an empty string and a
            // null flagJson into LiveConfig.default_flag.
            val intent = Intent(context, BindPhoneInputCodeActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_EMAIL, email)
            intent.putExtra(KEY_REGION, region)
            intent.putExtra(KEY_BIND_JSON, loginBindJson)
            intent.putExtra(KEY_FLAG, flagJson)
            intent.putExtra("from", from)
            intent.putExtra(KEY_CHANNEL, channel)
            context.startActivity(intent)
        }
    }
}
