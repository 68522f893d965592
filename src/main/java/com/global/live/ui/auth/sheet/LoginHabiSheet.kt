/*
 * Shows a bottom sheet for logging in with a numeric member id and a password through AccountApi.
 * The init block wires click listeners, starts soft-input monitoring, prefills the id field from a
 * JSON string kept in common preferences, and hooks both text fields to checkSet. checkSet marks
 * the next button selected only while both fields hold text. onClick dispatches by view, and the
 * next button calls loginByPwd only while selected; a successful response writes the id back under
 * the same preference key before handing the result to LoginActivity, and performDismiss stops the
 * monitoring that init started.
 */
package com.global.live.ui.auth.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.auth.LoginActivity
import com.global.live.ui.auth.LoginErrorEvent
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.CleanableEditText
import com.global.live.widget.Loading
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLinearLayout
import com.solvevio.auth.SocialException
import com.solvevio.util.AndroidPlatformUtil
import org.json.JSONObject

/**
 * On a successful login mActivity is cast to LoginActivity, so the sheet has to be shown from that
 * activity.
 */
class LoginHabiSheet(val activity: Activity, val accountApi: AccountApi) :
    BaseBottomSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {
    override fun getLayoutResId(): Int? = R.layout.sheet_login_habi

    /** Starts as true; the init block below sets it to true again. */
    var isShowPassword = true

    init {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_login_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_age_of_18).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_terms_of_service).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        // Registers this sheet for keyboard visibility callbacks; performDismiss removes it again
        // with stopMonitor on the same activity.
        SoftInputMonitor.from(activity).startMonitor(this)

        val commonPreference = AppInstances.getCommonPreference()
        // loginByPwd writes this value as a JSON object such as {"mid":"12345"}; a null or empty
        // string skips the prefill.
        val lastMid = commonPreference.getString("last_last_login_mid", "")
        if (lastMid != null && lastMid.length > 0) {
            val jsonObject = JSONObject(lastMid)
            val mid = jsonObject.optString("mid")
            if (mid.isNotEmpty()) {
                findViewById<CleanableEditText>(R.id.et_id).setText(mid)
                // Moves the cursor to the end of the prefilled id, so "12345" gives selection 5.
                val length = findViewById<CleanableEditText>(R.id.et_id).text?.length ?: 0
                findViewById<CleanableEditText>(R.id.et_id).setSelection(length)
            }
        }
        // Only afterTextChanged does work here, so the button state is recomputed after every edit
        // of the password.
        findViewById<AppCompatEditText>(R.id.et_password1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkSet()
            }

        })
        // Same watcher for the id field, so a change to either field re-evaluates the button.
        findViewById<CleanableEditText>(R.id.et_id).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkSet()
            }

        })
        val siUpd = findViewById<CleanableEditText>(R.id.et_id)
        // The keyboard is requested for the id field in a runnable posted 300 ms later on that
        // view, not directly inside init.
        siUpd.postDelayed({
            AndroidPlatformUtil.showSoftInput(findViewById<CleanableEditText>(R.id.et_id), mActivity)
        }, 300)

        isShowPassword = true
    }

    override fun onClick(v: View?) {
        if (v === findViewById<AppCompatTextView>(R.id.tv_terms_of_service)) {
            OpenActivity2Utils.openTerms(mActivity)
        } else if (v === findViewById<AppCompatTextView>(R.id.tv_privacy_policy)) {
            OpenActivity2Utils.openPrivacy(mActivity)
        } else if (v === findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (v == findViewById<FilletLabelTextView>(R.id.tv_login_next)) {
            // The selected state set by checkSet works as the enable flag, so a tap while either
            // field is empty does nothing.
            if (findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected) {
                loginByPwd()
            }
        } else if (v == findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide)) {
            //密码显示
            if (isShowPassword) {
                findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_show)
            } else {
                findViewById<AppCompatEditText>(R.id.et_password1).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iv_login_hiya_pwd_hide).setImageResource(R.drawable.ic_login_hiya_pwd_hide)
            }
            // Puts the cursor back at the end of the password after the transformation method is
            // swapped.
            findViewById<AppCompatEditText>(R.id.et_password1).setSelection(findViewById<AppCompatEditText>(R.id.et_password1).length())
            isShowPassword = !isShowPassword
        } else if (v == findViewById<ImageView>(R.id.iv_age_of_18)) {
            // Toggles the selected state and icon of the age image; loginByPwd reads this state
            // before sending anything.
            findViewById<ImageView>(R.id.iv_age_of_18).isSelected = !findViewById<ImageView>(R.id.iv_age_of_18).isSelected
            if (findViewById<ImageView>(R.id.iv_age_of_18).isSelected) {
                findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_select)
            } else {
                findViewById<ImageView>(R.id.iv_age_of_18).setImageResource(R.drawable.ic_login_age_of_unselect)
            }
        }
    }

    fun loginByPwd() {
        // While the age image is selected, login is refused with a toast and no request is sent.
        if (findViewById<ImageView>(R.id.iv_age_of_18).isSelected) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.No_login_permission_for_individuals)
            return
        }
        val mid = findViewById<CleanableEditText>(R.id.et_id).text?.toString() ?: ""
        val pwd = findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: ""
        // The loading dialog is dismissed in both the success and the error callbacks below.
        Loading.showLoading(mActivity)
        // The typed id is sent as a Long after NumberUtils.parseLong; results arrive on the main
        // thread and are tied to the sheet's lifecycle through bindUntilEvent.
        accountApi.loginByPwd(pwd, NumberUtils.parseLong(mid))
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
            {
                Loading.dismiss(mActivity)
                val jsonObject = JSONObject()
                jsonObject.put("mid", mid)
                val commonPreference = AppInstances.getCommonPreference()
                // The id is saved as soon as the success callback runs, before the token and mid
                // checks, so the next sheet prefills it even if those checks fail.
                commonPreference.edit().putString("last_last_login_mid", jsonObject.toString()).apply()
                val token = it?.optString("token")
                // A missing or empty token reports an error through LoginErrorEvent and stops
                // here.
                if (TextUtils.isEmpty(token)) {
                    LoginErrorEvent.loginErrorEvent(mActivity, "loginByPwd", SocialException("登录未返回mid"))
                    return@progressSubscribe
                }
                val memberId = it?.optLong("mid")
                // optLong returns 0 when "mid" is absent, so only a positive id continues;
                // anything else reaches the error report in the else branch.
                if (memberId != null && memberId > 0) {
                    // register equal to 1 goes straight to loginSuccess; any other value,
                    // including a missing field that optInt reads as 0, opens the init-info flow
                    // instead.
                    if (it.optInt("register") == 1) {
                        (mActivity as LoginActivity).loginSuccess(it, token)
                    } else {
                        var memberInfo: MemberJson? = null
                        var mi: JSONObject? = null
                        try {
                            // member_info is optional; when present it is parsed into MemberJson,
                            // and any exception while parsing leaves memberInfo null.
                            val memberInfoStr = it.optString("member_info", null)
                            if (memberInfoStr != null) {
                                memberInfo = MoshiUtils.parseObject(
                                    memberInfoStr,
                                    MemberJson::class.java
                                )
                                mi = JSONObject()
                            }
                        } catch (ignored: Exception) {
                        }
                        (mActivity as LoginActivity).openInitInfo(
                            token,
                            memberId,
                            mi,
                            it,
                            memberInfo,
                            null,
                            it.optBoolean("allow_update_region", true),
                            null,
                            null,
                            it.optBoolean("show_secrecy")
                        )
                    }
                } else {
                    LoginErrorEvent.loginErrorEvent(mActivity, "loginByPwd", SocialException("登录未返回mid"))
                }
            }, onError = {
                Loading.dismiss(mActivity)
            })
    }

    /**
     * Runs the base dismissal first, then stops the soft-input monitoring that init started.
     */
    override fun performDismiss() {
        super.performDismiss()
        SoftInputMonitor.from(activity).stopMonitor(this)
    }

    override fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int) {
        if (visible) {
            // Lifts the sheet by the keyboard height, for example -800 px for an 800 px keyboard;
            // a reported height of 0 falls back to a lift of 300 dp.
            findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).translationY = if(softInputHeight == 0) UIUtils.dpToPxF(-300f) else -softInputHeight.toFloat()
        } else {
            findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).translationY = 0f
        }
    }

    /**
     * Called from both text watchers after every edit; the button is selected only when both the
     * password and the id are non-empty.
     */
    fun checkSet() {
        val pwd = findViewById<AppCompatEditText>(R.id.et_password1).text?.toString() ?: ""
        val mid = findViewById<CleanableEditText>(R.id.et_id).text?.toString() ?: ""
        val isSet = pwd.isNotEmpty() && mid.isNotEmpty()
        findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = isSet
    }
}
