/*
 * Implements a phone-number and password sign-in screen that also offers social login buttons, a
 * region picker and a switch to code-based phone login. initView points every button at the single
 * onClick dispatcher. It restores the region and phone from the intent extra or from a JSON copy
 * kept in the common preference, and adds text watchers so checkSet marks the next button selected
 * only when both fields hold text. loginByPwd sends the password, phone and numeric region code to
 * accountApi. After a successful response it saves the flag with the entered phone, then calls
 * loginSuccess for registered users or openInitInfo for others. showTips and hideTipsRunnable
 * animate the top feedback banner open and closed, and any LoginEvent finishes the screen.
 */
package com.global.live.ui.auth

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.CleanableEditText
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.ViewWrapper
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.google.gson.Gson
import com.solvevio.auth.SocialException
import com.solvevio.util.AndroidPlatformUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.HashMap

class PhonePasswordActivity : BaseThirdActivity(), View.OnClickListener {
    companion object {
        const val KEY_FLAG = "flagJson"
        const val MAX_COUNT = 16
        /**
         * Starts this screen with an optional flag; passing null makes initView fall back to the
         * saved flag or LiveConfig.default_flag.
         */
        fun open(context: Context, flagJson: FlagJson? = null) {
            val intent = Intent(
                context,
                PhonePasswordActivity::class.java
            )
            intent.putExtra(KEY_FLAG, flagJson)
            context.startActivity(intent)
        }
    }

    /**
     * Status bar height, added to the 70dp target in showTips so the expanded banner height
     * includes the status bar area.
     */
    val extraHeight: Int by lazy {
        StatusBarHeightUtil.getStatusBarHeight(this)
    }
    /**
     * True while the password is masked, so the next tap on the eye icon reveals it; onClick flips
     * it after each switch.
     */
    var isShowPassword = true
    /**
     * Wraps the top banner so ObjectAnimator can drive its "trueHeight" property; lazy so the view
     * is looked up only after the layout has been set.
     */
    val viewWrapper: ViewWrapper by lazy {
        ViewWrapper(findViewById<LinearLayout>(R.id.ll_top_feedback))
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_phone_password
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)


        findViewById<FilletLabelTextView>(R.id.tv_login_next).let {
            it.setOnClickListener(this)
        }
        findViewById<AppCompatTextView>(R.id.tv_terms_of_service).let {
            it.setOnClickListener(this)
        }
        findViewById<AppCompatTextView>(R.id.tv_privacy_policy).let {
            it.setOnClickListener(this)
        }
        findViewById<AppCompatImageView>(R.id.iv_login_fb).let {
            it.setOnClickListener(this)
        }
        findViewById<AppCompatImageView>(R.id.iv_login_google).let {
            it.setOnClickListener(this)
        }
        findViewById<AppCompatImageView>(R.id.iv_login_hiya).let {
            it.setOnClickListener(this)
        }
        findViewById<AppCompatImageView>(R.id.iv_login_tiktok).let {
            it.setOnClickListener(this)
        }
        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).let {
            it.setOnClickListener(this)
        }
        findViewById<FakeBoldTextView>(R.id.tv_feedback).let {
            it.setOnClickListener(this)
        }
        findViewById<FrameLayout>(R.id.fl_content).let {
            it.setOnClickListener(this)
        }
        // Toggled in onClick; while it is selected, loginByPwd refuses to log in and shows a toast
        // instead.
        findViewById<ImageView>(R.id.iv_age_of_18).setOnClickListener(this)

        findViewById<FakeBoldTextView>(R.id.tv_region).setOnClickListener(this)
        findViewById<View>(R.id.iv_region_expansion).setOnClickListener(this)

        findViewById<FakeBoldTextView>(R.id.tv_verification_code).setOnClickListener(this)

        // Flag source order: the intent extra first, then the JSON saved under "last_phone_number"
        // by an earlier successful loginByPwd, then LiveConfig.default_flag when the saved string
        // is empty or fails to parse.
        val flag = intent.getParcelableExtra<FlagJson>(KEY_FLAG)
        if (flag != null) {
            setFlag(flag)
        } else {
            val json =
                AppInstances.getCommonPreference().getString("last_phone_number", "")
            if (!json.isNullOrEmpty()) {
                try {
                    // A parse exception falls back to the default flag; a null result is simply
                    // ignored by setFlag.
                    setFlag(Gson().fromJson(json, FlagJson::class.java))
                } catch (e: Exception) {
                    setFlag(LiveConfig.default_flag)
                }
            } else {
                setFlag(LiveConfig.default_flag)
            }

        }

        // Both fields rerun checkSet after every edit, so the next button's selected state follows
        // their current contents.
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                checkSet()
            }
        }

        findViewById<AppCompatEditText>(R.id.et_password1).addTextChangedListener(textWatcher)

        findViewById<CleanableEditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                checkSet()
            }

        })

        // Shows the soft keyboard on the phone field 300 ms after setup, rather than immediately.
        findViewById<CleanableEditText>(R.id.et_email).postDelayed({
            AndroidPlatformUtil.showSoftInput(
                findViewById<CleanableEditText>(R.id.et_email),
                this
            )
        }, 300L)


    }

    /**
     * The button's selected state doubles as its enabled state, because onClick only calls
     * loginByPwd while it is selected. Example: phone "5551234" with an empty password gives
     * false; typing one password character makes it true.
     */
    fun checkSet() {
        val password =
            findViewById<AppCompatEditText>(R.id.et_password1).text?.toString()
                ?: ""

        val email = findViewById<CleanableEditText>(R.id.et_email).text?.toString() ?: ""

        val isEnabled = password.isNotEmpty() && email.isNotEmpty()

        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = isEnabled
    }


    /**
     * Taps are dropped entirely when FastClickUtils reports a fast repeat; the rest are routed by
     * identity comparison against the views looked up again here.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick().not()) return
        if (v === findViewById<FakeBoldTextView>(R.id.tv_region) || v === findViewById<ImageView>(R.id.iv_region_expansion) || v === findViewById<FilletWebImageView>(
                R.id.iv_country
            )
        ) {
            SelectCountryActivity.open(this, REQUEST_CODE_REGION)
        } else if (v === findViewById<AppCompatTextView>(R.id.tv_terms_of_service)) {
            OpenActivity2Utils.openTerms(this)
        } else if (v === findViewById<AppCompatTextView>(R.id.tv_privacy_policy)) {
            OpenActivity2Utils.openPrivacy(this)
        } else if (v === findViewById<AppCompatImageView>(R.id.iv_login_fb)) {
            // Each login branch logs a "login_register" event with its login type and the
            // "phonepassword" source before starting that login flow.
            val data__ = HashMap<String, Any?>()
            data__["type"] = LoginType.facebook_1001
            data__["from"] = "phonepassword"
            liveEvent(this, "login_register", "user", data__)

            startSocialLogin("facebook")
        } else if (v === findViewById<AppCompatImageView>(R.id.iv_login_google)) {
            val data__ = HashMap<String, Any>()
            data__["type"] = 2
            data__["from"] = "phonepassword"
            liveEvent(this, "login_register", "user", data__)
            startSocialLogin("google")
        } else if (v === findViewById<AppCompatImageView>(R.id.iv_login_tiktok)) {
            val data__ = HashMap<String, Any>()
            data__["type"] = 22
            data__["from"] = "phonepassword"
            liveEvent(this, "login_register", "user", data__)
            startSocialLogin("tiktok")
        } else if (v === findViewById<AppCompatImageView>(R.id.iv_login_hiya)) {
            val data__ = HashMap<String, Any?>()
            data__["type"] = LoginType.accountPwd
            data__["from"] = "phonepassword"
            liveEvent(this, "login_register", "user", data__)
            HiyaLoginActivity.open(this)
        } else if (v === findViewById<FilletLabelTextView>(R.id.tv_login_next)) {
            // Ignores taps until checkSet has marked the button selected.
            if (findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected) {
                loginByPwd()
            }
        } else if (v === findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide)) {
            if (isShowPassword) {
                findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_show)
            } else {
                findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_hide)
            }
            // After the transformation method changes, the cursor is moved back to the end of the
            // password so typing keeps appending.
            findViewById<AppCompatEditText>(R.id.et_password1).run {
                setSelection(this.length())
            }
            isShowPassword = !isShowPassword
        } else if (v === findViewById<FakeBoldTextView>(R.id.tv_feedback)) {
            SchemeUtils.openActivityByUrl(
                this,
                LiveConfig.getLiveConfig().web_url_config?.feedback_v2_url
            )
        } else if (v === findViewById<FrameLayout>(R.id.fl_content)) {
            AndroidPlatformUtil.hideSoftInput(this)
        } else if (v === findViewById<ImageView>(R.id.iv_age_of_18)) {
            findViewById<ImageView>(R.id.iv_age_of_18).isSelected =
                !findViewById<ImageView>(R.id.iv_age_of_18).isSelected
            if (findViewById<ImageView>(R.id.iv_age_of_18).isSelected) {
                findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_select)
            } else {
                findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_unselect)
            }
        } else if (v === findViewById<FakeBoldTextView>(R.id.tv_verification_code)) {
            // Copies the typed number into the current flag before switching to code-based login,
            // so that screen receives both region and number; if no flag was set, null is passed.
            val phone = findViewById<CleanableEditText>(R.id.et_email).text.toString()
            flagJson?.run {
                this.phone = phone
            }
            LoginPhoneActivity.open(this, 1, flagJson)
        }

    }

    /**
     * The flag last applied by setFlag, holding region code, flag image URL and phone; it is
     * written back with the entered phone after a successful login.
     */
    private var flagJson: FlagJson? = null

    /**
     * Needs the next button to be selected, which onClick checks. It reads the fields and region
     * label, shows the loading dialog, and subscribes; both callbacks dismiss the dialog.
     */
    fun loginByPwd() {
        // A selected age icon blocks login: the toast is shown and no request or analytics event
        // is sent.
        if (findViewById<ImageView>(R.id.iv_age_of_18).isSelected) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.No_login_permission_for_individuals)
            return
        }
        val data__ = HashMap<String, Any?>()
        data__["type"] = LoginType.phonePwd
        data__["from"] = "phonepassword"
        liveEvent(this, "login_register", "user", data__)


        val password =
            findViewById<AppCompatEditText>(R.id.et_password1).text?.toString()
                ?: ""

        val email = findViewById<CleanableEditText>(R.id.et_email).text.toString()

        // Region label reads "+<code>"; drop the leading "+"
        val region = findViewById<FakeBoldTextView>(R.id.tv_region).run {
            this.text.toString().trim { it <= ' ' }.substring(1)
        }
        Loading.showLoading(this)
        // The region string is parsed with NumberUtils.parseInt, passing 966 as the default; the
        // phone goes in the third argument and the second is left null.
        val observable = accountApi
            .loginByPwd(
                password,
                null,
                email,
                NumberUtils.parseInt(region, 966)
            )
            .mainThread()
            .compose(bindUntilEvent())

        observable.progressSubscribe({ jsonObject: JSONObject? ->
            Loading.dismiss(this)
            // Stores the flag with the number just used, so the next initView prefills it; this
            // happens before the token and mid checks, so it is saved even when those fail.
            flagJson?.run {
                this.phone = email
            }
            if (flagJson != null) {
                val json = Gson().toJson(flagJson)
                AppInstances.getCommonPreference()
                    .edit().putString("last_phone_number", json).apply()
            }

            // An empty or missing token reports a login error and stops here.
            val token = jsonObject?.optString("token")
            if (TextUtils.isEmpty(token)) {
                LoginErrorEvent.loginErrorEvent(
                    this@PhonePasswordActivity,
                    "loginByPwd",
                    SocialException("登录未返回mid")
                )
                return@progressSubscribe
            }

            // optLong gives 0 for a missing "mid", so an absent id falls into the mid <= 0 error
            // branch.
            val mid = jsonObject?.optLong("mid")
            if (jsonObject == null || mid == null || mid <= 0) {
                LoginErrorEvent.loginErrorEvent(
                    this@PhonePasswordActivity,
                    "loginByPwd",
                    SocialException("登录未返回mid")
                )
            } else {
                // Only register == 1 goes straight to loginSuccess; any other value, including a
                // missing key that optInt reads as 0, goes to openInitInfo with profile data.
                if (jsonObject.optInt("register") == 1) {
                    loginSuccess(jsonObject, token)
                } else {
                    var json: JSONObject? = null
                    var memberJson: MemberJson? = null
                    try {
                        // When member_info is present it is parsed into MemberJson and json
                        // becomes an empty JSONObject; if parsing throws, the exception is
                        // swallowed and both may stay null.
                        val memberInfoStr = jsonObject.optString("member_info", null)
                        if (memberInfoStr != null) {
                            memberJson = MoshiUtils.parseObject(
                                memberInfoStr,
                                MemberJson::class.java,
                            )
                            json = JSONObject()
                        }
                    } catch (ignored: Exception) {
                    }

                    // If the keys are missing, region updates default to allowed and show_secrecy
                    // defaults to false.
                    val allowUpdateRegion = jsonObject.optBoolean("allow_update_region", true)

                    val showSecrecy = jsonObject.optBoolean("show_secrecy")


                    openInitInfo(
                        token,
                        mid,
                        json,
                        jsonObject,
                        memberJson,
                        null,
                        allowUpdateRegion,
                        null,
                        null,
                        showSecrecy
                    )
                }
            }
        }, false, { throwable: Throwable ->
            Loading.dismiss(this)
        })
    }

    /**
     * Runs on the main thread for every LoginEvent and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent?) {
        finish()
    }

    var showTipsObjectAnimator: ObjectAnimator? = null
    var hideTipsObjectAnimator: ObjectAnimator? = null


    /**
     * 显示顶部通知View
     */
    override fun showTips() {
        findViewById<LinearLayout>(R.id.ll_top_feedback).visibility = View.VISIBLE
        // Resets the banner to 1px, then grows it to 70dp plus the status bar height over 250 ms.
        // Example: with 70dp = 210px and a 72px status bar, the target is 282px.
        viewWrapper.trueHeight = 1
        showTipsObjectAnimator = ObjectAnimator.ofInt(
            viewWrapper,
            "trueHeight", UIUtils.dpToPx(70f) + extraHeight
        ).setDuration(250)
        showTipsObjectAnimator?.start()
        // Clearing the pending hide first means repeated calls keep only one hide, scheduled 5
        // seconds after the latest call.
        findViewById<LinearLayout>(R.id.ll_top_feedback).removeCallbacks(hideTipsRunnable)
        findViewById<LinearLayout>(R.id.ll_top_feedback).postDelayed(hideTipsRunnable, 5000)
    }

    /**
     * 初始化隐藏Handler消息
     */
    val hideTipsRunnable: Runnable by lazy {
        // Each run builds a new animator that shrinks the banner to 1dp over 250 ms and sets it to
        // GONE once the animation ends.
        Runnable {
            hideTipsObjectAnimator =
                ObjectAnimator.ofInt(viewWrapper, "trueHeight", UIUtils.dpToPx(1f))
                    .setDuration(250)
            hideTipsObjectAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LinearLayout>(R.id.ll_top_feedback).visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            hideTipsObjectAnimator?.start()
        }
    }


    /**
     * Request code used when opening SelectCountryActivity and matched in onActivityResult.
     */
    private val REQUEST_CODE_REGION = 704

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK applies a region; a cancelled picker, or missing data that yields a null
        // flag, leaves the current region unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_REGION -> {
                    setFlag(data?.getParcelableExtra<FlagJson?>("kRegionCode"))
                }
            }
        }
    }

    /**
     * Ignores null, keeping the previous flag. Otherwise it writes the label as "+" plus
     * region_code, for example 966 gives "+966", which loginByPwd trims back to "966". It also
     * shows the flag image and prefills the phone only when the flag carries one.
     */
    private fun setFlag(flagJson: FlagJson?) {
        if (flagJson != null) {
            findViewById<FakeBoldTextView>(R.id.tv_region).setText("+" + flagJson.region_code)
            findViewById<FilletWebImageView>(R.id.iv_country).let {
                it.visibility = View.VISIBLE
            }
            findViewById<FilletWebImageView>(R.id.iv_country).setImageURI(flagJson.url)
            if (flagJson.phone.isNullOrEmpty().not()) {
                findViewById<CleanableEditText>(R.id.et_email).setText(flagJson.phone)
                val length = findViewById<CleanableEditText>(R.id.et_email).text?.length ?: 0
                // Puts the cursor after the prefilled number so further typing appends to it.
                findViewById<CleanableEditText>(R.id.et_email).setSelection(length)
            }
            // Stored for the verification-code switch and the post-login save; a picker flag with
            // no phone leaves the typed number in the field.
            this.flagJson = flagJson
        }
    }
}
