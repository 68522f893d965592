/*
 * Re-verifies a known member's identity through a Facebook, Google or TikTok sign-in. open packs
 * the member, type, toType and from into Intent extras, and initView reads them back and wires the
 * click handlers. A platform button starts authorization only when the member is bound to that
 * platform. The activity is its own OnAuthListener: a successful result either goes through
 * Firebase to get an ID token or goes straight to verifyIdentity. verifyIdentity posts to
 * AccountApi and passes the response to LoginUtils.verifySuccess.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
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
import com.global.live.widget.Loading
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
 * 登录验证Activity
 */
class AuthenticationActivity : BaseActivity() , View.OnClickListener , OnAuthListener{

    companion object {

        /**
         * The member is written with JSON.toJSONString and read back with Moshi in initView. type
         * and toType default to 0 and are passed on unchanged to LoginUtils.verifySuccess.
         */
        fun open(context: Context, memberJson: MemberJson?, from: String?, type:Int = 0 , toType:Int = 0) {
            val intent = Intent(context, AuthenticationActivity::class.java)
            intent.putExtra("memberJson" , JSON.toJSONString(memberJson))
            intent.putExtra("type" , type)
            intent.putExtra("toType" , toType)
            intent.putExtra("from" , from)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the API object is built on the first verifyIdentity call.
     */
    val accountApi: AccountApi by lazy {
        AccountApi()
    }

    var type: Int = 0
    var toType: Int = 0
    /**
     * When this is null, every platform button shows the unbound toast, and a null id is sent to
     * the server.
     */
    var member: MemberJson? = null
    var from:String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_authentication
    }

    override fun initView() {
        type = intent.getIntExtra("type" , 0)
        // The fallback is the field's current value, which is 0 when the activity is created.
        toType = intent.getIntExtra("toType" , toType)
        intent.getStringExtra("memberJson")?.let{
            member = MoshiUtils.parseObject(it , MemberJson::class.java)
        }
        from = intent.getStringExtra("from")
        findViewById<AppCompatTextView>(R.id.tv_terms_of_service).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_fb).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_google).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_tiktok).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_age_of_18).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_content).setOnClickListener(this)
        // logoutThird runs here and again at the end of verifyIdentity, so it is called both
        // before authorization and after each verification request is sent.
        AccountManager.getInstance().logoutThird()
    }

    override fun onClick(v: View?) {
        // The whole dispatch runs only when isFastClick() returns true. The clicked view is
        // compared by identity with a fresh findViewById lookup for each branch.
        if(FastClickUtils.isFastClick()){
            if(v == findViewById<AppCompatTextView>(R.id.tv_terms_of_service)){
                OpenActivityUtils.openTerms(this)
            }else if(v == findViewById<AppCompatTextView>(R.id.tv_privacy_policy)){
                OpenActivityUtils.openPrivacy(this)
            }else if(v == findViewById<AppCompatImageView>(R.id.iv_login_fb)){
                // The `== true` test makes a null member, or a null bind flag, count as unbound.
                if(member?.is_bind_facebook2() == true){
                    startSocialLogin("facebook")
                }else{
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            }else if(v == findViewById<AppCompatImageView>(R.id.iv_login_google)){
                if(member?.is_bind_google() == true){
                    startSocialLogin("google")
                }else{
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            }else if(v == findViewById<AppCompatImageView>(R.id.iv_login_tiktok)){
                if(member?.is_bind_tiktok() == true){
                    startSocialLogin("tiktok")
                }else{
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.unbound)
                }
            }else if(v == findViewById<ImageView>(R.id.iv_age_of_18)){
                // Flips the selected state, then sets the icon from the new state, so the image
                // always matches isSelected after a tap.
                findViewById<ImageView>(R.id.iv_age_of_18).isSelected = !findViewById<ImageView>(R.id.iv_age_of_18).isSelected
                if(findViewById<ImageView>(R.id.iv_age_of_18).isSelected)
                    findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_select)
                else
                    findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_unselect)
            }else if(v == findViewById<LinearLayout>(R.id.ll_content)){
                // Tapping the content area hides the soft keyboard.
                AndroidPlatformUtil.hideSoftInput(this@AuthenticationActivity)
            }
        }
    }

    /**
     * 根据社交平台不同开始登陆
     * @param platform 社交平台
     */
    fun startSocialLogin(platform: String) {
        // If getSocial returns null for the platform name, nothing happens and no loading
        // indicator is shown. Otherwise Loading is shown before authorize, and this activity is
        // both the context and the listener that receives onSuccess, onError or onCancel.
        SocialApi.getInstance().getSocial(platform)?.run {
            Loading.showLoading(this@AuthenticationActivity)
            this.authorize(this@AuthenticationActivity, this@AuthenticationActivity)
        }
    }

    /**
     * 授权失败
     * @param platform 社交平台
     * @param exception 失败信息
     */
    override fun onError(platform: String?, exception: SocialException?) {
        Loading.dismiss(this)
        // In debug-switch mode the raw exception is shown in a long toast; otherwise a generic
        // connection-failed message appears.
        if (ServerHelper.isSwitchDebug) {
            ToastUtil.showLENGTH_LONG_CENTER(exception)
        } else {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        }
    }

    /**
     * 授权成功
     * @param platform 社交平台
     * @param json 返回参数
     */
    override fun onSuccess(platform: String?, json: JSONObject?) {
        json?.run {
            // An opentype of 7 routes through firebaseAuthWithGoogle. Any other value, or a
            // missing key (which reads as 0), goes straight to verifyIdentity. A null json only
            // dismisses the loading indicator.
            if (this.optInt("opentype", 0) == 7) {
                firebaseAuthWithGoogle(this , platform)
            } else {
                verifyIdentity(this)
            }
        } ?: Loading.dismiss(this)
    }

    private fun firebaseAuthWithGoogle(json: JSONObject, platform: String?) {
        // The social result's auth_token is used as the Google ID token, with no access token.
        val credential = GoogleAuthProvider
                .getCredential(json.optString("auth_token"), null)
        FirebaseAuth.getInstance()
                .signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        val currentUser = FirebaseAuth.getInstance().currentUser
                        currentUser?.run {
                            // getIdToken(true) asks Firebase for a refreshed token instead of a
                            // cached one.
                            this.getIdToken(true)?.run {
                                this.addOnCompleteListener { given ->
                                    if (given.isSuccessful) {
                                        val idToken = given.result?.token
                                        // 现在，您可以将 ID 令牌安全地发送回您的后台服务器
                                        json.put("auth_token", idToken)
                                        verifyIdentity(json)
                                    } else {
                                        Loading.dismiss(this@AuthenticationActivity)
                                    }
                                }
                            }
                        }
                    } else {
                        Loading.dismiss(this@AuthenticationActivity)
                    }
                }
    }

    /**
     * 点击取消
     * @param platform 社交平台
     */
    override fun onCancel(platform: String?) {
        Loading.dismiss(this)
        // A cancelled authorization closes the loading indicator and shows a long cancel toast.
        ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel))
    }

    /**
     * 验证身份
     * @param bindJson 绑定信息
     * @param kind 类型
     * @param region_code 地区码
     * @param phone 手机号
     * @param vcode 验证码
     * @param current_pwd 验证密码
     */
    fun verifyIdentity(bindJson: JSONObject? = null, kind: Int? = null, region_code: String? = null, phone: String? = null,
                       vcode: String? = null, current_pwd: String? = null){
        // The loading indicator from startSocialLogin is closed before the request is sent.
        // Callers here pass only bindJson, so the phone, code and password arguments stay null,
        // and member?.id is added. The result is delivered on the main thread, is bound to the
        // activity lifecycle through bindUntilEvent, and on success goes to
        // LoginUtils.verifySuccess with type, from, member and toType.
        Loading.dismiss(this)
        //第一步先调验证接口
        accountApi.verifyIdentity(bindJson, kind, region_code, phone, vcode, current_pwd , member?.id)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({jsonObject ->
                    LoginUtils.verifySuccess(this@AuthenticationActivity , type , from , member , jsonObject , toType)
                },this@AuthenticationActivity)
        // This runs right after subscribing, not after the server responds.
        AccountManager.getInstance().logoutThird()
    }

    /**
     * Any BindPhoneEvent, delivered on the main thread, closes this screen; the event's contents
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(event: BindPhoneEvent?) {
        finish()
    }
}
