/*
 * Lets a member whose account arrives as JSON prove who they are, by typing the account password,
 * by a bound social login (Facebook, Google, TikTok) or by moving on to a phone-based screen.
 * initView reads the extras written by open into member, from, type and toType, and those four
 * values are passed unchanged to every next screen and to LoginUtils.verifySuccess. A social login
 * runs startSocialLogin, then SocialApi authorize, then onSuccess, onError or onCancel; a Google
 * result first goes through Firebase for a fresh ID token. Both the password path and the social
 * path end in accountApi.verifyIdentity, and a BindPhoneEvent closes the screen.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.GetPhoneJson
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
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
import com.global.live.widget.fillet.FilletTextView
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

/**
 * Acts as the click listener for every tappable view in initView and as the OnAuthListener given
 * to social authorize, so all those callbacks arrive here.
 */
class EnterYourPwdActivity : BaseActivity(), View.OnClickListener, OnAuthListener {

    /**
     * Read from the "type" extra and only passed on to the next screens and to
     * LoginUtils.verifySuccess; this activity never branches on it.
     */
    var type = 0
    var toType = 0
    /**
     * Stays null when the "memberJson" extra is missing, so every member check below uses safe
     * calls and treats null as not bound or no password.
     */
    var member: MemberJson? = null
    var from: String? = null
    /**
     * Created on first use and reused for the phone lookup and every verifyIdentity request.
     */
    val accountApi by lazy { AccountApi() }
    override fun getLayoutResId(): Int {
        return R.layout.activity_enter_your_pwd
    }

    override fun initView() {
        val memberJson = intent.getStringExtra("memberJson")
        from = intent.getStringExtra("from")
        if (null != memberJson) {
            // open writes this extra with JSON.toJSONString and it is read back here with Moshi,
            // so MemberJson must keep the same field names in both libraries.
            member = MoshiUtils.parseObject(memberJson, MemberJson::class.java)
        }
        type = intent.getIntExtra("type", 0)
        // The default is the field's own starting value, 0.
        toType = intent.getIntExtra("toType", toType)
        // Shows 0 when no member was passed.
        findViewById<FakeBoldTextView>(R.id.tv_hiya_id).text = "${member?.id ?: 0L}"
        findViewById<FilletTextView>(R.id.tv_set).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_terms_of_service).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_fb).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_google).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_tiktok).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_phone).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_forgrt_my_password).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_content).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_password1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Runs on every edit, so the button state always matches the current text.
                checkSet()
            }
        })
        // Opens the keyboard only for accounts that already have a password. The 300 ms delay
        // gives the field time to be laid out and focusable first.
        if (member?.is_had_pwd == true) {
            findViewById<AppCompatEditText>(R.id.et_password1).postDelayed({
                AndroidPlatformUtil.showSoftInput(findViewById<AppCompatEditText>(R.id.et_password1), this@EnterYourPwdActivity)
            }, 300)
        }
        val layoutParams = findViewById<FakeBoldTextView>(R.id.tv_forgrt_my_password).layoutParams as ViewGroup.MarginLayoutParams
        // Scales the margin by screen width against a 375-wide design, using integer math: a width
        // of 1080 gives 1080 * 95 / 375 = 273 px.
        layoutParams.bottomMargin = UIUtils.getScreenWidth() * 95 / 375
        // Called once per screen start, before any social login can begin.
        AccountManager.getInstance().logoutThird()
    }

    /**
     * The selected state works as the enabled flag for tv_set. Its click handler ignores taps
     * unless the field holds at least one character.
     */
    fun checkSet() {
        val pwd = findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: ""
        findViewById<FilletTextView>(R.id.tv_set).isSelected = pwd.isNotEmpty()
    }

    override fun onClick(view: View?) {
        // A tap is handled only when FastClickUtils.isFastClick returns true; otherwise it is
        // dropped.
        if (!FastClickUtils.isFastClick()) return
        // Views are matched by identity against fresh findViewById lookups, so each branch needs a
        // view id that initView registered.
        when (view) {
            findViewById<AppCompatTextView>(R.id.tv_terms_of_service) -> OpenActivityUtils.openTerms(this)
            findViewById<AppCompatTextView>(R.id.tv_privacy_policy) -> OpenActivityUtils.openPrivacy(this)
            findViewById<AppCompatImageView>(R.id.iv_login_fb) -> {
                // Each social button starts a login only if the member has that platform bound; a
                // null member counts as unbound.
                if (true == member?.is_bind_facebook2) {
                    startSocialLogin("facebook")
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }

            }
            findViewById<AppCompatImageView>(R.id.iv_login_google) -> {
                if (true == member?.is_bind_google) {
                    startSocialLogin("google")
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            }
            findViewById<AppCompatImageView>(R.id.iv_login_tiktok) -> {
                if (true == member?.is_bind_tiktok) {
                    startSocialLogin("tiktok")
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }

            }
            findViewById<AppCompatImageView>(R.id.iv_login_phone) -> {
                // The phone route needs a non-empty magic_phone. Which screen comes next depends
                // on whether the account already has a password.
                if (!member?.magic_phone.isNullOrEmpty()) {
                    // When the signed-in account is this member, the phone is fetched from the
                    // server and this screen finishes once the next one opens.
                    if (AccountManager.getInstance().isLogin && AccountManager.getInstance().isSelf(member?.id)) {
                        mainThread(accountApi.phone).compose(bindUntilEvent()).progressSubscribe(
                            onNext = {
                                if (member?.is_had_pwd == true) {
                                    VerityPhonePwdActivity.open(
                                        this@EnterYourPwdActivity,
                                        it,
                                        member,
                                        from,
                                        type,
                                        toType
                                    )
                                } else {
                                    UpdatePwdPhoneActivity.open(
                                        this@EnterYourPwdActivity,
                                        it,
                                        member,
                                        from,
                                        type,
                                        toType
                                    )
                                }
                                finish()
                            },
                            context = this@EnterYourPwdActivity,
                        )
                    } else {
                        // Otherwise a GetPhoneJson is built from the member's own phone and flag,
                        // with null as its second value. Nothing happens when phone is empty, and
                        // this screen stays open.
                        if (!member?.phone.isNullOrEmpty()) {
                            val getPhoneJson = GetPhoneJson(
                                member?.phone,
                                null,
                                member?.flag
                            )
                            if (member?.is_had_pwd == true) {
                                VerityPhonePwdActivity.open(
                                    this@EnterYourPwdActivity,
                                    getPhoneJson,
                                    member,
                                    from,
                                    type,
                                    toType
                                )
                            } else {
                                UpdatePwdPhoneActivity.open(
                                    this@EnterYourPwdActivity,
                                    getPhoneJson,
                                    member,
                                    from,
                                    type,
                                    toType
                                )
                            }
                        }
                    }
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            }
            findViewById<FilletTextView>(R.id.tv_set) -> {
                if (findViewById<FilletTextView>(R.id.tv_set).isSelected) {
                    val pwd = findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: ""
                    // Sends kind 11 with only the typed password and the member id. The request is
                    // tied to the activity lifecycle through bindUntilEvent.
                    mainThread(
                        accountApi.verifyIdentity(null, 11, null, null, null, pwd, member?.id)
                    ).compose(bindUntilEvent()).progressSubscribe(onNext = {
                        LoginUtils.verifySuccess(this, type, from, member, it, toType)
                    }, context = this@EnterYourPwdActivity)
                }
            }
            findViewById<FakeBoldTextView>(R.id.tv_forgrt_my_password) -> {
                // This link only shows a hint and opens no screen.
                ToastUtil.showLENGTH_LONG_CENTER(R.string.You_can_log_in_with_the_bound_phone_number)
            }
            findViewById<LinearLayout>(R.id.ll_content) -> {
                AndroidPlatformUtil.hideSoftInput(this)
            }
            findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide) -> {
                // isShowPassword starts true, so the first tap shows the plain text and the "show"
                // icon, and the flag then flips for the next tap.
                if (isShowPassword) {
                    findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_show)
                } else {
                    findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod = PasswordTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_hide)
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                findViewById<AppCompatEditText>(R.id.et_password1).setSelection(findViewById<AppCompatEditText>(R.id.et_password1).length())
                isShowPassword = !isShowPassword
            }
        }
    }

    /**
     * Nothing happens, and no loading is shown, when SocialApi has no handler for the platform.
     * Otherwise loading stays visible until one of the three auth callbacks dismisses it.
     */
    fun startSocialLogin(platform: String) {
        val social = SocialApi.getInstance().getSocial(platform)
        social?.let {
            Loading.showLoading(this)
            it.authorize(this, this@EnterYourPwdActivity)
        }
    }

    var isShowPassword = true
    /**
     * In debug-switch mode the raw exception is shown in a long toast; in all other cases a
     * generic connection-failed message appears.
     */
    override fun onError(platform: String?, exception: SocialException?) {
        Loading.dismiss(this)
        if (ServerHelper.isSwitchDebug) {
            ToastUtil.showLENGTH_LONG_CENTER(exception)
        } else {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        }
    }

    override fun onSuccess(platform: String?, jsonObject: JSONObject?) {
            if (jsonObject != null) {
                // opentype 7 sends the result through Firebase first. Every other value is sent as
                // it stands to verifyIdentity as bindJson.
                val type = jsonObject.optInt("opentype", 0)
                // Google sign-in is exchanged for a Firebase ID token first
                if (type == 7) {
                    firebaseAuthWithGoogle(jsonObject, platform)
                } else {
                    verifyIdentity(jsonObject)
                }
        } else {
            // A null result ends the flow without a request, and only the loading is dismissed.
            Loading.dismiss(this)
        }
    }

    private fun firebaseAuthWithGoogle(jsonObject: JSONObject, platform: String?) {
        // Builds a Firebase credential from the Google token, using null as the access token.
        val credential = GoogleAuthProvider.getCredential(jsonObject.optString("auth_token"), null)
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val firebaseUser = FirebaseAuth.getInstance().currentUser
                    if (firebaseUser != null) {
                        // Passing true to getIdToken forces a token refresh instead of reusing a
                        // cached one.
                        val idToken = firebaseUser.getIdToken(true)
                        idToken?.addOnCompleteListener { task1 ->
                            if (task1.isSuccessful) {
                                val idToken1 = task1.result?.token
                                // Replaces the Google token in the same JSONObject with the
                                // Firebase ID token, so the server gets the Firebase token under
                                // "auth_token".
                                jsonObject.put("auth_token", idToken1)
                                verifyIdentity(jsonObject)
                            } else {
                                Loading.dismiss(this)
                            }
                        }
                    }
                } else {
                    Loading.dismiss(this)
                }
            }
    }


    /**
     * A cancelled login only dismisses the loading and shows a toast; no request is sent.
     */
    override fun onCancel(platform: String?) {
        Loading.dismiss(this)
        ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel))
    }

    /**
     * All parameters default to null; the social callbacks pass only bindJson. The member id is
     * always added from member.
     */
    fun verifyIdentity(
        bindJson: JSONObject? = null,
        kind: Int? = null,
        region_code: String? = null,
        phone: String? = null,
        vcode: String? = null,
        current_pwd: String? = null
    ) {
        // The social-login loading is dismissed before the request starts; progressSubscribe
        // receives the activity as its progress context.
        Loading.dismiss(this)
        mainThread(
            accountApi.verifyIdentity(bindJson, kind, region_code, phone, vcode, current_pwd, member?.id)
        ).compose(bindUntilEvent()).progressSubscribe(onNext = {
            LoginUtils.verifySuccess(this, type, from, member, it, toType)
        }, context = this@EnterYourPwdActivity)
        // Runs right after the request is subscribed, not after it completes, because the request
        // is asynchronous.
        AccountManager.getInstance().logoutThird()
    }


    /**
     * Delivered on the main thread; closes this screen when a BindPhoneEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(event: BindPhoneEvent) {
        finish()
    }

    companion object {
        const val MAX_COUNT = 50
        /**
         * Member, from, type and toType are stored under the same keys initView reads. A null
         * member is still serialized and passed.
         */
        fun open(context: Context, memberJson: MemberJson?, from: String?,type:Int=0,toType:Int=0) {
            val intent = Intent(context, EnterYourPwdActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("memberJson", JSON.toJSONString(memberJson))
            intent.putExtra("toType", toType)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }
}
