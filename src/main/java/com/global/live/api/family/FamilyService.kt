/*
 * Declares the family POST endpoints as a Retrofit interface; each takes a JSONObject body and
 * returns an RxJava 1 Observable of a parsed response type. The paths live as const values in the
 * companion object because Retrofit annotation arguments must be compile-time constants. How the
 * body is serialized and how responses are parsed depends on the converters set up on the Retrofit
 * instance that creates the proxy.
 */
package com.global.live.api.family

import com.global.base.json.BaseDataJson4
import com.global.base.json.EmptyJson
import com.global.base.json.FamilEditInfoJson
import com.global.base.json.family.FamilApplyMemberDataJson
import com.global.base.json.family.FamilHomeDataJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.family.FamilyCofferJson
import com.global.base.json.family.FamilyInviteJson
import com.global.base.json.family.FamilyMediaJson
import com.global.base.json.family.FamilyMemberListJson
import com.global.base.json.family.FamilyMissionDataJson
import com.global.base.json.live.FamilyProfileJson
import com.global.base.json.live.StatusJson
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Every method is a single POST carrying the whole request in its body; none uses query or path
 * parameters. Inside the annotations, an unqualified name such as recommendList refers to the
 * companion constant, not to the method of the same name.
 */
interface FamilyService {
    /**
     * Each path begins with "/", which Retrofit resolves against the host root, so any path
     * segment in the base URL is replaced rather than extended.
     */
    @POST(recommendList)
    fun recommendList(@Body json: JSONObject): Observable<BaseDataJson4<FamilyBaseInfoJson>>

    @POST(create)
    fun create(@Body json: JSONObject): Observable<FamilyBaseInfoJson>

    @POST(apply_list)
    fun apply_list(@Body json: JSONObject): Observable<FamilApplyMemberDataJson>

    @POST(homepage)
    fun homepage(@Body json: JSONObject): Observable<FamilHomeDataJson>

    @POST(memberList)
    fun memberList(@Body json: JSONObject): Observable<FamilyMemberListJson>

    /**
     * Per its constant's comment, this single endpoint handles both joining and removal;
     * FamilyApi.operate sends action, mid and mids.
     */
    @POST(operate)
    fun operate(@Body json: JSONObject): Observable<EmptyJson>

    @POST(editInfo)
    fun editInfo(@Body json: JSONObject): Observable<FamilEditInfoJson>

    @POST(join)
    fun join(@Body json: JSONObject): Observable<StatusJson>

    @POST(familyInfo)
    fun familyInfo(@Body json: JSONObject): Observable<FamilEditInfoJson>

    @POST(quit)
    fun quit(@Body json: JSONObject): Observable<EmptyJson>

    @POST(dissolve)
    fun dissolve(@Body json: JSONObject): Observable<EmptyJson>

    @POST(mission)
    fun mission(@Body json: JSONObject): Observable<FamilyMissionDataJson>

    @POST(sign_in)
    fun sign_in(@Body json: JSONObject): Observable<EmptyJson>

    @POST(cofferInfo)
    fun cofferInfo(@Body json: JSONObject): Observable<FamilyCofferJson>

    @POST(cofferSend)
    fun cofferSend(@Body json: JSONObject): Observable<StatusJson>

    /**
     * The method name differs from its constant, read_award_info, so renaming either one means
     * updating this annotation.
     */
    @POST(read_award_info)
    fun readAwardInfo(@Body body:JSONObject): Observable<EmptyJson>

    @POST(invite)
    fun invite(@Body body:JSONObject): Observable<FamilyInviteJson>

    /**
     * This is the only path under /gamestore/common, yet it shares this interface and therefore
     * the same base URL and converters.
     */
    @POST(gameGoto)
    fun gameGoto(@Body body:JSONObject): Observable<StatusJson>

    @POST(recDesc)
    fun recDesc(@Body body:JSONObject): Observable<FamilyProfileJson>

    @POST(recTags)
    fun recTags(@Body body:JSONObject): Observable<FamilyProfileJson>

    @POST(medalList)
    fun medalList(@Body body:JSONObject): Observable<FamilyMediaJson>

    @POST(createV2)
    fun createV2(@Body body:JSONObject): Observable<FamilyBaseInfoJson>

    @POST(familyTab)
    fun familyTab(@Body body:JSONObject): Observable<FamilHomeDataJson>

    /**
     * Changing a value here changes the path for every caller of the matching method.
     */
    companion object {
        /**
         * 推荐部落列表
         */
        const val recommendList = "/live/family/recommend_list"

        /**
         * 创建部落
         */
        const val create = "/live/family/create"

        // This is the only constant without a doc comment; FamilyApi.apply_list posts family_id
        // and offset here.
        const val apply_list = "/live/family/apply_list"

        /**
         * 部落详情
         */
        const val homepage = "/live/family/homepage"

        /**
         * 部落成员列表
         */
        const val memberList = "/live/family/member_list"

        /**
         * 管理入退族
         */
        const val operate = "/live/family/operate"

        /**
         * 编辑部落信息
         */
        const val editInfo = "/live/family/edit_info"

        /**
         * 入族/加入部落
         */
        const val join = "/live/family/join"

        /**
         * 部落详情
         */
        const val familyInfo = "/live/family/info"

        /**
         * 退出部落
         */
        const val quit = "/live/family/quit"

        /**
         * 解散部落
         */
        const val dissolve = "/live/family/dissolve"

        /**
         * 任务列表
         */
        const val mission = "/live/family/mission"

        /**
         * 签到
         */
        const val sign_in = "/live/family/sign_in"

        /**
         * 部落红包
         */
        const val cofferInfo = "/live/family/coffer_info_homepage"
        // Pairs with cofferInfo above and receives the six fields that FamilyApi.cofferSend puts
        // in its body.
        const val cofferSend = "/live/family/coffer_send_red_packet"

        /**
         * 领取待领取的礼物
         */
        const val read_award_info = "/live/family/read_award_info"

        /**
         *  一键邀请
         */
        const val invite = "/live/family/invite"

        /**
         *  game跳转，模拟游戏上报
         */
        const val gameGoto = "/gamestore/common/game_mission_goto_complete"

        /**
         *  推荐部落简介
         */
        const val recDesc = "/live/family/rec_desc"

        /**
         *  推荐部落标签
         */
        const val recTags = "/live/family/rec_tags"

        /**
         *  勋章墙接口
         */
        const val medalList = "/live/family/medal_list"

        /**
         *  创建部落2.0
         */
        const val createV2 = "/live/family/create_v2"

        /**
         * 部落tab页面
         */
        const val familyTab = "/live/family/family_tab "
    }
}
