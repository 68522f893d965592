/*
 * Links a Facebook or Google account to the current user. The intent's type picks the title and
 * logo, and tapping tv_unbind starts authorization through SocialApi, with this activity as the
 * listener. A successful authorization goes to openSuccess. When opentype is 7, openSuccess first
 * signs in to Firebase and replaces auth_token with a Firebase ID token. bindThird then sends the
 * JSON to the server, sets the matching is_bind flag on the cached user, saves the user, posts
 * BindPhoneEvent and finishes. The loading indicator is shown when authorization starts and is
 * dismissed on failure or cancel, or just before the server call.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.view.View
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
import com.global.live.widget.Loading
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.SocialApi
import com.solvevio.auth.SocialException
import kotlinx.android.synthetic.main.activity_bind_third.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class BindThirdActivity : BaseActivity(), View.OnClickListener, OnAuthListener {
    private val accountApi by lazy { AccountApi() }
    var type = 0
    var from: String? = null
    override fun getLayoutResId() = R.layout.activity_bind_third
    override fun initView() {
        type = intent.getIntExtra("type", 0)
        from = intent.getStringExtra("from")
        // Types 6, 7/8 and 1001 each set their own title and logo, while any other type keeps the
        // layout's defaults.
        when (type) {
            6 -> {
                titleView.setTitleMsg(R.string.Apple)
                iv_login_logo.setImageResource(R.drawable.ic_login_apple_logo2)
            }
            7, 8 -> {
                titleView.setTitleMsg(R.string.Google)
                iv_login_logo.setImageResource(R.drawable.ic_login_google_logo2)
            }
            1001 -> {
                titleView.setTitleMsg(R.string.Facebook)
                iv_login_logo.setImageResource(R.drawable.ic_login_fb_logo2)
            }
        }
        tv_unbind.setOnClickListener(this)

        // logoutThird is also called after a successful bind, so it runs both when this screen
        // opens and when it completes.
        AccountManager.getInstance().logoutThird()
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v === tv_unbind) {
                // For type 6 and any other unlisted type, the tap does nothing.
                when (type) {
                    1001 -> startSocialLogin("facebook")
                    7, 8 -> startSocialLogin("google")
                    else -> {
                    }
                }
            }
        }
    }

    fun startSocialLogin(platform: String?) {
        // If getSocial returns null, no loading is shown and nothing else happens.
        val social = SocialApi.getInstance().getSocial(platform)
        if (social != null) {
            Loading.showLoading(this)
            // The activity is passed as the listener, so results arrive in onSuccess, onCancel or
            // onError.
            social.authorize(this, this)
        }
    }

    override fun onSuccess(platform: String?, user: JSONObject?) {
        // A null user only dismisses the loading indicator, with no message.
        if (user != null) {
            openSuccess(platform, user)
        } else {
            Loading.dismiss(this)
        }
    }

    fun openSuccess(platform: String?, user: JSONObject?) {
        if (user != null) {
            if (user.optInt("opentype", 0) == 7) { // Google via Firebase: exchange for a Firebase ID token first
                Loading.showLoading(this)
                firebaseAuthWithGoogle(user, platform)
            } else {
                bindThird(user)
            }
        }
    }

    private fun firebaseAuthWithGoogle(json: JSONObject, platform: String?) {
        // auth_token is used as the Google ID token, and null is passed for the access token.
        val credential = GoogleAuthProvider.getCredential(json.optString("auth_token"), null)
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val user = auth.currentUser
                    if (user != null) {
                        // Passing true forces Firebase to refresh the token rather than return a
                        // cached one.
                        val token = user.getIdToken(true)
                        if (token != null) {
                            token.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val result = task.result
                                    // auth_token in the same JSON is overwritten, so the server
                                    // receives the Firebase token in place of the Google one.
                                    json.put("auth_token", result?.token)
                                    bindThird(json)
                                } else {
                                    Loading.dismiss(this)
                                }
                            }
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

    override fun onError(platform: String?, exception: SocialException?) {
        Loading.dismiss(this)
        // With the debug switch on, the exception itself is shown; otherwise a generic connection
        // message appears.
        if (ServerHelper.isSwitchDebug) {
            ToastUtil.showLENGTH_LONG_CENTER(exception as Throwable?)
        } else {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        }
    }

    fun bindThird(bindJson: JSONObject? = null) {
        // The indicator from authorization is closed here, before the server request starts.
        Loading.dismiss(this)

        val observable = accountApi.bindThird(bindJson,from)
            .mainThread()
            .compose(bindUntilEvent())
        progressSubscribe(observable,
            onNext = {
                val opentype = bindJson?.optInt("opentype")
                if(opentype == 1001){
                    AccountManager.getInstance().getUserInfo().is_bind_facebook2 = true
                }else if (opentype == 7 || opentype == 8){
                    AccountManager.getInstance().getUserInfo().is_bind_google = true
                }else if (opentype == 22){
                    AccountManager.getInstance().getUserInfo().is_bind_tiktok = true
                }

                AccountManager.getInstance().saveToPreference(AccountManager.getInstance().getUserInfo())
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                AccountManager.getInstance().logoutThird()
                EventBus.getDefault().post(BindPhoneEvent(opentype == 1001))
                finish()
            }, context = this)
    }

    companion object {
        /**
         * type must match the values handled in initView and onClick, such as 1001 or 7.
         */
        fun open(context: Context, type: Int, from: String?) {
            val starter = Intent(context, BindThirdActivity::class.java)
            starter.putExtra("type", type)
            starter.putExtra("from", from)
            context.startActivity(starter)
        }
    }
}
