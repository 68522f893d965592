/*
 * Declares the Retrofit contract for the account and login HTTP API. Each method maps to one POST
 * path held as a constant in the companion object, takes a JSONObject as the request body, and
 * returns an RxJava 1 Observable of the decoded response. The interface holds no state, and
 * Retrofit builds its implementation. The configured converter must be able to write
 * org.json.JSONObject and read every declared response type. With Retrofit's RxJava adapter, no
 * request is sent until a caller subscribes, and each new subscription sends the request again.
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
import com.global.base.json.account.TagStJson
import com.global.base.json.live.FlagDataJson
import com.global.base.json.live.InviteCodeJson
import com.global.base.json.live.InviteCodeListJson
import com.global.base.json.live.InviteCopyCodeJson
import com.global.base.json.live.LoginGiftJson
import com.global.base.json.live.StatusJson
import com.global.live.json.LoginTypeJson
import com.global.live.json.OnlineMemberJson
import com.global.live.json.ParsePhoneJson

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

interface AccountService {
    companion object {
        const val kLogin = "/live/account/login_by_verify_code"

        const val kSendCode = "/live/account/get_vcode"

        const val loginByPwd = "/live/account/login_by_pwd"

        const val setPwd = "/live/account/set_pwd"

        const val verifyIdentity = "/live/account/verify_identity"

        const val accountUpdate = "/live/account/update"

        const val accountProfile = "/live/account/profile"

        /**
         * accountInit posts to info_v2, not to init_info, which belongs to initinfo and
         * initInfo(). Both responses decode to MemberJson, so only the path tells these two calls
         * apart.
         */
        const val accountInit = "/live/account/info_v2"

        const val loginThird = "/live/account/login_third"

        const val bindThird = "/live/account/bind_third"

        // 获取手机
        const val parsePhoneNumber = "/live/account/parse_phone_number"

        // 登录登出
        const val loginSignOut = "/live/account/login_sign_out"

        const val unboundFacebookList = "/live/account/unbound_facebook_list"

        const val bindFacebookAndLogin = "/live/account/bind_facebook_and_login"

        const val heartbeat = "/live/account/heartbeat"

        const val changeBind = "/live/account/change_bind"

        const val account_cancel = "/live/account/cancel"

        const val quickLoginList = "/live/account/quick_login_list"

        const val quickLogin = "/live/account/quick_login"


        const val recProfileReward = "/live/account/rec_profile_reward"

        const val profileReward = "/live/account/profile_reward"

        const val getOnlineStatus = "/live/account/get_online_status"

        const val get_login_type = "/live/account/get_login_type"

        const val landing = "/live/account/landing"

        const val getVerifyChannel = "/live/account/get_verify_channel"

        /**
         * This path sits under /live/misc rather than /live/account. The constant names do not
         * show the prefix, so check the string itself.
         */
        const val feedback = "/live/misc/feedback"

        const val bindPhone = "/live/account/bind_phone"

        const val getThirdInfo = "/live/account/get_third_info"

        const val initinfo = "/live/account/init_info"

        /**
         * Like check_bd_invite_code, this path is under /live/union.
         */
        const val get_bd_invite_switch = "/live/union/get_bd_invite_switch"

        const val generate_code = "/live/account/generate_code"

        const val copy_code = "/live/account/copy_code"

        const val invite_list = "/live/account/invite_list"

        const val check_bd_invite_code = "/live/union/check_bd_invite_code"

        const val getPhone = " /live/account/get_phone"

        const val feelingList = "/live/account/feeling_list"

        const val setFeeling = "/live/account/set_feeling"

        // 标签相关
        const val tags = "/live/account/tags"

        const val updateSpecified = "/live/account/update_specified"

        const val updateTags = "/live/account/update_tags"

        const val secondaryProfile = "/live/account/secondary_profile"

        const val updateSign = "/live/account/update_sign"

        const val getFlagList = "/live/account/get_flag_list"

        const val getSortedFlagList = "/live/account/get_sorted_flag_list"

        const val updateGenderFixed = "/live/account/update_gender_fixed"

        const val updateV2 = "/live/account/update_v2"

        const val updateMemberCountry = "/live/account/update_member_country"

        const val update_socialize_image = "/live/account/update_socialize_image"

        const val didList = "/live/account/did_list"

        const val removeDid = "/live/account/remove_did"

        /**
         * This path is under /live/activity, and its response decodes to LoginGiftJson.
         */
        const val new_user_giftbag_conf = "/live/activity/new_user_giftbag_conf"
    }


    @POST(verifyIdentity)
    fun verifyIdentity(@Body body: JSONObject): Observable<JSONObject>


    @POST(new_user_giftbag_conf)
    fun new_user_giftbag_conf(@Body body: JSONObject): Observable<LoginGiftJson>

    @POST(removeDid)
    fun removeDid(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Retrofit reads the full generic return type from this signature, so the converter builds
     * BaseDataJson4 of DidInfoJson. Changing the wrapper class changes how the response body is
     * read.
     */
    @POST(didList)
    fun didList(@Body body: JSONObject): Observable<BaseDataJson4<DidInfoJson>>


    @POST(update_socialize_image)
    fun update_socialize_image(@Body body: JSONObject): Observable<EmptyJson>

    @POST(updateMemberCountry)
    fun updateMemberCountry(@Body body: JSONObject): Observable<ChangeCountryJson>

    @POST(updateV2)
    fun updateV2(@Body body: JSONObject): Observable<ProfileUpdtaJson>

    @POST(updateGenderFixed)
    fun updateGenderFixed(@Body body: JSONObject): Observable<ChannelListJson>

    /**
     * This returns the same FlagDataJson type as getFlagList; the two calls differ only in the
     * path they post to.
     */
    @POST(getSortedFlagList)
    fun getSortedFlagList(@Body body: JSONObject): Observable<FlagDataJson>

    @POST(getFlagList)
    fun getFlagList(@Body body: JSONObject): Observable<FlagDataJson>

    /**
     * updateSign, updateTags, updateSpecified and accountUpdate all decode their responses as
     * MemberJson, each from its own path.
     */
    @POST(updateSign)
    fun updateSign(@Body body: JSONObject): Observable<MemberJson>

    @POST(secondaryProfile)
    fun secondaryProfile(@Body body: JSONObject): Observable<SecondaryProfileJson>

    @POST(updateTags)
    fun updateTags(@Body body: JSONObject): Observable<MemberJson>

    @POST(updateSpecified)
    fun updateSpecified(@Body body: JSONObject): Observable<MemberJson>

    /**
     * Here the generic wrapper is BaseDataJson rather than BaseDataJson4 as in didList. Retrofit
     * passes the exact parameterized type to the converter.
     */
    @POST(tags)
    fun tags(@Body body: JSONObject): Observable<BaseDataJson<TagStJson>>

    @POST(setFeeling)
    fun setFeeling(@Body body: JSONObject): Observable<EmptyJson>

    @POST(feelingList)
    fun feelingList(@Body body: JSONObject): Observable<MoodListJson>

    @POST(getPhone)
    fun getPhone(@Body body: JSONObject): Observable<GetPhoneJson>

    @POST(check_bd_invite_code)
    fun check_bd_invite_code(@Body body: JSONObject): Observable<StatusJson>

    @POST(invite_list)
    fun invite_list(@Body body: JSONObject): Observable<InviteCodeListJson>

    @POST(copy_code)
    fun copy_code(@Body body: JSONObject): Observable<InviteCopyCodeJson>

    @POST(generate_code)
    fun generate_code(@Body body: JSONObject): Observable<InviteCodeJson>


    @POST(get_bd_invite_switch)
    fun get_bd_invite_switch(@Body body: JSONObject): Observable<StatusJson>


    /**
     * The method name initInfo differs in case from the constant initinfo it posts to.
     */
    @POST(initinfo)
    fun initInfo(@Body body: JSONObject): Observable<MemberJson>

    @POST(getThirdInfo)
    fun getThirdInfo(@Body body: JSONObject): Observable<JSONObject>

    @POST(bindPhone)
    fun bindPhone(@Body body: JSONObject): Observable<JSONObject>

    @POST(feedback)
    fun feedback(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * This decodes to ChannelListJson, the same type that updateGenderFixed declares.
     */
    @POST(getVerifyChannel)
    fun getVerifyChannel(@Body body: JSONObject): Observable<ChannelListJson>

    @POST(landing)
    fun landing(@Body body: JSONObject): Observable<AccountLandingJson>

    @POST(get_login_type)
    fun get_login_type(@Body body: JSONObject): Observable<LoginTypeJson>

    @POST(getOnlineStatus)
    fun getOnlineStatus(@Body body: JSONObject): Observable<OnlineMemberJson>

    @POST(profileReward)
    fun profileReward(@Body body: JSONObject): Observable<ProfileJson>

    @POST(recProfileReward)
    fun recProfileReward(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * This returns a raw JSONObject, while quickLoginList decodes a typed list wrapper of
     * MemberJson.
     */
    @POST(quickLogin)
    fun quickLogin(@Body body: JSONObject): Observable<JSONObject>

    @POST(quickLoginList)
    fun quickLoginList(@Body body: JSONObject): Observable<BaseDataJson<MemberJson>>

    @POST(account_cancel)
    fun account_cancel(@Body body: JSONObject): Observable<JSONObject>

    @POST(changeBind)
    fun changeBind(@Body body: JSONObject): Observable<JSONObject>

    /**
     * The response decodes to EmptyJson. The returned Observable must still be subscribed, or no
     * heartbeat request is sent.
     */
    @POST(heartbeat)
    fun heartbeat(@Body body: JSONObject): Observable<EmptyJson>

    @POST(bindFacebookAndLogin)
    fun bindFacebookAndLogin(@Body body: JSONObject): Observable<JSONObject>

    @POST(unboundFacebookList)
    fun unboundFacebookList(@Body body: JSONObject): Observable<FaceBookBaseMemberJson>

    /**
     * logout() posts to the loginSignOut path, so the method and constant names differ here.
     */
    @POST(loginSignOut)
    fun logout(@Body body: JSONObject): Observable<EmptyJson>

    @POST(parsePhoneNumber)
    fun parsePhoneNumber(@Body body: JSONObject): Observable<ParsePhoneJson>

    @POST(accountProfile)
    fun accountProfile(@Body body: JSONObject): Observable<MemberJson>

    @POST(accountUpdate)
    fun accountUpdate(@Body body: JSONObject): Observable<MemberJson>

    /**
     * login() posts to kLogin, the verification-code login path. Like loginThird, loginByPwd,
     * quickLogin and bindFacebookAndLogin, it returns a raw JSONObject instead of a typed class.
     */
    @POST(kLogin)
    fun login(@Body body: JSONObject): Observable<JSONObject>

    @POST(accountInit)
    fun accountInit(@Body body: JSONObject): Observable<MemberJson>

    @POST(loginThird)
    fun loginThird(@Body body: JSONObject): Observable<JSONObject>

    @POST(bindThird)
    fun bindThird(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * sendCode() posts to kSendCode, which is the get_vcode path, and decodes the reply as
     * EmptyJson.
     */
    @POST(kSendCode)
    fun sendCode(@Body body: JSONObject): Observable<EmptyJson>


    @POST(loginByPwd)
    fun loginByPwd(@Body body: JSONObject): Observable<JSONObject>

    /**
     * Like loginByPwd, this returns an untyped JSONObject, so any fields the caller needs must be
     * read by key.
     */
    @POST(setPwd)
    fun setPwd(@Body body: JSONObject): Observable<JSONObject>
}
