/*
 * Wraps the account endpoints of AccountService. Each method packs its arguments into a new
 * JSONObject body and returns the service's Observable unchanged, so nothing is sent until the
 * caller subscribes, and the caller picks the threads. The service is created lazily on first use
 * and shared by every method. Methods that take a third-party result copy it first, so adding keys
 * such as type or from never changes the caller's object. Optional parameters mostly default to
 * null, so a caller can leave them out and they are not sent.
 */
package com.global.live.api.account

import com.global.base.json.BaseDataJson
import com.global.base.json.BaseDataJson4
import com.global.base.json.EmptyJson
import com.global.base.json.account.AccountLandingJson
import com.global.base.json.account.ChangeCountryJson
import com.global.base.json.account.ChannelListJson
import com.global.base.json.account.DidInfoJson
import com.global.base.json.account.FaceBookBaseMemberJson
import com.global.base.json.account.GetPhoneJson
import com.global.base.json.account.MemberJson
import com.global.base.json.account.MoodListJson
import com.global.base.json.account.ProfileJson
import com.global.base.json.account.ProfileUpdtaJson
import com.global.base.json.account.SecondaryProfileJson
import com.global.base.json.live.FlagDataJson
import com.global.base.json.live.InviteCodeJson
import com.global.base.json.live.InviteCodeListJson
import com.global.base.json.live.InviteCopyCodeJson
import com.global.base.json.live.LoginGiftJson
import com.global.base.json.live.StatusJson
import com.global.live.json.LoginTypeJson
import com.global.live.json.OnlineMemberJson
import com.global.live.json.ParsePhoneJson
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

/**
 * Builds the JSON bodies of the account endpoints. JSONObject.put drops a key whose value is null,
 * so a null argument is left out of the body.
 */
class AccountApi {

    /**
     * by lazy builds the service once, on the first request, with Kotlin's default synchronized
     * initialisation.
     */
    private val accountService: AccountService by lazy {
        HttpEngine2.createAPI(AccountService::class.java)
    }

    /**
     * Sends a verification code. type says what the code is for: "login", "bind_phone", "set_pwd".
     */
    fun sendCode(phone: String?, region_code: Int?, type: String, channel: Long? = null): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("region_code", region_code)
        json.put("type", type)
        // channel defaults to null, so a call without it sends no channel key.
        json.put("channel", channel)
        return accountService.sendCode(json)
    }

    fun login(phone: String?, region_code: Int?, code: String?, channel: Long? = null): Observable<JSONObject> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("region_code", region_code)
        // The reply comes back as a raw JSONObject rather than a typed model, as it does for the
        // other sign-in calls.
        json.put("code", code)
        json.put("channel", channel)
        return accountService.login(json)
    }

    /** Signs in with the password and either the account id (mid) or a phone number. */
    fun loginByPwd(pwd: String?, mid: Long?, phone: String? = null, region_code: Int? = null): Observable<JSONObject> {
        val json = JSONObject()
        json.put("pwd", pwd)
        // Both mid and phone are put, and whichever is null drops out. Passing only one of them
        // therefore picks the way of signing in.
        json.put("mid", mid)
        json.put("phone", phone)
        json.put("region_code", region_code)
        return accountService.loginByPwd(json)
    }

    /**
     * The third-party sign-in result (auth_token, opentype ...) is posted as it is.
     */
    fun loginThird(json: JSONObject): Observable<JSONObject> {
        // Posted without a copy, unlike the bind methods below, which add keys.
        return accountService.loginThird(json)
    }

    fun bindFacebookAndLogin(bind_mid: Long?, json: JSONObject?, type: Int): Observable<JSONObject> {
        // Copied so the caller's JSON stays unchanged. A null json gives a body with only the keys
        // added here.
        val body = copy(json)
        body.put("bind_mid", bind_mid)
        // Replaces any type key that the copied third-party JSON already had.
        body.put("type", type)
        return accountService.bindFacebookAndLogin(body)
    }

    fun unboundFacebookList(json: JSONObject?, type: Int): Observable<FaceBookBaseMemberJson> {
        val body = copy(json)
        body.put("type", type)
        return accountService.unboundFacebookList(body)
    }

    fun bindThird(json: JSONObject?, from: String?): Observable<EmptyJson> {
        val body = copy(json)
        // Replaces any from key in the copy; a null from removes it.
        body.put("from", from)
        return accountService.bindThird(body)
    }

    fun changeBind(json: JSONObject?, from: String?): Observable<JSONObject> {
        val body = copy(json)
        body.put("from", from)
        return accountService.changeBind(body)
    }

    fun getThirdInfo(type: Int?): Observable<JSONObject> {
        val json = JSONObject()
        json.put("type", type)
        return accountService.getThirdInfo(json)
    }

    fun setPwd(ucode: String?, pwd: String?): Observable<JSONObject> {
        val json = JSONObject()
        json.put("ucode", ucode)
        json.put("pwd", pwd)
        return accountService.setPwd(json)
    }

    /**
     * Proves who the user is before a sensitive change. kind picks the proof: a third-party
     * account (bind), a phone code (region_code, phone, vcode) or the current password.
     */
    fun verifyIdentity(
        bind: JSONObject?, kind: Int?, region_code: String?, phone: String?, vcode: String?,
        current_pwd: String?, mid: Long?
    ): Observable<JSONObject> {
        val json = JSONObject()
        // bind is nested as an object. kind decides which proof applies, and any of the fields
        // left null is not sent.
        json.put("bind", bind)
        json.put("kind", kind)
        // region_code is a String here, unlike the Int that sendCode and bindPhone take.
        json.put("region_code", region_code)
        json.put("phone", phone)
        json.put("vcode", vcode)
        json.put("current_pwd", current_pwd)
        json.put("mid", mid)
        return accountService.verifyIdentity(json)
    }

    fun bindPhone(phone: String?, region_code: Int?, code: String?, type: Int, from: String?, channel: Long?): Observable<JSONObject> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("region_code", region_code)
        json.put("code", code)
        // type is an Int here, while sendCode takes its type as a String.
        json.put("type", type)
        json.put("from", from)
        json.put("channel", channel)
        return accountService.bindPhone(json)
    }

    /**
     * The phone number bound to the account.
     */
    val phone: Observable<GetPhoneJson>
        get() = accountService.getPhone(JSONObject())

    /**
     * On the JVM the phone property's getter is already named getPhone, so this function is
     * renamed to avoid the clash. Both send a fresh request with an empty body.
     */
    @JvmName("requestPhone")
    fun getPhone(): Observable<GetPhoneJson> = phone

    fun getVerifyChannel(region_code: Int?): Observable<ChannelListJson> {
        val json = JSONObject()
        json.put("region_code", region_code)
        return accountService.getVerifyChannel(json)
    }

    /**
     * region_code is a Long here, where the other phone calls take an Int.
     */
    fun parsePhoneNumber(phone: String?, region_code: Long?, type: String, channel: Long?): Observable<ParsePhoneJson> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("region_code", region_code)
        json.put("type", type)
        json.put("channel", channel)
        return accountService.parsePhoneNumber(json)
    }

    fun getFlagList(): Observable<FlagDataJson> {
        // Sent with an empty body, as are all the calls here that take no arguments.
        return accountService.getFlagList(JSONObject())
    }

    /**
     * The flag list with the detected country first.
     */
    fun getSortedFlagList(detect_country: Long?): Observable<FlagDataJson> {
        val json = JSONObject()
        json.put("detect_country", detect_country)
        // A null detect_country is left out of the body.
        return accountService.getSortedFlagList(json)
    }

    /**
     * Completes a new account's profile.
     */
    fun initInfo(
        avatar: Long, name: String, gender: Int, birth: Long, country: Int?, invite_code: String?,
        suit_id: Long?, ext: JSONObject?, from: Int, region_code: Int?, country_name: String?
    ): Observable<MemberJson> {
        // avatar, name, gender, birth and from are non-null Kotlin types and are always sent; the
        // nullable fields drop out when null.
        val json = JSONObject()
        json.put("avatar", avatar)
        json.put("name", name)
        json.put("gender", gender)
        json.put("birth", birth)
        json.put("country", country)
        json.put("invite_code", invite_code)
        json.put("suit_id", suit_id)
        // ext is nested as a JSON object inside the body.
        json.put("ext", ext)
        json.put("from", from)
        json.put("region_code", region_code)
        json.put("country_name", country_name)
        return accountService.initInfo(json)
    }

    fun accountProfile(): Observable<MemberJson> {
        return accountService.accountProfile(JSONObject())
    }

    /**
     * Another member's profile; from names the screen asking.
     */
    fun accountInit(mid: Long?, from: String?): Observable<MemberJson> {
        val json = JSONObject()
        json.put("mid", mid)
        json.put("from", from)
        return accountService.accountInit(json)
    }

    fun secondaryProfile(mid: Long?, type: Int): Observable<SecondaryProfileJson> {
        val json = JSONObject()
        json.put("mid", mid)
        json.put("type", type)
        // type is always sent; a null mid is dropped.
        return accountService.secondaryProfile(json)
    }

    /**
     * Changes one profile field; type says which (1 avatar, 2 name, 4 sign ...).
     */
    fun updateV2(
        type: Int, query: Int? = 0, cover_id: Long? = null, name: String? = null, birth: Long? = null,
        sign: String? = null, gender: Int? = null
    ): Observable<ProfileUpdtaJson> {
        val json = JSONObject()
        json.put("type", type)
        // query defaults to 0, so unlike the other optional fields it is sent even when the caller
        // leaves it out. For example, updateV2(2, name = "x") sends type 2, query 0 and name "x",
        // and nothing else.
        json.put("query", query)
        json.put("cover_id", cover_id)
        json.put("name", name)
        json.put("birth", birth)
        json.put("sign", sign)
        json.put("gender", gender)
        return accountService.updateV2(json)
    }

    /**
     * type 0 sets the hometown, 1 the residence.
     */
    fun updateMemberCountry(type: Int, region_code: Int?, country: String?, from: String?): Observable<ChangeCountryJson> {
        val json = JSONObject()
        json.put("type", type)
        json.put("region_code", region_code)
        json.put("country", country)
        // Any of region_code, country and from that is null is not sent, while type always is.
        json.put("from", from)
        return accountService.updateMemberCountry(json)
    }

    fun updateGenderFixed(gender_fixed: Int?): Observable<ChannelListJson> {
        val json = JSONObject()
        json.put("gender_fixed", gender_fixed)
        return accountService.updateGenderFixed(json)
    }

    fun update_socialize_image(images: JSONArray?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("images", images)
        return accountService.update_socialize_image(json)
    }

    fun profileReward(): Observable<ProfileJson> {
        return accountService.profileReward(JSONObject())
    }

    fun recProfileReward(id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("id", id)
        return accountService.recProfileReward(json)
    }

    fun feelingList(): Observable<MoodListJson> {
        return accountService.feelingList(JSONObject())
    }

    fun setFeeling(feeling_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        // A null feeling_id leaves an empty body.
        json.put("feeling_id", feeling_id)
        return accountService.setFeeling(json)
    }

    fun getOnlineStatus(mids: List<Long>?): Observable<OnlineMemberJson> {
        val json = JSONObject()
        // The id list becomes a JSON array, so [3, 7] is sent as "mids":[3,7]. A null list sends
        // no mids key, while an empty list sends [].
        json.put("mids", mids?.let { JSONArray(it) })
        return accountService.getOnlineStatus(json)
    }

    fun heartbeat(): Observable<EmptyJson> {
        return accountService.heartbeat(JSONObject())
    }

    /**
     * Where to send the user after start-up (server deep link).
     */
    fun landing(from: String?): Observable<AccountLandingJson> {
        val json = JSONObject()
        json.put("from", from)
        return accountService.landing(json)
    }

    fun account_cancel(): Observable<JSONObject> {
        return accountService.account_cancel(JSONObject())
    }

    fun didList(offset: Long?): Observable<BaseDataJson4<DidInfoJson>> {
        val json = JSONObject()
        // A null offset is left out of the body.
        json.put("offset", offset)
        return accountService.didList(json)
    }

    fun removeDid(did: String?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("did", did)
        return accountService.removeDid(json)
    }

    fun get_bd_invite_switch(): Observable<StatusJson> {
        return accountService.get_bd_invite_switch(JSONObject())
    }

    fun check_bd_invite_code(code: String?): Observable<StatusJson> {
        val json = JSONObject()
        json.put("code", code)
        return accountService.check_bd_invite_code(json)
    }

    fun generate_code(): Observable<InviteCodeJson> {
        return accountService.generate_code(JSONObject())
    }

    fun invite_list(): Observable<InviteCodeListJson> {
        return accountService.invite_list(JSONObject())
    }

    fun copy_code(code: String?): Observable<InviteCopyCodeJson> {
        val json = JSONObject()
        json.put("code", code)
        return accountService.copy_code(json)
    }

    /**
     * Which sign-in buttons the login screen offers.
     */
    fun get_login_type(): Observable<LoginTypeJson> {
        return accountService.get_login_type(JSONObject())
    }

    fun new_user_giftbag_conf(): Observable<LoginGiftJson> {
        return accountService.new_user_giftbag_conf(JSONObject())
    }

    /**
     * Accounts that signed in on this device before and can sign in again with one tap.
     */
    fun quickLoginList(type: Int): Observable<BaseDataJson<MemberJson>> {
        val json = JSONObject()
        json.put("type", type)
        // type is sent as given, both here and in quickLogin.
        return accountService.quickLoginList(json)
    }

    fun quickLogin(mid: Long?, type: Int): Observable<JSONObject> {
        val json = JSONObject()
        json.put("mid", mid)
        json.put("type", type)
        return accountService.quickLogin(json)
    }

    private fun copy(json: JSONObject?): JSONObject {
        // Copies by writing to a string and parsing it back, so the copy shares no nested object
        // with the caller's JSON. A null input starts an empty body.
        return if (json == null) JSONObject() else JSONObject(json.toString())
    }
}
