/*
 * Lets the user switch the third-party sign-in linked to their account. It reads a provider code
 * and an origin string from the launching intent, sets the matching title and logo, and fetches
 * the linked account's avatar and name from the server. Tapping the button starts the provider's
 * authorization through SocialApi, and this activity receives the result as its OnAuthListener.
 * Google results first pass through Firebase to swap the provider token for a Firebase ID token.
 * Every successful result ends in changeBind, which sends the credential JSON and origin to the
 * server, posts BindPhoneEvent and closes the screen.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.auth.event.BindPhoneEvent
import com.global.live.widget.CommonTitleView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.SocialApi
import com.solvevio.auth.SocialException

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class UnbindActivity : BaseActivity(), View.OnClickListener, OnAuthListener {
    private val accountApi: AccountApi by lazy { AccountApi() }
    /**
     * Provider code from the intent: 7 and 8 select Google, 1001 Facebook, 6 Apple and 22 TikTok.
     * Any other value, including the default 0, leaves the layout's own title and logo.
     */
    var type = 0
    /**
     * Origin string passed unchanged to the server in changeBind.
     */
    var from: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_unbind
    }

    override fun initView() {
        type = intent.getIntExtra("type", 0)
        from = intent.getStringExtra("from")
        when (type) {
            8, 7 -> {
                findViewById<CommonTitleView>(R.id.titleView).setTitleMsg(R.string.Google)
                findViewById<AppCompatImageView>(R.id.iv_login_logo).setImageResource(R.drawable.ic_login_google_logo2)
            }
            1001 -> {
                findViewById<CommonTitleView>(R.id.titleView).setTitleMsg(R.string.Facebook)
                findViewById<AppCompatImageView>(R.id.iv_login_logo).setImageResource(R.drawable.ic_login_fb_logo2)
            }
            6 -> {
                findViewById<CommonTitleView>(R.id.titleView).setTitleMsg(R.string.Apple)
                findViewById<AppCompatImageView>(R.id.iv_login_logo).setImageResource(R.drawable.ic_login_apple_logo2)
            }
            22 -> {
                findViewById<CommonTitleView>(R.id.titleView).setTitleMsg(R.string.Hiya_settings_TikTok)
                findViewById<AppCompatImageView>(R.id.iv_login_logo).setImageResource(R.drawable.ic_login_tiktok)
            }
        }
        findViewById<FilletTextView>(R.id.tv_unbind).setOnClickListener(this)
        // The response JSON may carry "image" and "name" for the currently linked account. Missing
        // keys give empty strings, which leave the default views as they are.
        val sub = accountApi.getThirdInfo(type)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe(
                    { data ->
                        val data1 = data?.optString("image")
                        val data2 = data?.optString("name")
                        // The static logo is hidden only when a remote image URL exists, so
                        // onCancel and onError can tell which of the two views is showing.
                        if (data1 ?.isNotEmpty() == true){
                            findViewById<WebImageView>(R.id.wiv_login_logo).visibility = View.VISIBLE
                            findViewById<WebImageView>(R.id.wiv_login_logo).setImageURI(data1)
                            findViewById<AppCompatImageView>(R.id.iv_login_logo).visibility = View.GONE
                        }
                        if (data2?.isNotEmpty() == true){
                            findViewById<FakeBoldTextView>(R.id.tv_login_logo).text = data2
                        }
                    }
                )
        AccountManager.getInstance().logoutThird()
    }

    override fun onClick(v: View?) {
        // The click goes ahead only when FastClickUtils.isFastClick returns true.
        if (!FastClickUtils.isFastClick()) return
        when (v) {
            // The view is matched by identity against a fresh lookup of the unbind button.
            findViewById<FilletTextView>(R.id.tv_unbind) -> {
                when (type) {
                    8, 7 -> {
                        startSocialLogin("google")
                    }
                    1001 -> {
                        startSocialLogin("facebook")
                    }
                    22 -> {
                        startSocialLogin("tiktok")
                    }
                }
            }
        }
    }

    fun startSocialLogin(social: String?) {
        // An unknown name yields null, and then nothing happens: no loading dialog and no
        // authorization.
        val socialTmp = SocialApi.getInstance().getSocial(social)
        if (null != socialTmp) {
            Loading.showLoading(this)
            socialTmp.authorize(this, this)
        }
    }

    override fun onSuccess(social: String?, jsonObject: JSONObject?) {
        // With no result JSON there is no credential to send, so only the loading dialog is
        // closed.
        if (jsonObject != null) {
            openSuccess(social, jsonObject)
        } else {
            Loading.dismiss(this)
        }
    }

    fun openSuccess(social: String?, jsonObject: JSONObject?) {
        if (jsonObject == null) return
        // An "opentype" of 7 is routed through Firebase. Any other value, including a missing key
        // (read as 0), goes straight to the server.
        when (jsonObject.optInt("opentype", 0)) {
            // Google sign-in goes through Firebase to obtain an ID token first
            7 -> {
                Loading.showLoading(this)
                firebaseAuthWithGoogle(jsonObject, social)
            }
            else -> changeBind(jsonObject)
        }
    }

    /**
     * The provider's "auth_token" is passed as the Google ID token with no access token. The
     * listener is registered against this activity.
     */
    private fun firebaseAuthWithGoogle(jsonObject: JSONObject, social: String?) {
        //登录成功获取token
        val credential: AuthCredential =
            GoogleAuthProvider.getCredential(jsonObject.optString("auth_token"), null);
        //获取验证信息
        val mAuth = FirebaseAuth.getInstance()
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    //首先检查用户是否当前登录，然后您可以使用 getIdToken 方法获取当前用户的 ID 令牌 ：
                    val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                    // Passing true forces a fresh ID token instead of a cached one.
                    val mTask = user?.getIdToken(true)
                    mTask?.addOnCompleteListener { task: Task<GetTokenResult> ->
                        if (task.isSuccessful) {
                            // Overwrites "auth_token" in the same JSON object, so the server
                            // receives the Firebase token rather than the Google one.
                            jsonObject.put("auth_token", task.result?.token)
                            changeBind(jsonObject)
                        } else {
                            Loading.dismiss(this)
                        }
                    }
                } else {
                    Loading.dismiss(this)
                }
            }
    }

    override fun onCancel(social: String?) {
        Loading.dismiss(this)
        ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel));
        // The static logo is restored only when the remote avatar is not the view on display.
        if (findViewById<WebImageView>(R.id.wiv_login_logo).visibility != View.VISIBLE) {
            findViewById<AppCompatImageView>(R.id.iv_login_logo).visibility = View.VISIBLE
        }
    }

    override fun onError(social: String?, e: SocialException?) {
        Loading.dismiss(this)
        // With the debug switch on, the raw exception is shown instead of the generic connection
        // message.
        if (ServerHelper.isSwitchDebug) ToastUtil.showLENGTH_LONG_CENTER(e);
        else ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        if (findViewById<WebImageView>(R.id.wiv_login_logo).visibility != View.VISIBLE) {
            findViewById<AppCompatImageView>(R.id.iv_login_logo).visibility = View.VISIBLE
        }
    }

    fun changeBind(jsonObject: JSONObject?= null){
        AccountManager.getInstance().logoutThird()
        // The authorization loading dialog is closed here because the server request runs through
        // progressSubscribe with this activity as its context.
        Loading.dismiss(this)
        // A null jsonObject, the default, is still sent along with from.
        val dis = accountApi.changeBind(jsonObject,from)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe(
                        {
                            ToastUtil.showLENGTH_LONG(R.string.Success)
                            // Listeners of BindPhoneEvent get this notice only after the server
                            // accepts the change. The screen then finishes.
                            EventBus.getDefault().post(BindPhoneEvent()) //解绑三方
                            finish()
                        },
                        context = this
                )
    }

    companion object {
        /**
         * Starts this screen, putting type and from under the same extra keys that initView reads
         * back.
         */
        fun open(context: Context, type: Int, from: String?) {
            val intent = Intent(context, UnbindActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }
}
