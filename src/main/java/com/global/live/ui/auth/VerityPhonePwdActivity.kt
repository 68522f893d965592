/*
 * Shows a password-verification screen for a phone-registered account: the user confirms identity
 * with a password or with a social account already bound to that member, then the result goes to
 * LoginUtils.verifySuccess. open() packs the phone data, the member (as a JSON string), a source
 * tag and two integer modes into the Intent, and initView() unpacks them into fields that every
 * later step reads. Password entry and social sign-in both end in accountApi.verifyIdentity, with
 * member?.id and the stored type, from and toType passed through. A Loading dialog is shown when
 * social authorization starts and is dismissed on each callback path.
 */
package com.global.live.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.global.live.utils.OpenActivityUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.SocialApi
import com.solvevio.auth.SocialException
import com.solvevio.json.JSON
import com.solvevio.util.AndroidPlatformUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rx.Observable

/**
 * 验证手机号登录
 */
class VerityPhonePwdActivity: BaseActivity(), View.OnClickListener, OnAuthListener {

    /**
     * Created on first use, so screens that never call verifyIdentity never build an AccountApi.
     */
    val accountApi: AccountApi by lazy { AccountApi() }
    /**
     * Filled from the Intent in initView(); supplies the displayed phone number, the region code
     * for password verification, and the data handed to UpdatePwdPhoneActivity.
     */
    var getPhoneJson: GetPhoneJson? = null
    /**
     * Starts true while the field is masked; a click on the eye icon reveals the text when it is
     * true, and the flag flips after each click.
     */
    var isShowPassword = true

    /**
     * type, toType and from are never read here except to be forwarded unchanged to the next
     * screen or to LoginUtils.verifySuccess.
     */
    var type = 0
    var toType = 0
    /**
     * Its bind flags decide which social buttons may start authorization, and is_had_pwd decides
     * whether the keyboard opens and whether the password screen can be opened.
     */
    var member: MemberJson? = null
    var from: String? = null

    companion object{
        const val MAX_COUNT = 50
        /**
         * The member is sent as a JSON string rather than a Parcelable, and initView() parses it
         * back with MoshiUtils; a null member yields whatever JSON.toJSONString produces for null.
         */
        fun open(context: Context, getPhoneJson: GetPhoneJson, memberJson: MemberJson?, from: String?, type: Int = 0, toType: Int = 0) {
            val intent = Intent(context, VerityPhonePwdActivity::class.java)
            intent.putExtra("getPhoneJson", getPhoneJson)
            intent.putExtra("memberJson", JSON.toJSONString(memberJson))
            intent.putExtra("type", type)
            intent.putExtra("toType", toType)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_verify_phone_pwd

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        // All Intent extras are read before any view is wired, because the click handlers and
        // setFlag depend on these fields.
        getPhoneJson = intent.getParcelableExtra("getPhoneJson")
        from = intent.getStringExtra("from")
        intent.getStringExtra("memberJson")?.let {
            member = MoshiUtils.parseObject(it, MemberJson::class.java)
        }
        type = intent.getIntExtra("type", 0)
        toType = intent.getIntExtra("toType", 0)

        findViewById<FilletLabelTextView>(R.id.tv_login_next).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_terms_of_service).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_fb).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_google).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_hiya).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_tiktok).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_content).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_verify_with).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setOnClickListener(this)

        // Every edit re-runs checkSet(), so the next button's selected state always tracks whether
        // the field has text.
        findViewById<AppCompatEditText>(R.id.et_password1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkSet()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // This text may be replaced just below, because setFlag writes flagJson.phone over it when
        // that value is non-empty.
        findViewById<FakeBoldTextView>(R.id.tv_email).text = getPhoneJson?.phone ?: ""
        if(member?.is_had_pwd == true){
            // The keyboard is requested 300 ms after setup instead of at once, and only for
            // members who have a password.
            findViewById<AppCompatEditText>(R.id.et_password1).postDelayed({ showPasswordInput() }, 300)
        }
        setFlag(getPhoneJson?.flag)
        // Any third-party sign-in held by AccountManager is cleared once setup ends.
        AccountManager.getInstance().logoutThird()
    }

    private fun showPasswordInput() {
        AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_password1), this as Context)
    }

    fun checkSet() {
        // A null text counts as empty, so the button is selected only when at least one character
        // is present; e.g. "a" selects it, "" clears it.
        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = (findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: "").isNotEmpty()
    }

    override fun onClick(v: View?) {
        // The when block runs only when FastClickUtils.isFastClick() returns true; otherwise the
        // click is ignored.
        if (FastClickUtils.isFastClick()) {
            // Views are matched by identity against fresh findViewById lookups, so each branch
            // fires only for the exact view that was clicked.
            when (v) {
                findViewById<AppCompatTextView>(R.id.tv_terms_of_service) -> {
                    OpenActivityUtils.openTerms(this)
                }
                findViewById<AppCompatTextView>(R.id.tv_privacy_policy) -> {
                    OpenActivityUtils.openPrivacy(this)
                }
                findViewById<AppCompatImageView>(R.id.iv_login_fb) -> {
                    if (member?.is_bind_facebook2 == true) {
                        startSocialLogin("facebook")
                    } else {
                        ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                    }
                }
                findViewById<AppCompatImageView>(R.id.iv_login_google) -> {
                    if (member?.is_bind_google == true) {
                        startSocialLogin("google")
                    } else {
                        ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                    }
                }
                findViewById<AppCompatImageView>(R.id.iv_login_tiktok) -> {
                    if (member?.is_bind_tiktok == true) {
                        startSocialLogin("tiktok")
                    } else {
                        ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                    }
                }
                findViewById<AppCompatImageView>(R.id.iv_login_hiya) -> {
                    // The password screen receives the same member and mode values, and this
                    // screen is then closed.
                    if(member?.is_had_pwd == true){
                        //密码验证登录
                        EnterYourPwdActivity.open(this, member, from, type, toType)
                        finish()
                    }else{
                        ToastUtil.showLENGTH_SHORT_CENTER(R.string.No_password_set)
                    }
                }
                findViewById<FilletLabelTextView>(R.id.tv_login_next) -> {
                    //验证
                    if(findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected){
                        val pwd = findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: ""
                        // Kind 12 is sent with the phone, the password and the member id; a
                        // missing flag sends region code "0", and a region code of 966 is sent as
                        // "966". bindUntilEvent() ties the request to this screen's lifecycle.
                        val observable1: Observable<JSONObject?> = accountApi.verifyIdentity(null, 12, (getPhoneJson?.flag?.region_code ?: 0).toString(), getPhoneJson?.phone, null, pwd, member?.id).mainThread().compose(bindUntilEvent())
                        observable1.progressSubscribe({ data: JSONObject? -> LoginUtils.verifySuccess(this, type, from, member, data, toType) }, this)
                    }
                }
                findViewById<LinearLayout>(R.id.ll_content) -> {
                    AndroidPlatformUtil.hideSoftInput(this as Activity)
                }
                findViewById<FakeBoldTextView>(R.id.tv_verify_with) -> {
                    // Nothing happens when no phone data arrived, so the screen is not finished in
                    // that case.
                    getPhoneJson?.let { phoneJson ->
                        UpdatePwdPhoneActivity.open(this, phoneJson, member, from, type, toType)
                        finish()
                    }
                }
                findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide) -> {
                    if (isShowPassword){
                        findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod= HideReturnsTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_show)
                    }else{
                        findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod= PasswordTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_hide)
                    }
                    findViewById<AppCompatEditText>(R.id.et_password1).apply {
                        // Changing the transformation method resets the cursor, so it is moved
                        // back to the end of the text.
                        setSelection(length())
                    }
                    isShowPassword = !isShowPassword
                }
            }
        }
    }

    fun startSocialLogin(platform: String?) {
        // When no handler is registered for the platform name, no loading dialog is shown and no
        // authorization begins.
        SocialApi.getInstance().getSocial(platform)?.let {
            Loading.showLoading(this)
            it.authorize(this, this)
        }
    }

    override fun onError(platform: String?, e: SocialException?) {
        Loading.dismiss(this)
        // With the debug switch on, the exception itself is shown in a long toast; otherwise a
        // generic connection-failure message appears.
        if (ServerHelper.isSwitchDebug) {
            ToastUtil.showLENGTH_LONG_CENTER(e)
        } else {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        }
    }

    override fun onSuccess(platform: String?, json: JSONObject?) {
        // A null result only dismisses the loading dialog, and no verification request is sent.
        json?.let {
            // An opentype of 7 (or 0 when the key is absent, which takes the other path) sends the
            // token through Firebase before verification.
            if (it.optInt("opentype", 0) == 7) {
                firebaseAuthWithGoogle(it, platform)
            } else {
                verifyIdentity(it)
            }
        } ?: Loading.dismiss(this)
    }

    private fun firebaseAuthWithGoogle(json: JSONObject, platform: String?) {
        // The auth_token from the social result is used as the Google ID token, with no access
        // token.
        val credential: AuthCredential = GoogleAuthProvider.getCredential(json.optString("auth_token"), null)
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                val firebaseUser = FirebaseAuth.getInstance().currentUser
                // getIdToken(true) forces a fresh Firebase token, which then overwrites auth_token
                // in the same JSON before it is sent for verification.
                firebaseUser?.getIdToken(true)?.addOnCompleteListener { tokenTask ->
                    if (tokenTask.isSuccessful) {
                        val token: String? = tokenTask.result?.token
                        json.put("auth_token", token)
                        verifyIdentity(json)
                    } else {
                        Loading.dismiss(this)
                    }
                }
            } else {
                Loading.dismiss(this)
            }
        }
    }

    override fun onCancel(platform: String?) {
        Loading.dismiss(this)
        ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel))
    }

    /**
     * 三方验证手机号
     */
    fun verifyIdentity(bindJson: JSONObject?=null,kind: Int?=null,region_code: String?=null,phone:String?=null,vcode:String?=null,current_pwd: String?=null){
        // The social-flow dialog is dismissed before the request starts; progress during the
        // request is left to progressSubscribe.
        Loading.dismiss(this)
        // Every argument except member?.id is taken from the caller; the social path passes only
        // the bind JSON, so the phone and password parameters stay null.
        val observable1: Observable<JSONObject?> = accountApi.verifyIdentity(bindJson, kind, region_code,phone,vcode,current_pwd,member?.id).mainThread().compose(bindUntilEvent())
        observable1.progressSubscribe(
            { data: JSONObject? ->
                LoginUtils.verifySuccess(
                    this,
                    type,
                    from,
                    member, data, toType
                )
            }, this
        )
        // This runs as soon as the request is subscribed, not when it finishes.
        AccountManager.getInstance().logoutThird()
    }

    //-------------------------------bindPhone---------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(event: BindPhoneEvent) {
        // Closes this screen when a BindPhoneEvent arrives on the main thread.
        finish()
    }

    /**初始化手机号码信息 */
    private fun setFlag(flagJson: FlagJson?) {
        if (flagJson != null) {
            // The region code gets a leading plus sign, e.g. 86 becomes "+86", and the country
            // icon appears only when flag data exists.
            findViewById<FakeBoldTextView>(R.id.tv_region).text = "+" + flagJson.region_code
            findViewById<FilletWebImageView>(R.id.iv_country).visibility = View.VISIBLE
            findViewById<FilletWebImageView>(R.id.iv_country).setImageURI(flagJson.url)
            if (!flagJson.phone.isNullOrEmpty()) {
                findViewById<FakeBoldTextView>(R.id.tv_email).text = flagJson.phone
            }
        }
    }

}
