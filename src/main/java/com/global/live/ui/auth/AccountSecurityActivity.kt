/*
 * Runs the account security screen. It shows one row for each sign-in method (password, phone,
 * Facebook, Google, Apple, TikTok), plus a device count and account deletion, and labels each row
 * from the member info that AccountManager holds. initView wires the rows and fills them, and
 * onResume fills them again. An unbound Google or TikTok row starts SocialApi authorization with
 * this activity as the listener; onSuccess then either goes through Firebase first (opentype 7) or
 * calls bindThird directly. bindThird posts the bind, sets the matching flag in AccountManager,
 * saves it and relabels the row; most other rows hand off to LoginUtils.openVerify with a numeric
 * type.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.auth.event.BindPhoneEvent
import com.global.live.ui.auth.event.LogoutEvent
import com.global.live.ui.auth.sheet.FaceBookFinishingCenterSheet
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.MenuItemView2
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.SocialApi
import com.solvevio.auth.SocialException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class AccountSecurityActivity : BaseActivity(), View.OnClickListener, OnAuthListener {
    /**
     * Holds the last value passed to setUserInfo; the click handlers read AccountManager directly
     * instead of this field.
     */
    var memberJson: MemberJson? = null

    /**
     * Created on first use, which happens in bindThird; account deletion builds its own AccountApi
     * instead.
     */
    private val accountApi by lazy {
        AccountApi()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_account_security
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        findViewById<MenuItemView2>(R.id.menu_set_password).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_binding_phone).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_facebook).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_google).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_apple).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_tiktok).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_device_management).setOnClickListener(this)
        // The account row only shows the id. It gets no click listener, so taps on it do nothing.
        findViewById<MenuItemView2>(R.id.menu_account).setRightText(AccountManager.getInstance().id.toString())
        findViewById<MenuItemView2>(R.id.menu_account_delete).setOnClickListener(this)
        setUserInfo(AccountManager.getInstance().userInfo)
        AccountManager.getInstance().logoutThird()
    }

    override fun onClick(v: View) {
        // A click is acted on only when FastClickUtils.isFastClick() returns true; otherwise it is
        // ignored entirely.
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<View>(R.id.menu_set_password)) {
                openVerify(0)
            } else if (v === findViewById<View>(R.id.menu_binding_phone)) {
                // A null member or an empty magic_phone both choose type 1; only a non-empty
                // number chooses type 2.
                val memberJson = AccountManager.getInstance().userInfo
                if (memberJson?.magic_phone.isNullOrEmpty()) {
                    openVerify(1)
                } else {
                    openVerify(2)
                }
            } else if (v === findViewById<View>(R.id.menu_facebook)) {
                // The check is written as != true so that a null flag counts as unbound, and the
                // extra toType 1 is passed only in that case.
                if (AccountManager.getInstance().userInfo.is_bind_facebook2 != true) {
                    openVerify(1001, 1)
                } else {
                    openVerify(1001)
                }
            } else if (v === findViewById<View>(R.id.menu_google)) {
                // An unbound Google account starts the social flow here; a bound one goes to
                // verification with type 8.
                if (AccountManager.getInstance().userInfo.is_bind_google != true) {
                    startSocialLogin("google")
                } else {
                    openVerify(8)
                }
            } else if (v === findViewById<View>(R.id.menu_tiktok)) {
                if (AccountManager.getInstance().userInfo.is_bind_tiktok != true) {
                    startSocialLogin("tiktok")
                } else {
                    openVerify(22)
                }
            } else if (v === findViewById<View>(R.id.menu_apple)) {
                // A bound Apple account does nothing on click; an unbound one opens the configured
                // hiya_url, which may be null when web_url_config is missing.
                if (AccountManager.getInstance().userInfo.is_bind_apple != true) {
                    SchemeUtils.openActivityByUrl(this, LiveConfig.getLiveConfig().web_url_config?.hiya_url)
                }
            } else if (v === findViewById<View>(R.id.menu_device_management)) {
                DeviceManagementActivity.open(this)
            } else if (v === findViewById<View>(R.id.menu_account_delete)) {
                // The three explanation strings are joined with <br> so the dialog shows them on
                // separate lines.
                GLAlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.After_applying_for_delete) + "<br>" + resources.getString(R.string.During_the_applying) + "<br>" + resources.getString(R.string.After_successful_delete))
                    .setConfirm(R.string.Delete_Account) {
                        // When the cancel request succeeds, the local session is cleared, the
                        // login flow opens, and LogoutEvent tells other subscribers. A failure
                        // only shows a toast with the error.
                        mainThread(AccountApi().account_cancel()).subscribe({
                            AccountManager.getInstance().logout()
                            AccountManager.getInstance().login(this)
                            EventBus.getDefault().post(LogoutEvent())
                        }, {
                            ToastUtil.showLENGTH_SHORT(it)
                        })
                    }.show()
            }
        }
    }

    /**
     * Tags every verification with the "account_security_page" source; toType defaults to 0 and is
     * set only for the unbound Facebook case.
     */
    fun openVerify(type: Int, toType: Int = 0) {
        LoginUtils.openVerify(this, type, "account_security_page", toType)
    }

    override fun onResume() {
        // Refilling here, before super.onResume, makes the rows match the stored user info again
        // after another screen, such as verification, returns.
        setUserInfo(AccountManager.getInstance().userInfo)
        super.onResume()
    }

    fun setUserInfo(memberJson: MemberJson?) {
        // A null member, or a null is_had_pwd, is shown as unset in the red colour.
        if (memberJson?.is_had_pwd != true) {
            findViewById<MenuItemView2>(R.id.menu_set_password).setRightText(getString(R.string.unsetStr))
            findViewById<MenuItemView2>(R.id.menu_set_password).setRightTextColor(ContextCompat.getColor(this, R.color.live_red_1))
        } else {
            findViewById<MenuItemView2>(R.id.menu_set_password).setRightText(getString(R.string.setStr))
            findViewById<MenuItemView2>(R.id.menu_set_password).setRightTextColor(ContextCompat.getColor(this, R.color.TC_3))
        }
        if (memberJson != null && !memberJson.magic_phone.isNullOrEmpty()) {
            // The text is built as plus sign, region code, space, number; for example, region_code
            // 44 and phone 7700 give "+44 7700".
            findViewById<MenuItemView2>(R.id.menu_binding_phone).setRightText("+${memberJson.flag?.region_code} ${memberJson.magic_phone}")
        } else {
            findViewById<MenuItemView2>(R.id.menu_binding_phone).setRightText(getString(R.string.Unbound_phone_number))
        }
        if (memberJson?.is_bind_facebook2 == true) {
            findViewById<MenuItemView2>(R.id.menu_facebook).setRightText(getString(R.string.bound))
            findViewById<MenuItemView2>(R.id.menu_facebook).setRightTextColor(ContextCompat.getColor(this, R.color.TC_3))
        } else {
            // An unbound Facebook account gets a promotional red label instead of the plain
            // unbound text that the other platforms use.
            findViewById<MenuItemView2>(R.id.menu_facebook).setRightText(
                getString(
                    R.string.Bind_to_get_new_frame
                )
            )
            findViewById<MenuItemView2>(R.id.menu_facebook).setRightTextColor(ContextCompat.getColor(this, R.color.live_red_1))
        }
        if (memberJson?.is_bind_google == true) {
            findViewById<MenuItemView2>(R.id.menu_google).setRightText(getString(R.string.bound))
        } else {
            findViewById<MenuItemView2>(R.id.menu_google).setRightText(getString(R.string.unbound))
        }
        if (memberJson?.is_bind_tiktok == true) {
            findViewById<MenuItemView2>(R.id.menu_tiktok).setRightText(getString(R.string.bound))
        } else {
            findViewById<MenuItemView2>(R.id.menu_tiktok).setRightText(getString(R.string.unbound))
        }
        if (memberJson?.is_bind_apple == true) {
            findViewById<MenuItemView2>(R.id.menu_apple).setRightText(getString(R.string.bound))
        } else {
            findViewById<MenuItemView2>(R.id.menu_apple).setRightText(getString(R.string.unbound))
        }
        // A null member or a null did_count is shown as a count of "0".
        findViewById<MenuItemView2>(R.id.menu_device_management).setRightText(
            getString(R.string.num_devices,
            (memberJson?.did_count ?: 0).toString())
        )
        this.memberJson = memberJson
    }

    fun startSocialLogin(platform: String) {
        // If no handler is registered for the platform, nothing happens and no loading indicator
        // is shown.
        val social = SocialApi.getInstance().getSocial(platform)
        if (social != null) {
            Loading.showLoading(this)
            // Passing this as the listener routes the result to onSuccess, onCancel or onError,
            // and each of these dismisses the loading shown on the line above.
            social.authorize(this, this)
        }
    }

    override fun onSuccess(platform: String, json: JSONObject?) {
        if (json != null) {
            // Only opentype 7 goes through Firebase first; any other value, including a missing
            // key, is passed as it is to bindThird.
            if (json.optInt("opentype", 0) == 7) {
                firebaseAuthWithGoogle(json, platform)
            } else {
                bindThird(json)
            }
        } else {
            // A success with no payload just hides the loading, with no message and no bind.
            Loading.dismiss(this)
        }
    }

    private fun firebaseAuthWithGoogle(json: JSONObject, platform: String) {
        // optString gives an empty string when the key is absent, and that empty string is still
        // used to build the credential.
        val auth_token = json.optString("auth_token")
        val credential = GoogleAuthProvider.getCredential(auth_token, null)
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this
        ) { task ->
            if (task.isSuccessful) {
                // Swap the Google token for a Firebase ID token before binding
                val firebaseUser = FirebaseAuth.getInstance().currentUser
                // Passing true forces a fresh token instead of a cached one; if either step fails,
                // the loading is closed without a message.
                firebaseUser?.getIdToken(true)?.addOnCompleteListener { task1 ->
                    if (task1.isSuccessful) {
                        val result = task1.result
                        // Overwrites the Google token in the same JSON object, so bindThird sends
                        // the Firebase token under the same key.
                        json.put("auth_token", result?.token)
                        bindThird(json)
                    } else {
                        Loading.dismiss(this)
                    }
                }
            } else {
                Loading.dismiss(this)
            }
        }
    }

    override fun onCancel(platform: String) {
        Loading.dismiss(this)
        ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel))
    }

    override fun onError(platform: String, exception: SocialException) {
        Loading.dismiss(this)
        // Only the debug switch shows the raw exception; normal builds show the generic
        // connection-failed text.
        if (ServerHelper.isSwitchDebug) {
            ToastUtil.showLENGTH_LONG_CENTER(exception)
        } else {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        }
    }

    fun bindThird(bindJson: JSONObject? = null) {
        // Closes the social-flow loading before the request; progressSubscribe then takes the
        // request and this activity.
        Loading.dismiss(this)
        progressSubscribe(mainThread(accountApi.bindThird(bindJson, "account_security_page")).compose(bindUntilEvent()), {
            // opentype 1001: Facebook, 7/8: Google, 22: TikTok
            when (bindJson?.optInt("opentype")) {
                1001 -> {
                    AccountManager.getInstance().userInfo.is_bind_facebook2 = true
                    findViewById<MenuItemView2>(R.id.menu_facebook).setRightText(getString(R.string.bound))
                    findViewById<MenuItemView2>(R.id.menu_facebook).setRightTextColor(ContextCompat.getColor(this, R.color.TC_3))
                }
                7, 8 -> {
                    AccountManager.getInstance().userInfo.is_bind_google = true
                    findViewById<MenuItemView2>(R.id.menu_google).setRightText(getString(R.string.bound))
                }
                22 -> {
                    AccountManager.getInstance().userInfo.is_bind_tiktok = true
                    findViewById<MenuItemView2>(R.id.menu_tiktok).setRightText(getString(R.string.bound))
                }
            }
            // Saves the updated user info so the new bind flag is still set the next time
            // setUserInfo reads it, including in onResume.
            AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
            AccountManager.getInstance().logoutThird()
        }, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(event: BindPhoneEvent?) {
        // The Facebook sheet opens only when the event is marked isFacebook and the member has a
        // bind_facebook_config; otherwise nothing happens.
        val config = AccountManager.getInstance().userInfo.bind_facebook_config
        if (event != null && event.isFacebook) {
            if (config != null) {
                FaceBookFinishingCenterSheet(this, config).showOption()
            }
        }
    }

    companion object {
        /**
         * Starts the screen with a bare intent that carries no extras; all data comes from
         * AccountManager.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, AccountSecurityActivity::class.java))
        }
    }
}
