/*
 * Phone-number login screen: the user picks a country region, types a number and taps next, which
 * asks the server for a verification channel, parses the number, then either sends a code or
 * reuses one sent within the last minute before opening the code-entry screen. The selected region
 * lives in flagJson, which setFlag fills from the launching intent, a saved JSON preference, the
 * default config, the region picker result or the parse response. The same screen also starts
 * social logins, opens the password login, terms, privacy and feedback pages, and toggles an age
 * checkbox that blocks sending codes. A top feedback banner is animated open by showTips and
 * collapsed again after five seconds. Any LoginEvent closes the screen.
 */
package com.global.live.ui.auth

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.firebase.ReportNetLog
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.ViewWrapper
import com.google.gson.Gson
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_login_phone.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPhoneActivity : BaseThirdActivity(), View.OnClickListener {
    /**
     * Request code that ties the region picker's result back to onActivityResult.
     */
    private val REQUEST_CODE_REGION = 704
    /**
     * Last region applied by setFlag, passed on to the password and code screens; stays null until
     * setFlag gets a non-null value.
     */
    private var flagJson: FlagJson? = null
    /**
     * Status bar height: used as the banner's top padding and added to its expanded height.
     */
    var extraHeight = 0
    var showTipsObjectAnimator: ObjectAnimator? = null
    var hideTipsObjectAnimator: ObjectAnimator? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_phone
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        // Read from KEY_TYPE, defaulting to 0; only 1 keeps the age row visible, and the value is
        // forwarded to LoginInputCodeActivity.
        type = intent.getIntExtra(KEY_TYPE, 0)
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        tv_login_next.setOnClickListener(this)
        tv_region.setOnClickListener(this)
        iv_region_expansion.setOnClickListener(this)
        iv_country.setOnClickListener(this)
        tv_terms_of_service.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        iv_login_fb.setOnClickListener(this)
        iv_login_google.setOnClickListener(this)
        iv_login_hiya.setOnClickListener(this)
        tv_feedback.setOnClickListener(this)
        iv_age_of_18.setOnClickListener(this)
        tv_password.setOnClickListener(this)
        iv_login_tiktok.setOnClickListener(this)

        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The next button's selected state acts as its enabled flag: onClick calls
                // sendCode only while it is selected, that is, while the field is not empty.
                tv_login_next.isSelected = s?.length!! > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Precedence for the initial region is the intent extra, then the JSON saved under
        // "last_phone_number", then the config default; unparsable saved JSON also falls back to
        // the default.
        val extraFlag = intent.getParcelableExtra<FlagJson>(KEY_FLAG)
        if (extraFlag != null) {
            setFlag(extraFlag)
        } else {
            val phone = AppInstances.commonPreference.getString("last_phone_number", "")
            if (phone?.isNotEmpty() == true) {
                try {
                    setFlag(Gson().fromJson(phone, FlagJson::class.java))
                } catch (e: Exception) {
                    setFlag(LiveConfig.getDefault_flag())
                }
            } else {
                setFlag(LiveConfig.getDefault_flag())
            }
        }

        // Delayed 300 ms before the keyboard is shown for the number field.
        et_email.postDelayed({ AndroidPlatformUtil.showSoftInput(et_email, this) }, 300)
        // Top padding keeps the banner content below the status bar.
        ll_top_feedback.setPadding(0, extraHeight, 0, 0)
        if (type != 1) {
            ll_login_age_of_18.visibility = View.GONE
        }

    }

    override fun onClick(v: View?) {
        // Clicks are dropped whenever FastClickUtils.isFastClick() returns false.
        if (!FastClickUtils.isFastClick()) return
        // All three region views open the same country picker.
        if (v === tv_region || v === iv_region_expansion || v === iv_country) {
            SelectCountryActivity.open(this, REQUEST_CODE_REGION)
        } else if (v === tv_terms_of_service) {
            OpenActivity2Utils.openTerms(this)
        } else if (v === tv_privacy_policy) {
            OpenActivity2Utils.openPrivacy(this)
        } else if (v === iv_login_fb) {
            // Each provider logs login_register with its own numeric type (1001 Facebook, 2
            // Google, 22 TikTok, LoginType.accountPwd for Hiya).
            startSocialLogin("facebook")
            liveEvent(
                this, "login_register", "user", hashMapOf<String, Any>(
                    "type" to 1001, "from" to "inputphone"
                )
            )
        } else if (v === iv_login_google) {
            startSocialLogin("google")
            liveEvent(
                this, "login_register", "user", hashMapOf<String, Any>(
                    "type" to 2, "from" to "inputphone"
                )
            )
        } else if (v === iv_login_hiya) {
            liveEvent(
                this, "login_register", "user", hashMapOf<String, Any>(
                    "type" to LoginType.accountPwd, "from" to "inputphone"
                )
            )
            HiyaLoginActivity.open(this)
        } else if (v === iv_login_tiktok) {
            liveEvent(
                this, "login_register", "user", hashMapOf<String, Any>(
                    "type" to 22, "from" to "inputphone"
                )
            )
            startSocialLogin("tiktok")
        } else if (v === tv_login_next) {
            if (tv_login_next.isSelected) {
                sendCode()
            }
        } else if (v === tv_feedback) {
            SchemeUtils.openActivityByUrl(
                this,
                LiveConfig.getLiveConfig().web_url_config?.feedback_v2_url
            )
        } else if (v === iv_age_of_18) {
            // Toggles the checkbox and swaps its icon; while it is selected, sendCode shows a
            // toast and sends nothing.
            iv_age_of_18.isSelected = !iv_age_of_18.isSelected
            if (iv_age_of_18.isSelected) {
                iv_age_of_18.setImageResource(R.drawable.ic_login_age_of_select)
            } else {
                iv_age_of_18.setImageResource(R.drawable.ic_login_age_of_unselect)
            }
        } else if (v === tv_password) {
            val phone = et_email.text.toString()
            // Copies the typed number into the current region so the password screen starts with
            // it; if flagJson is null, nothing is copied and null is passed.
            flagJson?.phone = phone
            PhonePasswordActivity.open(this, flagJson)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result is applied; a cancelled picker leaves the region
        // unchanged, and a missing extra is ignored by setFlag.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REGION) {
            setFlag(data?.getParcelableExtra<FlagJson>("kRegionCode"))
        }
    }

    private fun sendCode() {
        if (iv_age_of_18.isSelected) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.No_login_permission_for_individuals)
            return
        }
        val phone = et_email.text.toString()
        // Strips the leading sign from the region label, so "+44" becomes "44"; if that text is
        // not a number, parseInt falls back to 966.
        val region = tv_region.text.toString().trim { it <= ' ' }.substring(1)
        // First request: the verification channels for this country code. Only the first entry's
        // channel is used, or 0 when the list is null or empty.
        accountApi.getVerifyChannel(
            NumberUtils.parseInt(
                region,
                966
            )
        )
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({ channelList ->
                accountApi.parsePhoneNumber(
                    phone,
                    NumberUtils.parseInt(
                        region,
                        966
                    ).toLong(),
                    "login",
                    channelList?.list?.getOrNull(0)?.channel ?: 0
                )
                    .mainThread()
                    .compose(bindUntilEvent())
                    .progressSubscribe({ phoneJson ->
                        setFlag(phoneJson?.flag)
                        // A code sent to this number over this channel less than a minute ago is reused
                        LiveConfig.verificationCodes[phoneJson?.country_code.toString() + phoneJson?.national_number + (channelList?.list?.getOrNull(
                            0
                        )?.channel
                            ?: 0)]?.takeIf { it > 0 }?.takeIf { System.currentTimeMillis() - it < 60 * 1000 }
                            ?.let {
                                // Reuse path: the code screen opens without a new send, and the
                                // return leaves this callback early, so the sendCode request and
                                // the click_input_phone event are both skipped.
                                LoginInputCodeActivity.open(
                                    this,
                                    type,
                                    phoneJson?.national_number?.toString(),
                                    phoneJson?.country_code?.toInt(),
                                    flag = flagJson,
                                    channel = channelList?.list?.getOrNull(0)?.channel ?: 0
                                )
                                return@progressSubscribe
                            }
                        // Keeps the fetched channel list in LiveConfig before the code is sent.
                        LiveConfig.channel = channelList
                        accountApi.sendCode(
                            phoneJson?.national_number?.toString(),
                            phoneJson?.country_code?.toInt(),
                            "login",
                            channelList?.list?.getOrNull(0)?.channel
                                ?: 0
                        )
                            .mainThread()
                            .compose(bindUntilEvent())
                            .progressSubscribe({
                                // Records the send time under the same country code + national
                                // number + channel key the reuse check reads, so another tap
                                // within 60 s skips sending.
                                LiveConfig.verificationCodes[phoneJson?.country_code.toString() + phoneJson?.national_number + (channelList?.list?.getOrNull(
                                    0
                                )?.channel
                                    ?: 0)] = System.currentTimeMillis()
                                LoginInputCodeActivity.open(
                                    this,
                                    type,
                                    phoneJson?.national_number?.toString(),
                                    phoneJson?.country_code?.toInt(),
                                    flag = flagJson,
                                    channel = channelList?.list?.getOrNull(0)?.channel ?: 0
                                )
                            }, this) {
                                // Send failures are reported under "get_vcode".
                                LoginErrorEvent.loginErrorEvent(this, "get_vcode", it)
                            }
                        // Logged once the send request is started, before its result is known.
                        liveEvent(this, "click_input_phone", "next")
                    }, this, onError = {
                        if (ReportNetLog.isNeedDialog) {
                            // On a parse failure, the network log dialog appears only when
                            // ReportNetLog.isNeedDialog is set; the field is then cleared, which
                            // also deselects next through the text watcher.
                            showNetLog()
                        }
                        et_email.setText("")
                    })


            })


    }

    /**
     * Null input is ignored. Otherwise it shows "+" plus the region code and the flag image, fills
     * the number only when one is present with the cursor placed at its end, and stores the region
     * as current.
     */
    private fun setFlag(json: FlagJson?) {
        json?.let {
            tv_region.text = "+${json.region_code}"
            (iv_country).visibility = View.VISIBLE
            (iv_country).setImageURI(json.url)
            if (json.phone?.isNotEmpty() == true) {
                et_email.setText(json.phone)
                et_email.setSelection(et_email.text?.length ?: 0)
            }
            flagJson = json
        }
    }


    val hideTipsRunnable by lazy {
        Runnable {
            // Collapses the banner to 1 dp over 250 ms and hides it once the animation ends.
            hideTipsObjectAnimator =
                ObjectAnimator.ofInt(viewWrapper, "trueHeight", UIUtils.dpToPx(1f)).setDuration(250)
            hideTipsObjectAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    ll_top_feedback.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            hideTipsObjectAnimator?.start()
        }
    }


    /**
     * Shows the banner at 1 px and animates it to 70 dp plus the status bar height over 250 ms.
     * Any pending hide is removed before a new one is posted 5 s later, so repeated calls restart
     * the timer.
     */
    override fun showTips() {
        ll_top_feedback.visibility = View.VISIBLE
        viewWrapper.trueHeight = 1
        showTipsObjectAnimator = ObjectAnimator.ofInt(
            viewWrapper,
            "trueHeight",
            UIUtils.dpToPx(70f) + extraHeight
        ).setDuration(250)
        showTipsObjectAnimator?.start()
        ll_top_feedback.removeCallbacks(hideTipsRunnable)
        ll_top_feedback.postDelayed(hideTipsRunnable, 5 * 1000L)

    }

    /**
     * Lazily wraps the banner so ObjectAnimator can animate its "trueHeight" property; showTips
     * sets trueHeight to 1 directly before the expand animation.
     */
    val viewWrapper by lazy {
        ViewWrapper(ll_top_feedback)
    }

    override fun needHideSoft(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread; any login event closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        finish()
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_FLAG = "flagJson"
        /**
         * Starts the screen with a type and an optional preselected region; see initView for how
         * both are read.
         */
        fun open(context: Context, type: Int, flagJson: FlagJson? = null) {
            val intent = Intent(context, LoginPhoneActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_FLAG, flagJson)
            context.startActivity(intent)
        }
    }

}
