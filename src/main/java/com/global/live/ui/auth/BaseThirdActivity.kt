/*
 * Runs third-party sign-in for the activities that extend it. startToSocialLogin asks a SocialApi
 * provider to authorize, and the OnAuthListener callbacks route the result. onSuccess sends the
 * provider JSON through Firebase, through a Facebook unbound-account lookup, or straight to
 * loginThird, which calls the account API and passes the server reply to openSuccess. A registered
 * account ends in loginSuccess, which stores the member and posts a LoginEvent. An unregistered
 * one goes through openInitInfo, openInitInfo2 and, if needed, getSortedFlagList to openInitInfo3,
 * which opens LoginInitInfoActivity; bindMid and bindType, set per attempt, steer these callbacks.
 */
package com.global.live.ui.auth

import android.text.TextUtils
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.json.live.LoginCacheJson
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.firebase.ReportNetLog
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.me.netlog.NetLogSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.Loading
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.SocialApi
import com.solvevio.auth.SocialException
import com.solvevio.json.JSON
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

abstract class BaseThirdActivity: BaseActivity(), OnAuthListener{
    /**
     * Lazy, so the API object is built only on first use.
     */
    val accountApi by lazy {
        AccountApi()
    }
    /**
     * Member id to bind the social account to. Null or a value not above zero means a plain login;
     * onSuccess and firebaseAuthWithGoogle read it later.
     */
    var bindMid : Long ?= null
    /**
     * Any nonzero value skips the Facebook unbound-list lookup in onSuccess.
     */
    var bindType = 0

    /**
     * Picks the cancel toast: 1 shows the cancel-login string, any other value the plain cancel
     * string.
     */
    var type = 1
    /**
     * Set from config.dress_ab in openInitInfo when a provider json is given; false if config or
     * the key is missing.
     */
    var dress_ab = false

    /**
     * Plain login: the defaults reset bindMid to null and bindType to 0.
     */
    fun startSocialLogin(platform: String) {
        startToSocialLogin(platform)
    }

    fun startToSocialLogin(platform: String, bindMid: Long?=null, bindType : Int = 0) {
        // Stored before authorize so the asynchronous callbacks see this attempt's values.
        this.bindMid = bindMid
        this.bindType = bindType
        val social = SocialApi.getInstance().getSocial(platform)
        // An unknown platform returns null, so no loading is shown and no callback follows.
        if (social != null) {
            Loading.showLoading(this)
            social.authorize(this, this)
        }
    }

    /**
     * Dismisses the loading shown in startToSocialLogin.
     */
    override fun onCancel(platform: String?) {
        Loading.dismiss(this)
        if (type == 1) {
            ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel_login))
        } else {
            ToastUtil.showLENGTH_LONG_CENTER(getString(R.string.cancel))
        }
    }

    override fun onError(platform: String?, exception: SocialException?) {
        Loading.dismiss(this)
        // With the debug switch on, the raw exception is shown; otherwise a generic
        // connection-failed toast appears. The failure is reported either way.
        if (ServerHelper.isSwitchDebug)
            ToastUtil.showLENGTH_LONG_CENTER(exception)
        else
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Connection_failed)
        LoginErrorEvent.loginErrorEvent(this, platform, exception)
    }

    /**
     * Routes on the provider's opentype: 7 goes through Firebase first, 22 goes straight to
     * loginThird, and any other value may first check unbound Facebook accounts. A null json only
     * closes the loading.
     */
    override fun onSuccess(platform: String?, json: JSONObject?) {
        if (json != null) {
            if (json.optInt("opentype", 0) == 7)
                firebaseAuthWithGoogle(json, platform)
            else if (json.optInt("opentype", 0) == 22) {
                loginThird(json, platform, bindMid)
            } else {
                // The lookup runs only for facebook on a plain login. For example, bindMid null
                // and bindType 0 runs the lookup, while bindMid 42 goes straight to loginThird to
                // bind.
                if (platform == "facebook" && (bindMid ?: 0) <= 0 && bindType == 0)
                    accountApi.unboundFacebookList(json, 1).mainThread()
                            .compose(bindUntilEvent())
                            .progressSubscribe({ list ->
                                Loading.dismiss(this)
                                // login_data in the reply means the server already logged in, so
                                // openSuccess runs directly; otherwise a non-empty list opens the
                                // account picker; else a normal third-party login follows.
                                if (list?.login_data != null)
                                    openSuccess(json, platform, list.login_data)
                                else if (list != null && !list.list.isNullOrEmpty())
                                    FaceBookBindsActivity.open(this, list.list!!, json)
                                else loginThird(json, platform, bindMid)
                            }, onError = {
                                Loading.dismiss(this)
                            })
                else loginThird(json, platform, bindMid)
            }
        } else Loading.dismiss(this)
    }
    /**
     * Exchanges the provider's auth_token for a Firebase session, then overwrites auth_token in
     * json with a Firebase ID token before calling loginThird. Each failed step only dismisses the
     * loading.
     */
    private fun firebaseAuthWithGoogle(json: JSONObject, platform: String?) {
        val credential = GoogleAuthProvider.getCredential(json.optString("auth_token"), null)
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this){ task ->
                    if (task.isSuccessful) {
                        FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
                            firebaseUser.getIdToken(true)?.addOnCompleteListener {
                                if (it.isSuccessful) {
                                    json.put("auth_token", it.result?.token)
                                    loginThird(json, platform, bindMid)
                                } else Loading.dismiss(this)
                            }
                        }
                    } else Loading.dismiss(this)
                }
    }
    /**
     * Shows loading again because the Facebook lookup path has dismissed it. A bindMid above 0
     * binds the social account to that member and logs in; otherwise a plain third-party login
     * runs. The error is reported with "Third" prefixed to the platform.
     */
    fun loginThird(json: JSONObject, platform: String?, bindMid: Long?) {
        Loading.showLoading(this)
        (if ((bindMid ?: 0) > 0L)
            accountApi.bindFacebookAndLogin(bindMid, json, 1) else accountApi.loginThird(json)).mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({
                    Loading.dismiss(this)
                    openSuccess(json, platform, it)
                }, onError = {
                    ToastUtil.showLENGTH_SHORT(it)
                    if (ReportNetLog.isNeedDialog){
                        // showNetLog opens the sheet only when nobody is logged in.
                        showNetLog()
                    }
                    Loading.dismiss(this)
                    LoginErrorEvent.loginErrorEvent(this, "Third" + platform, it)
                })
    }

    //第三方
    fun openSuccess(json: JSONObject, platform: String?, loginJson: JSONObject?) {
        // Both token and mid are required; an empty or missing token is reported and the method
        // returns.
        val token = loginJson?.optString("token")
        if (TextUtils.isEmpty(token)){
            LoginErrorEvent.loginErrorEvent(this, "Third" + platform, SocialException("登录未返回token"))
            return
        }
        // optLong gives 0 for a missing key, so such a reply falls to the no-mid error branch.
        val mid = loginJson?.optLong("mid")
        if (mid != null && mid > 0 && loginJson != null) {
            // register 1 means an existing account that logs in now; any other value needs the
            // init-info screen.
            if (loginJson.optInt("register") == 1) {
                //登录成功
                loginSuccess(loginJson, token)
            } else {
                var member: MemberJson? = null
                try {
                    // Copies third-party gender and birth into the provider json. birth is
                    // multiplied by 1000, for example 946684800 becomes 946684800000, and the -1
                    // default for a missing key is skipped.
                    val third_info = loginJson.optJSONObject("third_info")
                    // The null fallback leaves member null when member_info is absent.
                    val member_info = loginJson.optString("member_info", null)
                    if (member_info != null)
                        member = JSON.parseObject(member_info, MemberJson::class.java)
                    if (third_info != null) {
                        json.put("gender", third_info.optInt("gender"))
                        val birth = third_info.optLong("birth", -1)
                        if (birth != -1L)
                            json.put("birth", birth * 1000)
                    }
                } catch (e: Exception) {
                }
                // allow_update_region defaults to true when absent; the other flags fall back to
                // false or 0 through opt calls.
                openInitInfo(token, mid, json, loginJson, member,
                        allow_update_region = loginJson.optBoolean("allow_update_region", true),
                        is_need_select_country = loginJson.optBoolean("is_need_select_country"),
                        detect_country = loginJson.optLong("detect_country"),
                        show_secrecy = loginJson.optBoolean("show_secrecy"))
            }
        } else LoginErrorEvent.loginErrorEvent(this, "Third" + platform, SocialException("登录未返回mid"))
    }

    /**
     * Marks loginConfig and copies three tab switches. A missing key writes 0, and a null config
     * writes null.
     */
    fun updateConfig(config : JSONObject?) {
        LiveConfig.loginConfig = true
        LiveConfig.getLiveConfig().bottom_tab_hit = config?.optInt("bottom_tab_hit", 0)
        LiveConfig.getLiveConfig().bottom_tab_voice_switch = config?.optInt("bottom_tab_voice_switch", 0)
        LiveConfig.getLiveConfig().bottom_tab_feed_switch = config?.optInt("bottom_tab_feed_switch", 0)
    }

    /**
     * Empty hook that subclasses can override.
     */
    open fun showTips(){

    }

    /**
     * The Adjust event fires even when member_info is missing. Only with member_info are the token
     * and member saved and a LoginEvent posted, while updateConfig runs in every case.
     */
    fun loginSuccess(json: JSONObject, token : String?, isGuideBindPwd: Boolean = false) {
        AdjustEventUtils.sendLoginSuccess()
        val member_info = json.optString("member_info", null)
        val config = json.optJSONObject("config")
        if (member_info != null) {
            val member = JSON.parseObject(member_info, MemberJson::class.java)
            AccountManager.getInstance().token = token
            AccountManager.getInstance().saveToPreference(member)
            AccountManager.getInstance().loginSuccess()
            val pullUrl = config?.optString("deeplink")
            val voice_ab = config?.optBoolean("voice_ab")
            val tabId = config?.optInt("main_tab_id")?:0
            val channelId = config?.optInt("main_kind_id")?:0
            // -1 marks a missing key, so only values of 0 or more overwrite LiveConfig and an
            // absent switch keeps its previous value.
            val dress_switch = config?.optInt("bottom_tab_dress_switch", -1) ?: -1
            val chat_switch = config?.optInt("bottom_tab_facetime_switch", -1) ?: -1
            val game_switch = config?.optInt("bottom_tab_hit", -1) ?: -1
            if (dress_switch >= 0) {
                LiveConfig.getLiveConfig().bottom_tab_dress_switch = dress_switch
            }
            if (chat_switch >= 0) {
                LiveConfig.getLiveConfig().bottom_tab_facetime_switch = chat_switch
            }
            if (game_switch >= 0) {
                // updateConfig below writes bottom_tab_hit again, using 0 as its default.
                LiveConfig.getLiveConfig().bottom_tab_hit = game_switch
            }
            // Built only when an id is positive: tabId 0 and channelId 3 give {main_tab_id:0,
            // main_kind_id:3}, and both 0 give null.
            val tabJson = if (tabId > 0 || channelId > 0) JSONObject() else null
            tabJson?.put("main_tab_id", tabId)
            tabJson?.put("main_kind_id", channelId)
            EventBus.getDefault().post(LoginEvent(pullUrl, voice_ab,tabJson,isGuideBindPwd))
        }
        updateConfig(config)
    }


    /**
     * Fills gaps in the provider json from memberJson, keeping values json already has: nickname
     * if empty, gender if not above 0, birth (times 1000) if missing and the member's birth is
     * nonzero, and avatar fields if a low-resolution URL exists.
     */
    open fun openInitInfo(token: String?=null, mid: Long? = 0, json: JSONObject?=null, info : JSONObject?=null,
                     memberJson: MemberJson?=null, flagJson: FlagJson?=null,
                     allow_update_region : Boolean = true,
                     is_need_select_country: Boolean? = null,
                     detect_country: Long? = null,
                     show_secrecy: Boolean? = null) {
        try {
            var showInviteCode = false
            if (info != null)
                showInviteCode = info.optBoolean("show_invite_code")
            if (json != null) {
                if (memberJson != null) {
                    if (json.optString("nickname").isEmpty())
                        json.put("nickname", memberJson.name)
                    if (json.optInt("gender", 0) <= 0)
                        json.put("gender", memberJson.gender)
                    if (json.optLong("birth", -1) == -1L && (memberJson.birth ?: 0) != 0L)
                        json.put("birth", memberJson.birth!! * 1000)
                    val list = memberJson.avatar_urls
                    if (list?.lowResolution?.isNotEmpty() == true) {
                        json.put("avatar", memberJson.avatar_urls?.lowResolution)
                        // avatar_id is parsed from the member's avatar with NumberUtils.
                        json.put("avatar_id", NumberUtils.parseLong( memberJson.avatar))
                    }
                    // show_invite_code is added only when memberJson is present.
                    if (showInviteCode)
                        json.put("show_invite_code", true)
                }
                val config = info?.optJSONObject("config")
                dress_ab = config?.optBoolean("dress_ab") ?: false
            }
        } catch (e: Exception) {
        }
        // The member's own flag wins; flagJson is the fallback.
        var flag = if (memberJson == null || memberJson.flag == null) flagJson else
            memberJson.flag
        // The json is passed on as a string.
        openInitInfo2(token, mid, json.toString(), flag, allow_update_region = allow_update_region,
            is_need_select_country = is_need_select_country, detect_country = detect_country, show_secrecy = show_secrecy)
    }

    /**
     * Packs everything into a LoginCacheJson so the asynchronous country-list path can carry it.
     * Only is_need_select_country == true loads the flag list first; false or null opens the next
     * screen directly.
     */
    fun openInitInfo2(token: String?=null, mid: Long? = 0, loginBindJson: String? = null,
                      flagJson: FlagJson?=null, allow_update_region: Boolean = true,
                      suitId: Long? = 0, avatarPath: String? = null,
                      isBoy: Boolean = false, detect_country: Long? = null,
                      is_need_select_country: Boolean? = null,
                      show_secrecy: Boolean? = null) {
        val loginCacheJson = LoginCacheJson()
        loginCacheJson.token = token
        loginCacheJson.mid = mid
        loginCacheJson.loginBindJson = loginBindJson
        loginCacheJson.flagJson = flagJson
        loginCacheJson.allow_update_region = allow_update_region
        // openInitInfo never passes suitId, avatarPath or isBoy, so on that path they keep 0, null
        // and false.
        loginCacheJson.suitId = suitId
        loginCacheJson.avatarPath = avatarPath
        loginCacheJson.isBoy = isBoy
        loginCacheJson.detect_country = detect_country
        loginCacheJson.is_need_select_country = is_need_select_country
        loginCacheJson.show_secrecy = show_secrecy
        if (is_need_select_country == true) {
            getSortedFlagList(loginCacheJson)
        } else openInitInfo3(loginCacheJson)
    }

    /**
     * Stores mid, token and flag as temporary values in AccountManager before the list request. On
     * error they are cleared and no screen opens; on success the list is cached in
     * LiveConfig.sortedFlagList first.
     */
    fun getSortedFlagList(loginCacheJson: LoginCacheJson) {
        Loading.showLoading(this)
        // A null mid is stored as 0.
        AccountManager.getInstance().tempId = loginCacheJson.mid ?: 0
        AccountManager.getInstance().tempToken = loginCacheJson.token
        AccountManager.getInstance().flag = loginCacheJson.flagJson
        accountApi.getSortedFlagList(loginCacheJson.detect_country)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({
                    LiveConfig.sortedFlagList = it?.list
                    Loading.dismiss(this)
                    openInitInfo3(loginCacheJson)
                },onError = {
                    AccountManager.getInstance().tempId = 0
                    AccountManager.getInstance().tempToken = null
                    AccountManager.getInstance().flag = null
                    Loading.dismiss(this)
                })
    }
    /**
     * The net log sheet opens only when nobody is logged in.
     */
    fun showNetLog(){
        if (!AccountManager.getInstance().isLogin()){
            NetLogSheet(this).showOption()
        }
    }
    /**
     * Forwards every cached field, in order, to LoginInitInfoActivity.open.
     */
    fun openInitInfo3(loginCacheJson: LoginCacheJson) {
        LoginInitInfoActivity.open(this, loginCacheJson.token, loginCacheJson.mid, loginCacheJson.loginBindJson,
                loginCacheJson.flagJson, loginCacheJson.allow_update_region,
                loginCacheJson.suitId, loginCacheJson.avatarPath,
                loginCacheJson.isBoy, loginCacheJson.detect_country, loginCacheJson.is_need_select_country,
                loginCacheJson.show_secrecy)
        // Only these two subclasses finish after opening the info screen; other subclasses stay on
        // the back stack.
        if (this is LoginInputCodeActivity || this is PhonePasswordActivity) finish()
    }
}
