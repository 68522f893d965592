/*
 * Routes a user through account-security checks. openVerify reads the member's password flag,
 * masked phone and third-party bindings and opens the matching verification screen, and
 * verifySuccess picks the next screen once verification has passed. When the member is the
 * logged-in user's own account and has a masked phone, the phone is first fetched through the
 * account API, bound to the context's lifecycle, before a screen opens. Screens get a reduced copy
 * of the member made by updateMember, not the object passed in. The Facebook phone-binding flow
 * reports its result through EventBus instead of opening a screen.
 */
package com.global.live.ui.auth

import android.content.Context
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.GetPhoneJson
import com.global.base.json.account.MemberJson
import com.global.base.utils.RxLifecycleUtil
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.auth.event.BindPhoneEvent
import com.global.live.ui.auth.event.FacebookBindsEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object LoginUtils {

    /**
     * Built on first use and then shared by every openVerify call, because the object is a
     * singleton.
     */
    private val accountApi by lazy {
        AccountApi()
    }

    /**
     * Shared key names; nothing in this object reads them itself.
     */
    const val KEY_FROM = "from"
    const val KEY_MEMBER = "memberJson"
    const val KEY_PHONE = "getPhoneJson"

    /**
     * toType is checked before type. toType 1 opens third-party binding and toType 2 only posts
     * events. Otherwise type 0 goes to setting a password, type 1 or 2 to phone binding, and any
     * other type to unbinding. Example: type 0 with toType 2 posts the two events and opens no
     * screen.
     */
    fun verifySuccess(
        activity: Context, type: Int, from: String?, member: MemberJson?,
        phone1: JSONObject? = null, toType: Int? = null, ucode: String? = null
    ) {
        if (toType == 1) {
            BindThirdActivity.open(activity, type, from)// 绑定第三方验证之后到绑定第三方
        } else if (toType == 2) { // 绑定手机号流程 facebook
            // Both events go to the default bus in this order, and the second one carries the
            // member as given, which may be null.
            EventBus.getDefault().post(BindPhoneEvent())
            EventBus.getDefault().post(FacebookBindsEvent(member))
        } else if (type == 0) {
            // JSONObject.optString returns an empty string for a missing key, not null. So the
            // ucode argument is used only when phone1 itself is null.
            SetPwdActivity.open(activity, phone1?.optString("ucode") ?: ucode, from)
        } else if (type == 1 || type == 2) { //绑定手机
            BindPhoneActivity.open(activity, type, from)
        } else if (toType == 1) {
            BindThirdActivity.open(activity, type, from)
        } else {
            UnbindActivity.open(activity, type, from)
        }
    }


    fun openVerify(
        context: Context, type: Int = 0, from: String?,
        toType: Int = 0, member: MemberJson = AccountManager.getInstance().userInfo,
        onVerify: (() -> Boolean)? = null
    ) {
        // Comparing with true treats a null flag as no password, so such members fall through to
        // the masked-phone checks below.
        if (member.is_had_pwd == true) {//是否设置过密码
            if (!member.magic_phone.isNullOrEmpty()) {//是否绑定手机号
                // Only the logged-in user's own account asks the server for the phone; other
                // members use the phone already stored on them.
                if (AccountManager.getInstance().isLogin && AccountManager.getInstance()
                        .isSelf(member.id)
                ) {
                    // If fetching the phone fails, onError falls back to entering the password, so
                    // the user still gets a screen.
                    accountApi.getPhone().mainThread()
                        .compose(RxLifecycleUtil.bindUntilEvent(context))
                        .progressSubscribe({
                            VerityPhonePwdActivity.open(
                                context, it,
                                updateMember(member), from, type, toType
                            )
                        }, context, onError = {
                            EnterYourPwdActivity.open(
                                context, updateMember(member),
                                from, type, toType
                            )
                        })
                } else if (!member.phone.isNullOrEmpty()) {
                    // Builds the phone payload from the member's own phone and flag fields, with
                    // null as the middle argument.
                    val getPhoneJson = GetPhoneJson(member.phone, null, member.flag)
                    VerityPhonePwdActivity.open(
                        context, getPhoneJson,
                        updateMember(member), from, type, toType
                    )
                } else {
                    EnterYourPwdActivity.open(
                        context, updateMember(member),
                        from, type, toType
                    )
                }
            } else {
                EnterYourPwdActivity.open(
                    context, updateMember(member),
                    from, type, toType
                )
            }
        } else if (!member.magic_phone.isNullOrEmpty()) {//是否绑定手机号
            if (AccountManager.getInstance().isLogin && AccountManager.getInstance()
                    .isSelf(member.id)
            ) {
                // This branch has no onError handler, so a failed fetch opens no screen.
                accountApi.getPhone().mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(context))
                    .progressSubscribe({
                        UpdatePwdPhoneActivity.open(
                            context, it, updateMember(member), from, type, toType
                        )
                    }, context)
            } else if (!member.phone.isNullOrEmpty()) {
                val getPhoneJson = GetPhoneJson(member.phone, null, member.flag)
                UpdatePwdPhoneActivity.open(
                    context, getPhoneJson,
                    updateMember(member), from, type, toType
                )
            } else {
                EnterYourPwdActivity.open(
                    context, updateMember(member),
                    from, type, toType
                )
            }
        } else if (member.isBindFacebook && member.is_bind_google != true && member.is_bind_facebook2 != true && member.is_bind_tiktok != true) {
            // This is reached only when Facebook is the sole binding among the ones checked here.
            // If onVerify returns true, the caller has handled the step and nothing else runs. If
            // onVerify is null or returns false, verification is skipped. Because phone1 stays
            // null, ucode "is_facebook" reaches SetPwdActivity when type is 0 and toType is
            // neither 1 nor 2.
            if (onVerify == null || !onVerify()) {
                verifySuccess(
                    context, type, from, updateMember(member), toType = toType,
                    ucode = "is_facebook"
                )
            }
        } else {
            // Fallback for members with no password, no masked phone and not bound only to
            // Facebook.
            AuthenticationActivity.open(context, updateMember(member), from, type, toType)
        }
    }

    /**
     * Copies only the id, name, binding flags, password flag and masked phone into a new
     * MemberJson. The plain phone and flag fields are not copied.
     */
    fun updateMember(member: MemberJson): MemberJson {
        return MemberJson(member.id).apply {
            name = member.name
            is_bind_facebook = member.is_bind_facebook
            is_bind_facebook1 = member.is_bind_facebook1
            is_bind_facebook2 = member.is_bind_facebook2
            is_bind_apple = member.is_bind_apple
            is_bind_google = member.is_bind_google
            is_bind_tiktok = member.is_bind_tiktok
            is_had_pwd = member.is_had_pwd
            magic_phone = member.magic_phone
        }
    }
}
