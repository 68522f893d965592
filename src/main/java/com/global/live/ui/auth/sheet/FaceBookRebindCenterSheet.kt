/*
 * A non-cancelable center sheet that shows a configured image and message and asks the user to
 * link a Facebook account; building it logs out any third-party session. Tapping the bind button,
 * after an optional verify step, starts authorization through SocialApi, and the sheet itself
 * receives the result as the OnAuthListener. A successful result goes to bindThird; an opentype of
 * 7 is first exchanged through Firebase for a fresh ID token. bindThird posts to the account API
 * and, on success, sets the matching bind flag, saves the user info, logs out the third party
 * again and dismisses. The sheet is registered with EventBus only while attached, and it closes
 * itself when a BindPhoneEvent arrives.
 */
package com.global.live.ui.auth.sheet

import android.app.Activity
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.BindFacebookConfigJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.EmptyEvent
import com.global.live.ui.auth.LoginUtils
import com.global.live.ui.auth.event.BindPhoneEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.maxHeight.MaxHeightScrollView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.Social
import com.solvevio.auth.SocialApi
import com.solvevio.auth.SocialException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * bind_facebook_config supplies the image, the message and the verify flag; when it is null, the
 * image and text are set from null values and a tap goes straight to the social login.
 */
class FaceBookRebindCenterSheet(activity: Activity, var bind_facebook_config: BindFacebookConfigJson? = null) : BaseCenterSheet(activity), View.OnClickListener, OnAuthListener {

    private val accountApi by lazy { AccountApi() }

    init {
        setCancelable(false)
        findViewById<FilletTextView>(R.id.tv_to_bind).setOnClickListener(this)
        findViewById<MaxHeightScrollView>(R.id.sv_upgraded_the_login).maxHeight = UIUtils.dpToPx(180f)
        findViewById<WebImageView>(R.id.wiv_fackbook_img).setImageURI(bind_facebook_config?.img)
        findViewById<FakeBoldTextView>(R.id.tv_upgraded_the_login).text = bind_facebook_config?.msg;
        // Clears any third-party login when the sheet is built; bindThird calls the same logout
        // again after a successful bind.
        AccountManager.getInstance().logoutThird()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_facebook_rebind_center
    }

    override fun onClick(v: View?) {
        // The click is handled only when isFastClick returns true; every other click is ignored.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FilletTextView>(R.id.tv_to_bind)) {
                // When verify is true, the social login starts from inside the openVerify
                // callback, which returns true; otherwise it starts at once.
                if (bind_facebook_config?.verify == true) {
                    LoginUtils.openVerify(context, 1001, "popup_window", 1) {
                        startSocialLogin("facebook")
                        true
                    }
                } else {
                    startSocialLogin("facebook")
                }
            }
        }
    }

    /**
     * If SocialApi has no Social for the platform, nothing happens and no loading is shown;
     * otherwise the loading shown here is hidden later by a listener callback or by bindThird.
     */
    fun startSocialLogin(platform: String) {
        val social: Social? = SocialApi.getInstance().getSocial(platform)
        if (social != null) {
            Loading.showLoading(mActivity)
            social.authorize(mActivity, this)
        }
    }

    /**
     * A null json only hides the loading. An opentype of 7 goes through Firebase first, and any
     * other value, including the default 0 when the key is missing, is bound directly.
     */
    override fun onSuccess(platform: String?, json: JSONObject?) {
        if (json != null) {
            if (json.optInt("opentype", 0) == 7) {
                firebaseAuthWithGoogle(json, platform)
            } else {
                bindThird(json)
            }
        } else {
            Loading.dismiss(mActivity)
        }
    }

    /**
     * Turns auth_token into a Google credential, signs in to Firebase, then forces a refreshed
     * Firebase ID token with getIdToken(true) and writes it back into auth_token in the same json
     * before binding; a failed step only hides the loading.
     */
    private fun firebaseAuthWithGoogle(json: JSONObject, platform: String?) {
        //Firebase Auth
        val idToken = json.optString("auth_token")
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(mActivity) { task ->
                    if (task.isSuccessful) {
                        val user = FirebaseAuth.getInstance().currentUser
                        user?.getIdToken(true)?.addOnCompleteListener {
                            if (it.isSuccessful) {
                                json.put("auth_token", it.result?.token)
                                bindThird(json)
                            } else {
                                Loading.dismiss(mActivity)
                            }
                        }
                    } else {
                        Loading.dismiss(mActivity)
                    }
                }
    }

    override fun onCancel(platform: String?) {
        Loading.dismiss(mActivity)
        ToastUtil.showLENGTH_LONG_CENTER(mActivity.getString(R.string.cancel))
    }

    override fun onError(platform: String?, exception: SocialException?) {
        (Loading.dismiss(mActivity))
        // With the debug switch on, the raw exception is shown; otherwise only a generic
        // connection-failed message appears.
        if (ServerHelper.isSwitchDebug)
            ToastUtil.showLENGTH_LONG_CENTER(exception)
        else
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
    }

    /**
     * Hides the loading before the request starts, and progressSubscribe receives mActivity. On
     * success the opentype picks the flag to set: 1001 for Facebook, 7 or 8 for Google, 22 for
     * tiktok, and any other value sets no flag.
     */
    fun bindThird(bindJson: JSONObject? = null) {
        Loading.dismiss(mActivity)
        accountApi.bindThird(bindJson, "popup_window")
                .mainThread()
                .compose(bindUntilEvent()).progressSubscribe({ json ->
            bindJson?.optInt("opentype")?.let {
                when (it) {
                    1001 -> { //Facebook
                        AccountManager.getInstance().userInfo.is_bind_facebook2 = true;
                    }
                    7, 8 -> { //Google
                        AccountManager.getInstance().userInfo.is_bind_google = true
                    }
                    22 -> { //tiktok
                        AccountManager.getInstance().userInfo.is_bind_tiktok = true
                    }
                    else -> {

                    }
                }
            }
            // Runs for every opentype, so the user info is saved even when no flag was changed.
            AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
            AccountManager.getInstance().logoutThird()
            dismiss()
        }, mActivity)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check keeps a second attach from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun emptyEvent(event: EmptyEvent) {
        //占位事件
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(event: BindPhoneEvent) {
        // Runs on the main thread and closes the sheet unless it is already dismissed.
        if (!isDismiss) {
            dismiss()
        }
    }

}
