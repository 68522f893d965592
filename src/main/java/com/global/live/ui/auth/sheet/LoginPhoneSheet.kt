/*
 * A bottom sheet for logging in with a phone number. On open it restores the last stored country
 * flag and number, or a default flag, and shows the keyboard. On Next it runs three requests in a
 * row: get the verification channel, parse the number, then send a code, and it opens
 * LoginPhoneCodeSheet afterwards. A code sent to the same number and channel less than a minute
 * earlier is reused instead of sent again. The soft-input monitor is started in init and stopped
 * in performDismiss, and while it runs it moves the sheet above the keyboard.
 */
package com.global.live.ui.auth.sheet

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.auth.LoginErrorEvent
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.CleanableEditText
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletWebImageView
import com.google.gson.Gson
import com.solvevio.util.AndroidPlatformUtil

class LoginPhoneSheet(val activity: Activity, val accountApi: AccountApi) : BaseBottomSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {

    /**
     * Set only by setFlag and only to a non-null value, so a null flag keeps the previous one. It
     * is passed unchanged to LoginPhoneCodeSheet.
     */
    private var flagJson: FlagJson? = null

    init {
        findViewById<View>(R.id.iv_close).setOnClickListener(this)
        findViewById<View>(R.id.tv_login_next).setOnClickListener(this)
        findViewById<View>(R.id.iv_age_of_18).setOnClickListener(this)
        findViewById<View>(R.id.tv_region).setOnClickListener(this)
        findViewById<View>(R.id.iv_region_expansion).setOnClickListener(this)
        findViewById<View>(R.id.iv_country).setOnClickListener(this)
        findViewById<View>(R.id.tv_terms_of_service).setOnClickListener(this)
        findViewById<View>(R.id.tv_privacy_policy).setOnClickListener(this)
        // Registers this sheet with the activity's monitor. performDismiss removes it again, so
        // the registration ends when the sheet goes away.
        SoftInputMonitor.from(activity).startMonitor(this)
        // Holds a FlagJson serialized as JSON. An empty value falls back to
        // LiveConfig.default_flag.
        val lastPhoneNumber = AppInstances.getCommonPreference().getString("last_phone_number", "")
        if (!TextUtils.isEmpty(lastPhoneNumber)) {
            val flagJson: FlagJson
            try {
                // Malformed JSON throws here, and the catch then uses the default flag. The catch
                // also covers any exception thrown inside setFlag.
                flagJson = Gson().fromJson(lastPhoneNumber, FlagJson::class.java)
                setFlag(flagJson)
            } catch (exception: Exception) {
                setFlag(LiveConfig.default_flag)
            }
        } else {
            setFlag(LiveConfig.default_flag)
        }
        // Keeps the Next button's selected state in step with whether the field has text. onClick
        // calls sendCode only while Next is selected, so an empty field makes Next do nothing.
        findViewById<CleanableEditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<View>(R.id.tv_login_next).isSelected = s?.length!! > 0
            }
        })
        findViewById<View>(R.id.et_email).postDelayed({ AndroidPlatformUtil.showSoftInput(findViewById(R.id.et_email), mActivity) }, 300)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_login_phone
    }

    /**
     * The region label is written as "+" followed by region_code, and sendCode reads the code back
     * by dropping that first character. A stored phone replaces the field text only when it is
     * non-empty, and the cursor is then moved to the end.
     */
    fun setFlag(flagJson: FlagJson?) {
        if (flagJson != null) {
            findViewById<FakeBoldTextView>(R.id.tv_region).text = "+" + flagJson.region_code
            findViewById<View>(R.id.iv_country).visibility = View.VISIBLE
            findViewById<FilletWebImageView>(R.id.iv_country).setImageURI(flagJson.url)
            if (!TextUtils.isEmpty(flagJson.phone)) {
                findViewById<CleanableEditText>(R.id.et_email).setText(flagJson.phone)
                findViewById<CleanableEditText>(R.id.et_email).setSelection(findViewById<CleanableEditText>(R.id.et_email).text?.length ?: 0)
            }
            this.flagJson = flagJson
        }
    }

    /**
     * Finds the clicked view by comparing it with each known view in turn. Nothing runs unless
     * FastClickUtils.isFastClick() returns true.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<View>(R.id.tv_terms_of_service)) {
                OpenActivity2Utils.openTerms(mActivity)
            } else if (v == findViewById<View>(R.id.tv_privacy_policy)) {
                OpenActivity2Utils.openPrivacy(mActivity)
            } else if (v == findViewById<View>(R.id.tv_region) || v == findViewById<View>(R.id.iv_region_expansion) || v == findViewById<View>(R.id.iv_country)) {
                SelectCountryActivity.open(mActivity, 704)
            } else if (v == findViewById<View>(R.id.iv_close)) {
                dismiss()
            } else if (v == findViewById<View>(R.id.tv_login_next)) {
                if (findViewById<View>(R.id.tv_login_next).isSelected)
                    sendCode()
            } else if (v == findViewById<View>(R.id.iv_age_of_18)) {
                // Flips the selected state, then shows the select or unselect drawable to match
                // the new state.
                findViewById<View>(R.id.iv_age_of_18).isSelected = !findViewById<View>(R.id.iv_age_of_18).isSelected
                if (findViewById<View>(R.id.iv_age_of_18).isSelected) {
                    findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_select)
                } else
                    findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_unselect)
            }
        }
    }

    private fun sendCode() {
        // While the age view is selected, a toast is shown and no request is made.
        if (findViewById<View>(R.id.iv_age_of_18).isSelected) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.No_login_permission_for_individuals)
            return
        } else {
            val text = findViewById<CleanableEditText>(R.id.et_email).text
            val s = findViewById<FakeBoldTextView>(R.id.tv_region).text.toString()
            // Drop the leading "+" of the region label
            val region_code = s.trim { it <= ' ' }.substring(1)
            val email = text.toString()
            // If region_code cannot be parsed, 966 is used instead.
            val parseInt = NumberUtils.parseInt(region_code, 966)
            // Each step runs on the main thread and is bound to the sheet's lifecycle. Every step
            // uses the channel of the first entry in the channel list, or 0 when the list is
            // missing or empty.
            accountApi.getVerifyChannel(parseInt)
                    .mainThread()
                    .compose(bindUntilEvent())
                    .progressSubscribe({ verifyChannelJson ->
                        accountApi.parsePhoneNumber(email, parseInt.toLong(), "login", verifyChannelJson?.list?.getOrNull(0)?.channel ?: 0L)
                                .mainThread()
                                .compose(bindUntilEvent())
                                .progressSubscribe({ json ->
                                    setFlag(json?.flag)
                                    // The key joins country code, national number and channel. For
                                    // example, 44, 7700900123 and channel 1 give "4477009001231".
                                    // Each value is the millisecond time at which a code was last
                                    // sent successfully.
                                    val time = LiveConfig.verificationCodes["${json?.country_code}${json?.national_number}${verifyChannelJson?.list?.getOrNull(0)?.channel ?: 0L}"]
                                    // For example, a code stored 30 000 ms before now is reused.
                                    // At 60 000 ms or more, a new code is requested.
                                    val now = System.currentTimeMillis()
                                    // A code sent less than a minute ago is reused instead of requesting a new one
                                    if (time != null && time > 0 && now - time < 60 * 1000) {
                                        LoginPhoneCodeSheet(mActivity, accountApi, json?.national_number?.toString(), json?.country_code?.toInt(), null, flagJson, verifyChannelJson?.list?.getOrNull(0)?.channel ?: 0L).showOption()
                                    } else {
                                        // The channel response is stored in LiveConfig before the
                                        // send request is made.
                                        LiveConfig.setChannel(verifyChannelJson)
                                        accountApi.sendCode(json?.national_number?.toString(), json?.country_code?.toInt(), "login", verifyChannelJson?.list?.getOrNull(0)?.channel ?: 0L)
                                                .mainThread()
                                                .compose(bindUntilEvent())
                                                .progressSubscribe({
                                                    // The timestamp is recorded only after a successful
                                                    // send, so a failed send does not block the next
                                                    // attempt inside the one-minute window.
                                                    LiveConfig.verificationCodes["${json?.country_code}${json?.national_number}${verifyChannelJson?.list?.getOrNull(0)?.channel ?: 0L}"] = System.currentTimeMillis()
                                                    LoginPhoneCodeSheet(mActivity, accountApi, json?.national_number?.toString(), json?.country_code?.toInt(), null, flagJson, verifyChannelJson?.list?.getOrNull(0)?.channel ?: 0L).showOption()
                                                }, mActivity as Context) {
                                                    // A send failure is reported through LoginErrorEvent
                                                    // under the tag "get_vcode".
                                                    LoginErrorEvent.loginErrorEvent(mActivity, "get_vcode", it)
                                                }
                                        // This event is logged as soon as the send request is
                                        // subscribed, before its result arrives.
                                        liveEvent("click_input_phone", "next")
                                    }
                                }, mActivity as Context) {
                                    // If parsing the number fails, the field is cleared. Through
                                    // the watcher, this also deselects Next.
                                    findViewById<CleanableEditText>(R.id.et_email).setText("")
                                }
                    })

        }
    }

    override fun performDismiss() {
        super.performDismiss()
        // Stops the monitor that init started, after the base class has dismissed the sheet.
        SoftInputMonitor.from(activity).stopMonitor(this)
    }

    override fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int) {
        if (visible) {
            // When the keyboard appears, the sheet is moved up by the keyboard height. If the
            // height is reported as 0, it is moved up by 300 dp instead. When the keyboard hides,
            // the shift is reset to 0.
            findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).setTranslationY(if (softInputHeight == 0) UIUtils.dpToPxF(-300f) else -softInputHeight.toFloat())
        } else {
            findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).setTranslationY(0f)
        }
    }
}
