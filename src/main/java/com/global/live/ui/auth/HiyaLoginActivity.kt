/*
 * Runs the account-and-password login screen. initView wires every clickable view to the single
 * onClick dispatcher, fills the ID field from the last saved login, and keeps the login button's
 * selected state in step with both text fields through checkSet. A selected login button lets
 * loginByPwd send the ID and password and save the ID for next time. It then either hands a
 * registered account to loginSuccess or sends a new one to openInitInfo. Social and phone buttons
 * log an analytics event and branch to other flows. showTips slides a top feedback bar open and
 * schedules hideTipsRunnable to shrink it, after which HideTipsAnimatorListener hides it; a
 * LoginEvent closes the screen.
 */
package com.global.live.ui.auth

import android.animation.ObjectAnimator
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
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.CleanableEditText
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.ViewWrapper
import com.global.live.widget.fillet.FilletLabelTextView
import com.solvevio.auth.SocialException
import com.solvevio.util.AndroidPlatformUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Acts as its own click listener, so every registered view goes through onClick, which tells them
 * apart by comparing against findViewById results.
 */
class HiyaLoginActivity : BaseThirdActivity(), View.OnClickListener {

    /**
     * Reassigned on every showTips call and every run of hideTipsRunnable, so these hold only the
     * latest animator of each kind.
     */
    var showTipsObjectAnimator: ObjectAnimator? = null
    var hideTipsObjectAnimator: ObjectAnimator? = null
    /**
     * Added to the open height in showTips, so the bar grows to 70 dp plus the status bar height.
     */
    val extraHeight by lazy { StatusBarHeightUtil.getStatusBarHeight(this) }
    /**
     * Lazy so the lookup of ll_top_feedback happens after the layout is set; both animators drive
     * its trueHeight property by name.
     */
    val viewWrapper by lazy { ViewWrapper(findViewById(R.id.ll_top_feedback)) }
    /**
     * Lazy, so one Runnable instance is reused; showTips relies on this because removeCallbacks
     * only cancels a pending post of that same instance. When run, it shrinks the bar to 1 dp over
     * 250 ms, and the listener then sets it GONE.
     */
    val hideTipsRunnable by lazy {
        Runnable {
            hideTipsObjectAnimator =
                ObjectAnimator.ofInt(viewWrapper, "trueHeight", UIUtils.dpToPx(1f)).setDuration(250)
            hideTipsObjectAnimator?.addListener(HideTipsAnimatorListener(this))
            hideTipsObjectAnimator?.start()
        }
    }
    /**
     * True means the next eye-icon click reveals the password; onClick flips it after each toggle.
     */
    var isShowPassword = true;

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_hiya
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        findViewById<FilletLabelTextView>(R.id.tv_login_next).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_terms_of_service).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_fb).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_google).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_phone).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_forgrt_my_password).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_feedback).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_content).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_age_of_18).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_tiktok).setOnClickListener(this)

        // Holds a JSON object such as {"mid":"12345"} written by loginByPwd. The saved ID is put
        // back in the field with the cursor at its end.
        val lastLastLoginMid = AppInstances.getCommonPreference()
            .getString("last_last_login_mid", "")
        if (!lastLastLoginMid.isNullOrEmpty()) {
            val mid = JSONObject(lastLastLoginMid).optString("mid")
            if (mid.isNotEmpty()) {
                findViewById<CleanableEditText>(R.id.et_id).setText(mid)
                findViewById<CleanableEditText>(R.id.et_id).setSelection(
                    findViewById<CleanableEditText>(R.id.et_id).text?.length ?: 0
                )
            }
        }

        // Both watchers are added after the pre-fill above, so that setText does not run checkSet.
        // From here on, every edit to either field re-evaluates the login button.
        findViewById<AppCompatEditText>(R.id.et_password1).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkSet()
            }
        })

        findViewById<CleanableEditText>(R.id.et_id).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkSet()
            }
        })

        // The keyboard request is deferred 300 ms through the ID field's message queue, so it runs
        // after initView has returned.
        findViewById<CleanableEditText>(R.id.et_id).postDelayed({
            AndroidPlatformUtil.showSoftInput(findViewById(R.id.et_id), this)
        }, 300)
    }

    /**
     * The selected state serves as the enabled flag, because onClick only calls loginByPwd while
     * it is set. For example, ID "123" with an empty password leaves the button unselected.
     */
    fun checkSet() {
        val password =
            findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: ""
        val id = findViewById<CleanableEditText>(R.id.et_id).text?.toString() ?: ""
        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected =
            password.isNotEmpty() && id.isNotEmpty()
    }

    override fun onClick(v: View?) {
        // The whole dispatch runs only when FastClickUtils.isFastClick() returns true; otherwise
        // the click is dropped.
        if (FastClickUtils.isFastClick()) {
            // Branches match by view identity against fresh findViewById lookups, so a view
            // reaches a branch only if initView registered it.
            when (v) {
                findViewById<AppCompatTextView>(R.id.tv_terms_of_service) -> {
                    OpenActivity2Utils.openTerms(this)
                }
                findViewById<AppCompatTextView>(R.id.tv_privacy_policy) -> {
                    OpenActivity2Utils.openPrivacy(this)
                }
                findViewById<AppCompatImageView>(R.id.iv_login_fb) -> {
                    // Each social and phone button logs login_register with its own type code
                    // (1001, 2, 3 or 22) and from=accountpassword before starting its flow.
                    liveEvent(
                        this, "login_register", "user",
                        hashMapOf("type" to 1001, "from" to "accountpassword")
                    )
                    startSocialLogin("facebook")
                }

                findViewById<AppCompatImageView>(R.id.iv_login_google) -> {
                    liveEvent(
                        this, "login_register", "user",
                        hashMapOf("type" to 2, "from" to "accountpassword")
                    )
                    startSocialLogin("google")
                }

                findViewById<AppCompatImageView>(R.id.iv_login_phone) -> {
                    liveEvent(
                        this, "login_register", "user",
                        hashMapOf("type" to 3, "from" to "accountpassword")
                    )
                    LoginPhoneActivity.open(this, 1)
                }

                findViewById<AppCompatImageView>(R.id.iv_login_tiktok) -> {
                    liveEvent(
                        this, "login_register", "user",
                        hashMapOf("type" to 22, "from" to "accountpassword")
                    )
                    startSocialLogin("tiktok")
                }

                findViewById<FilletLabelTextView>(R.id.tv_login_next) -> {
                    if (findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected) {
                        loginByPwd()
                    }
                }

                findViewById<FakeBoldTextView>(R.id.tv_forgrt_my_password) -> {
                }

                findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide) -> {
                    // HideReturnsTransformationMethod shows the characters and
                    // PasswordTransformationMethod masks them. After either swap, the cursor is
                    // moved to the end of the text.
                    if (isShowPassword) {
                        findViewById<AppCompatEditText>(R.id.et_password1)
                            .transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(
                            R.drawable.ic_login_hiya_pwd_show
                        )
                    } else {
                        findViewById<AppCompatEditText>(R.id.et_password1)
                            .transformationMethod =
                            PasswordTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(
                            R.drawable.ic_login_hiya_pwd_hide
                        )
                    }
                    findViewById<AppCompatEditText>(R.id.et_password1).setSelection(
                        findViewById<AppCompatEditText>(
                            R.id.et_password1
                        ).length()
                    )
                    isShowPassword = !isShowPassword
                }

                findViewById<FakeBoldTextView>(R.id.tv_feedback) -> {
                    // web_url_config may be null, in which case a null URL is passed to
                    // SchemeUtils.
                    SchemeUtils.openActivityByUrl(
                        this,
                        LiveConfig.liveConfig.web_url_config?.feedback_v2_url
                    )
                }

                findViewById<FrameLayout>(R.id.fl_content) -> {
                    AndroidPlatformUtil.hideSoftInput(this)
                }

                findViewById<ImageView>(R.id.iv_age_of_18) -> {
                    // Toggles the selected state and its matching icon; loginByPwd refuses to log
                    // in while this view is selected.
                    findViewById<ImageView>(R.id.iv_age_of_18).isSelected =
                        !findViewById<ImageView>(R.id.iv_age_of_18).isSelected;
                    if (findViewById<ImageView>(R.id.iv_age_of_18).isSelected) {
                        findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_select)
                    } else {
                        findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_unselect)
                    }
                }
            }
        }
    }

    fun loginByPwd() {
        // While the age view is selected, a toast is shown and no request is sent.
        if (findViewById<ImageView>(R.id.iv_age_of_18).isSelected) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.No_login_permission_for_individuals)
            return
        }
        val mid = findViewById<CleanableEditText>(R.id.et_id).text?.toString() ?: ""
        val passwordText = findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: ""
        // The loading dialog is dismissed in both lambdas given to progressSubscribe.
        Loading.showLoading(this)
        // The ID text is converted with NumberUtils.parseLong before it is sent with the password.
        accountApi.loginByPwd(passwordText, NumberUtils.parseLong(mid))
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                Loading.dismiss(this)

                // Saved before the token check, so the ID is remembered for the next initView even
                // when the response lacks a token or mid.
                val jb = JSONObject()
                jb.put("mid", mid)
                AppInstances.getCommonPreference().edit().putString(
                    "last_last_login_mid", jb.toString()
                ).apply()

                val token = it?.optString("token")
                if (TextUtils.isEmpty(token)) {
                    LoginErrorEvent.loginErrorEvent(
                        this,
                        "loginByPwd",
                        SocialException("登录未返回mid")
                    )
                    return@progressSubscribe
                }
                // optLong returns 0 when mid is absent or not numeric, so the userId <= 0 test
                // catches a missing ID as well as a non-positive one.
                val userId = it?.optLong("mid")
                if (it == null || userId == null || userId <= 0) {
                    LoginErrorEvent.loginErrorEvent(
                        this,
                        "loginByPwd",
                        SocialException("登录未返回mid")
                    )
                    return@progressSubscribe
                } else {
                    // A register value of 1 marks an existing account; any other value, or no key,
                    // goes to openInitInfo.
                    val registered = it.optInt("register") == 1
                    if (registered) {
                        loginSuccess(it, token)
                    } else {
                        // 注册，去完善信息
                        var memberJson: MemberJson? = null
                        var loginInfo: JSONObject? = null
                        try {
                            // When member_info is present, loginInfo becomes an empty JSONObject
                            // and memberJson its parsed form. If parsing throws, both are reset to
                            // null, and without member_info both stay null.
                            val memberInfoString = it.optString("member_info", null)
                            if (memberInfoString != null) {
                                loginInfo = JSONObject()
                                memberJson =
                                    MoshiUtils.parseObject(memberInfoString, MemberJson::class.java)
                            }
                        } catch (e: Exception) {
                            loginInfo = null
                            memberJson = null
                        }
                        // allow_update_region defaults to true and show_secrecy to false when the
                        // response omits them.
                        openInitInfo(
                            token,
                            userId,
                            loginInfo,
                            it,
                            memberJson,
                            null,
                            it.optBoolean("allow_update_region", true),
                            null,
                            null,
                            it.optBoolean("show_secrecy")
                        )
                    }
                }
            }, false, {
                // The trailing lambda also dismisses the loading dialog, so the dialog is not left
                // up when progressSubscribe calls it instead of the first.
                Loading.dismiss(this)
            })
    }

    /**
     * Runs on the main thread for any LoginEvent and closes this screen, whatever the event
     * carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        finish()
    }

    companion object {

        const val MIN_COUNT = 8
        const val MAX_COUNT = 16

        /**
         * Starts the screen with a plain Intent, with no extras or flags.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, HiyaLoginActivity::class.java))
        }
    }

    /**
     * Opens the bar from 1 px. With a single target value, ObjectAnimator starts from the
     * property's current value, which is why trueHeight is set to 1 first. The target is
     * dpToPx(70f) plus extraHeight; for example, 210 + 72 = 282 px when those return 210 and 72.
     */
    override fun showTips() {
        findViewById<LinearLayout>(R.id.ll_top_feedback).visibility = View.VISIBLE;
        viewWrapper.trueHeight = 1
        showTipsObjectAnimator = ObjectAnimator.ofInt(
            viewWrapper,
            "trueHeight",
            UIUtils.dpToPx(70f) + extraHeight
        ).setDuration(250)
        showTipsObjectAnimator?.start()
        // Cancelling any pending hide before posting again means repeated calls restart the 5000
        // ms timer instead of stacking several hides.
        findViewById<LinearLayout>(R.id.ll_top_feedback).removeCallbacks(hideTipsRunnable)
        findViewById<LinearLayout>(R.id.ll_top_feedback).postDelayed(
            hideTipsRunnable,
            5000
        );
    }

}
