/*
 * Drives the login screen. initView plays a looping background animation, asks for location, and
 * lays out the login buttons, first from a default list and then from the server's list via
 * getloginType. Each login entry (phone, Google, Facebook, account/password) logs an analytics
 * event and then either calls startSocialLogin or opens a bottom sheet. A LoginEvent received on
 * the main thread ends the flow: it resets temporary account state and opens the next screen.
 * startTime lives in the companion object, and it feeds stay_time in the quit events sent from
 * openInitInfo and onBackPressed.
 */
package com.global.live.ui.auth

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.base.utils.UiHandler
import com.global.live.accont.AccountManager
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.api.ServerHelper
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.common.AppController
import com.global.live.common.LiveConfigHelper
import com.global.live.common.LocalLocationManager
import com.global.live.delegate.NetworkDelegate
import com.global.live.ui.MainActivity
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.auth.sheet.LoginFeedbackSheet
import com.global.live.ui.auth.sheet.LoginHabiSheet
import com.global.live.ui.auth.sheet.LoginPhoneSheet
import com.global.live.ui.me.LanguageActivity
import com.global.live.ui.test.TestActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.ViewWrapper
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.xl.basic.coreutils.log.XLLog

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.libpag.PAGFile

class LoginActivity : BaseThirdActivity(), View.OnClickListener {

    /**
     * Text passed under KEY_MESSAGE. When it is non-empty, initView shows it in a dialog that
     * cannot be cancelled and has only a confirm button.
     */
    var message: String? = null
    /**
     * Status bar height in pixels. It pushes the top feedback bar and fl_top below the status bar.
     */
    var extraHeight: Int = 0
    var phoneSheet: LoginPhoneSheet? = null
    var feedSheet: LoginFeedbackSheet? = null
    /**
     * Set only by the large button's click handler for phone, Google or Facebook. Small buttons
     * and the account/password entry leave it unchanged, so quit events report the last value set,
     * or an empty string.
     */
    var method_type: String = "" //登录方式
    /**
     * Set by getloginType from the server list. The tv_can_login click reads it to choose between
     * the quick-login list and the feedback sheet.
     */
    var isHasFastLogin = false //是否开通快速登录

    /**
     * Fallback order of login types, used until the server answers. Index 0 becomes the large
     * button and the rest become small buttons.
     */
    val defaultList = arrayListOf(10, 5, 4, 11)

    override fun initView() {
        // Written to the companion's shared startTime, so stay_time in quit events counts from the
        // most recently created login screen.
        startTime = System.currentTimeMillis()
        StatusBarCompat.setLightStatusBar(window, false)
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)

        message = intent.getStringExtra(KEY_MESSAGE)

        tv_terms_of_service.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        tv_child_policy.setOnClickListener(this)
        iv_login_logo.setOnClickListener(this)
        tv_can_login.setOnClickListener(this)
        tv_feedback.setOnClickListener(this)
        ll_language.setOnClickListener(this)

        pag_bg.setComposition(PAGFile.Load(assets, "anim/login_bg.pag"))
        pag_bg.setRepeatCount(-1) //无限循环
        pag_bg.play()
        if (!message.isNullOrEmpty()) {
            // Turns off the transition animation so the message dialog appears without the
            // activity animating in.
            overridePendingTransition(0, 0)
            GLAlertDialog.Builder(this)
                .setCancelable(false)
                .setCancelVisibility(View.GONE)
                .apply {
                    setMessage(this@LoginActivity.message)
                }.setConfirm(R.string.ok) {
                }.show()
        }
        liveEvent("show", "register")

        ll_top_feedback.setPadding(0, extraHeight, 0, 0)
        (fl_top.layoutParams as ViewGroup.MarginLayoutParams).topMargin = extraHeight
        // logoutThird runs before any login option is wired up.
        AccountManager.getInstance().logoutThird()
        showLocationPermission()
        // getloginType is asynchronous. initLoginType(defaultList) below fills the buttons at
        // once, and the server reply replaces them later.
        getloginType()
        // Stored shumei choice: 0 means never asked, 1 means the prompt was cancelled, 2 means it
        // was accepted. It is read once here and captured by the callbacks below, so they do not
        // see a change written later on this screen.
        val hiya_shumei_key = AppInstances.getCommonPreference().getInt("key_shumei_status", 0)
        // Nothing below runs if AppController has no instance or shumei has already been started.
        if (AppController.instance != null && !AppController.instance!!.isStartShumei) {
            if (AppController.instance?.fraudConfigJson != null) {
                // The config is already cached. Only status 1 leads to the choice logic: stored 0
                // prompts, stored 2 starts shumei directly, and stored 1 does nothing.
                if (AppController.instance?.fraudConfigJson?.shumei_status != null && AppController.instance?.fraudConfigJson?.shumei_status == 1) {

                    UiHandler.postAction {
                        when (hiya_shumei_key) {
                            0 -> {
                                GLAlertDialog.Builder(this)
                                    .setCancelable(false)
                                    .setMessage(R.string.Hiya_shumei_tip)
                                    .setCancel(R.string.cancel) {
                                        // Cancelling stores 1, so later visits neither ask again
                                        // nor start shumei.
                                        AppInstances.getCommonPreference().edit().putInt("key_shumei_status", 1).apply()
                                    }
                                    .setConfirm(R.string.Accept) {
                                        AppController.instance?.startShumei()
                                        // Accepting starts shumei and stores 2, so later visits
                                        // start it without asking.
                                        AppInstances.getCommonPreference().edit().putInt("key_shumei_status", 2).apply()
                                    }
                                    .show()
                            }
                            2 -> {
                                AppController.instance?.startShumei()
                            }
                        }
                    }
                    // Clears the cached fraud config once it has been handled here, so a later
                    // login screen goes through the onConfigSuccess path instead.
                    AppController.instance?.fraudConfigJson = null
                }
            } else {
                // The config is not cached yet, so the same decision is deferred into
                // LiveConfigHelper.onConfigSuccess. onDestroy resets that callback to null so it
                // no longer refers to this activity.
                LiveConfigHelper.onConfigSuccess = {
                    if (AppController.instance != null && !AppController.instance!!.isStartShumei) {
                        if (it?.fraud_config?.shumei_status != null) {
                            if (it?.fraud_config?.shumei_status != null && it?.fraud_config?.shumei_status == 1) {
                                UiHandler.postAction {
                                    when (hiya_shumei_key) {
                                        0 -> {
                                            GLAlertDialog.Builder(this)
                                                .setCancelable(false)
                                                .setMessage(R.string.Hiya_shumei_tip)
                                                .setCancel(R.string.cancel) {
                                                    AppInstances.getCommonPreference()
                                                        .edit().putInt("key_shumei_status", 1)
                                                        .apply()
                                                }
                                                .setConfirm(R.string.Accept) {
                                                    AppController.instance?.startShumei()
                                                    AppInstances.getCommonPreference()
                                                        .edit().putInt("key_shumei_status", 2)
                                                        .apply()
                                                }
                                                .show()
                                        }
                                        2 -> {
                                            AppController.instance?.startShumei()
                                        }
                                    }
                                }
                            } else if (it?.fraud_config?.shumei_status != null && it?.fraud_config?.shumei_status == 2) {
                                AppController.instance?.startShumei()
                            }
                        }
                    }
                }
            }
        }
        initLoginType(defaultList)
        setLanguage()
        initLoginGift()
    }

    /**
     * Fetches the new-user gift config, sets the title and adds at most four gift cells to
     * ll_gift_container. A failure is only logged, and ll_gift then keeps its layout visibility.
     */
    private fun initLoginGift() {
        accountApi.new_user_giftbag_conf().mainThread().subscribe({ json ->
            tv_login_gift_text.text = json?.title
            if (json?.list.isNNNEmpty()) {
                ll_gift.visibility = View.VISIBLE
            }
            json?.list?.forEachIndexed { index, giftItemJson ->
                if (index < 4) {
                    val view = LayoutInflater.from(this).inflate(R.layout.item_login_gift, null)
                    val iv_gift_icon = view.findViewById<ImageView>(R.id.iv_gift_icon)
                    val iv_gift_days = view.findViewById<TextView>(R.id.tv_gift_days)
                    iv_gift_icon.glideLoad(giftItemJson.url)
                    // A positive expiry takes priority over the count. More than one day shows
                    // whole days, e.g. 259200 s gives 3 days. 86400 s or less shows whole hours,
                    // so exactly 86400 s gives 24 hours and 5400 s gives 1 hour.
                    if (giftItemJson.expire_sec.thanZero()) {
                        val it = giftItemJson.expire_sec ?: 0L
                        if (it > 24 * 60 * 60) {
                            iv_gift_days.text = resources.getString(com.global.live.room.R.string.days, (it / (24 * 60 * 60)).toString()) //天
                        } else {
                            iv_gift_days.text = (it / (60 * 60)).toString() + " " + resources.getString(com.global.live.room.R.string.hours)
                        }
                    } else if (giftItemJson.cnt.thanZero()) {
                        iv_gift_days.text = "${giftItemJson.cnt} " + resources.getString(com.global.live.room.R.string.times)
                    } else {
                        // INVISIBLE rather than GONE, so the label still takes up its space in the
                        // cell.
                        iv_gift_days.visibility = View.INVISIBLE
                    }
                    ll_gift_container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
        }, {
            XLLog.d("initLoginGift", "initLoginGift")
        })
    }

    /**
     * Sends the quit event with is_success 1 before handing the login result to the base class.
     * onBackPressed sends the same event with 0.
     */
    override fun openInitInfo(token: String?, mid: Long?, json: JSONObject?, info: JSONObject?, memberJson: MemberJson?, flagJson: FlagJson?, allow_update_region: Boolean, is_need_select_country: Boolean?, detect_country: Long?, show_secrecy: Boolean?) {
        val map = HashMap<String, Any>()
        map["start_time"] = startTime
        map["stay_time"] = System.currentTimeMillis() - startTime
        map["method_type"] = method_type
        map["is_success"] = 1
        liveEvent("reg_starpage", "quit", map)
        super.openInitInfo(token, mid, json, info, memberJson, flagJson, allow_update_region, is_need_select_country, detect_country, show_secrecy)
    }

    /**
     * Only these four language codes set the label. Any other locale leaves the layout's default
     * text.
     */
    private fun setLanguage() {
        when (Language2Util.getLocale(this)?.language) {
            "en" -> tv_login_language.text = resources.getString(R.string.english)
            "zh" -> tv_login_language.text = resources.getString(R.string.Chinese_Traditional)
            "ar" -> tv_login_language.text = resources.getString(R.string.alabo)
            "tr" -> tv_login_language.text = resources.getString(R.string.turkey)
        }
    }

    /**
     * Rebuilds the login buttons. list[0] fills the large button, and every later entry becomes an
     * equal-width small button. A type that matches none of the four leaves the large button as it
     * was.
     */
    private fun initLoginType(list: ArrayList<Int>) {
        val type = list[0]
        if (type == LoginType.TYPE_PHONE) {
            iv_big_login.setImageResource(R.drawable.ic_habi_login_phone_big)
            tv_big_login.text = resources.getString(R.string.Phone)
            fl_login_big.setOnClickListener { method_type = "phone"; loginPhone() }
        } else if (type == LoginType.TYPE_GOOGLE) {
            iv_big_login.setImageResource(R.drawable.ic_habi_login_google_big)
            tv_big_login.text = resources.getString(R.string.Google)
            fl_login_big.setOnClickListener { method_type = "google"; loginGoogle() }
        } else if (type == LoginType.TYPE_FB) {
            iv_big_login.setImageResource(R.drawable.ic_habi_login_fb_big)
            tv_big_login.text = resources.getString(R.string.Facebook)
            fl_login_big.setOnClickListener { method_type = "facebook"; loginFb() }
        } else if (type == LoginType.TYPE_HABI) {
            iv_big_login.setImageResource(R.drawable.ic_habi_login_habi_big)
            tv_big_login.text = resources.getString(R.string.Habi)
            fl_login_big.setOnClickListener { loginHabi() }
        }
        // Cleared first because this runs twice, once for defaultList and once for the server
        // list. Without this, the small buttons from both runs would pile up.
        ll_type.removeAllViews()
        if (list.size > 1) {
            val margin = UIUtils.dpToPx(8f)
            for (t in list.subList(1, list.size)) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_login_type, null)
                val iv_img = view.findViewById<ImageView>(R.id.iv_img)
                // Zero width with weight 1 splits the row evenly. For example, three small buttons
                // each get a third of the row, and each keeps 8 dp of margin on both sides.
                view.layoutParams = LinearLayout.LayoutParams(0, UIUtils.dpToPx(54f)).apply {
                    marginStart = margin
                    marginEnd = margin
                    weight = 1f
                }
                // An unknown type still adds a cell, but with no image and no click listener.
                when (t) {
                    LoginType.TYPE_PHONE -> {
                        iv_img.setImageResource(R.drawable.ic_habi_login_phone_small)
                        view.setOnClickListener { loginPhone() }
                    }
                    LoginType.TYPE_GOOGLE -> {
                        iv_img.setImageResource(R.drawable.ic_habi_login_google_small)
                        view.setOnClickListener { loginGoogle() }
                    }
                    LoginType.TYPE_FB -> {
                        iv_img.setImageResource(R.drawable.ic_habi_login_fb_small)
                        view.setOnClickListener { loginFb() }
                    }
                    LoginType.TYPE_HABI -> {
                        iv_img.setImageResource(R.drawable.ic_habi_login_habi_small)
                        view.setOnClickListener { loginHabi() }
                    }
                }
                ll_type.addView(view)
            }
        }
    }

    /**
     * Asks the server for the enabled login types. TYPE_FAST is turned into isHasFastLogin and
     * removed before the list is laid out, so it never becomes a button. Errors are ignored and
     * the current buttons stay.
     */
    private fun getloginType() {
        accountApi.get_login_type().mainThread().subscribe({ loginTypeJson ->
            val loginType = loginTypeJson?.login_type
            if (loginTypeJson != null
                && loginType != null
                && loginType.contains(LoginType.TYPE_FAST)
            ) {
                isHasFastLogin = true
                // For example, [TYPE_FAST, a, b] becomes [a, b]: a is the large button and b is
                // the one small button.
                loginTypeJson.login_type?.remove(LoginType.TYPE_FAST)
            } else {
                isHasFastLogin = false
            }
            loginTypeJson?.login_type?.apply {
                initLoginType(this)
            }
        }, {})
    }

    override fun getLayoutResId() = R.layout.activity_login

    /**
     * Drops the static config callback set in initView and releases the location manager that
     * showLocationPermission may have started.
     */
    override fun onDestroy() {
        LiveConfigHelper.onConfigSuccess = null
        LocalLocationManager.getInstance().release()
        super.onDestroy()
    }

    /**
     * stay_time is in milliseconds since startTime, and is_success 0 marks leaving without a
     * login.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val map = HashMap<String, Any>()
        map["start_time"] = startTime
        map["stay_time"] = System.currentTimeMillis() - startTime
        map["method_type"] = method_type
        map["is_success"] = 0
        liveEvent("reg_starpage", "quit", map)
    }

    override fun onClick(v: View) {
        // Handling continues only when isFastClick returns true; otherwise the click is dropped.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        when (v) {
            ll_language -> {
                LanguageActivity.open(this)
            }

            tv_terms_of_service -> {
                OpenActivity2Utils.openTerms(this)
            }

            tv_privacy_policy -> {
                OpenActivity2Utils.openPrivacy(this)
            }

            tv_child_policy -> {
                SchemeUtils.openActivityByUrl(this, "hiya://openWindow?external=0&fullscreen=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/3059")
            }

            iv_login_logo -> {
                // The logo opens TestActivity only while ServerHelper.isSwitchDebug is on.
                // Otherwise tapping it does nothing.
                if (ServerHelper.isSwitchDebug) {
                    TestActivity.open(this)
                }
            }

            tv_can_login -> {
                if (isHasFastLogin) {
                    // The request is bound to this activity's lifecycle through bindUntilEvent. A
                    // jump URL takes priority over the account list, and nothing opens when both
                    // are empty.
                    accountApi.quickLoginList(1).mainThread().compose(bindUntilEvent()).progressSubscribe({
                        if (!it.jump.isNullOrEmpty()) {
                            SchemeUtils.openActivityByUrl(this, it.jump)
                        } else if (!it.list.isNullOrEmpty()) {
                            QuickLoginActivity.open(this, it.list, it.feedback_url)
                        }
                    })
                } else {
                    // A new sheet is created on each tap and kept in feedSheet, so
                    // onActivityResult can pass it the picked images.
                    feedSheet = LoginFeedbackSheet(this)
                    feedSheet?.showOption()
                }
            }

            tv_feedback -> {
                SchemeUtils.openActivityByUrl(this, LiveConfig.getLiveConfig().web_url_config?.feedback_v2_url)
            }
        }
    }

    /**
     * Logs the event with LoginType.accountPwd, then opens LoginHabiSheet with this activity's
     * accountApi.
     */
    fun loginHabi() {
        val map = HashMap<String, Any>()
        map["type"] = LoginType.accountPwd
        map["from"] = "register"
        liveEvent("login_register", "user", map)
        LoginHabiSheet(this, accountApi).showOption()
    }

    /**
     * The social login is started before the analytics event is logged.
     */
    fun loginGoogle() {
        startSocialLogin("google")

        val map = HashMap<String, Any>()
        map["type"] = 2
        map["from"] = "register"
        liveEvent("login_register", "user", map)
    }

    fun loginFb() {
        startSocialLogin("facebook")

        val map = HashMap<String, Any>()
        map["type"] = LoginType.facebook_1001
        map["from"] = "register"
        liveEvent("login_register", "user", map)
    }

    fun loginPhone() {
        // Kept in phoneSheet so that a region returned under request code 704 reaches this same
        // sheet.
        phoneSheet = LoginPhoneSheet(this, accountApi)
        phoneSheet?.showOption()

        val map = HashMap<String, Any>()
        map["type"] = 3
        map["from"] = "register"
        liveEvent("login_register", "user", map)
    }

    /**
     * Runs on the main thread. It clears the retry flag, temporary id, token, flag and
     * sortedFlagList, then opens SetPwdActivity when isGuideBindPwd is true and MainActivity
     * otherwise. A null event goes to MainActivity with null url and ext. finish then removes the
     * login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent?) {
        NetworkDelegate.requestErrorHandler?.isRetrying = false
        AccountManager.getInstance().tempId = 0L
        AccountManager.getInstance().tempToken = null
        AccountManager.getInstance().flag = null
        LiveConfig.sortedFlagList = null
        if (event?.isGuideBindPwd == true) {
            SetPwdActivity.open(this@LoginActivity, "is_ignore_verify", "guide_bind_pwd", true, event.url, event.ext)
        } else {
            MainActivity.openUrl(this@LoginActivity, event?.url, event?.ext)
        }
        finish()
    }

    /**
     * Cancels the tip animations and any pending hide, then forces the same end state the hide
     * animation sets: tip bar gone and tv_can_login visible.
     */
    override fun onPause() {
        super.onPause()
        showTipsObjectAnimator?.cancel()
        hideTipsObjectAnimator?.cancel()
        showMemberContainerObjectAnimator?.cancel()
        ll_top_feedback?.removeCallbacks(hideTipsRunnable)
        ll_top_feedback.visibility = View.GONE
        tv_can_login.visibility = View.VISIBLE
    }

    /**
     * Lazily wraps ll_top_feedback so ObjectAnimator can animate its "trueHeight" property.
     */
    val viewWrapper  by lazy {
        ViewWrapper(ll_top_feedback)
    }

    /**
     * Shrinks the tip bar to 1 dp over 250 ms, then hides it and shows tv_can_login. onPause
     * removes this runnable from ll_top_feedback and cancels a running animation.
     */
    private val hideTipsRunnable by lazy {
        Runnable {
            hideTipsObjectAnimator = ObjectAnimator.ofInt(viewWrapper, "trueHeight", UIUtils.dpToPx(1f)).setDuration(250)
            hideTipsObjectAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    ll_top_feedback.visibility = View.GONE
                    tv_can_login.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}

            })
            hideTipsObjectAnimator?.start()
        }
    }

    /**
     * Held in fields so onPause can cancel whichever animation is running.
     */
    var showTipsObjectAnimator: ObjectAnimator? = null
    var hideTipsObjectAnimator: ObjectAnimator? = null
    var showMemberContainerObjectAnimator: ObjectAnimator? = null

    /**
     * 首次进入时申请定位权限，之后直接获取定位
     */
    fun showLocationPermission() {
        // Runtime permissions exist only from Android 6.0 (M). Below that, this returns without
        // requesting a location at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val REQUEST_SHOW_LOCATION_DLG = "request_show_location_dlg"
        // request_show_location_dlg stays 0 until the prompt has been started once. After that,
        // location is requested directly whatever the permission state.
        if (AppInstances.getCommonPreference().getInt(REQUEST_SHOW_LOCATION_DLG, 0) == 0) {
            val hasLocationPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            if (!hasLocationPermission) {
                PermissionProxy.with(this@LoginActivity, object : PermissionProxyListener {
                    override fun onGranted() {
                        //获取定位
                        LocalLocationManager.getInstance().init(this@LoginActivity).getLocation()
                    }

                    override fun onSettingBack() {

                    }

                    override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                        // Denied permissions are reported through PermissionEvent, and no location
                        // is requested.
                        PermissionEvent.report(1, permissions)
                    }

                }).title(getString(R.string.permission_issue_access_fine_location))
                    .permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    .needGoSetting(false).start()
                // Stored right after the request starts rather than on its result, so the prompt
                // is offered at most once even if the user never answers it.
                AppInstances.getCommonPreference().edit().putInt(REQUEST_SHOW_LOCATION_DLG, 1)
                    .apply()
            } else {
                LocalLocationManager.getInstance().init(this).getLocation()
            }
        } else {
            LocalLocationManager.getInstance().init(this).getLocation()
        }
    }

    companion object {

        @JvmStatic
        fun open(context: Context, message: String? = null) {
            context.startActivity(Intent(context, LoginActivity::class.java).apply {
                putExtra(KEY_MESSAGE, message)
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                // CLEAR_TASK also removes the task's existing activities, so login becomes the
                // only screen.
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            })
        }

        const val KEY_MESSAGE = "message"
        /**
         * Companion-level, so it is shared by every LoginActivity instance for the life of the
         * process.
         */
        var startTime = 0L
    }

    /**
     * Only RESULT_OK results are handled. Code 100 passes the media from MatisseHelper to the
     * feedback sheet, and 704 passes the FlagJson under "kRegionCode" to the phone sheet. If the
     * matching sheet is null, the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            100 -> {
                feedSheet?.setImages(MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>)
            }
            704 -> {
                val json = data?.getParcelableExtra<FlagJson>("kRegionCode")
                phoneSheet?.setFlag(json)
            }
        }
    }
}
