/*
 * Turns family-related calls into JSON request bodies and returns the FamilyService Observable
 * unchanged. Each public method builds a fresh JSONObject, puts one key per argument and calls the
 * matching service method. Responses are not transformed, cached or shared here. The only state is
 * the lazily created service proxy. A boxed argument that is null is left out of the body, because
 * org.json's put with a null value removes the key instead of writing JSON null.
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
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

/**
 * Apart from the service proxy it holds no state, so its methods can be called in any order and
 * from several callers.
 */
class FamilyApi {

    /**
     * Built on first access by HttpEngine2.createAPI and reused after that; Kotlin's default lazy
     * is synchronized, so concurrent first calls still share one instance.
     */
    private val familyService by lazy { HttpEngine2.createAPI(FamilyService::class.java) }
    // 推荐部落列表
    fun recommendList(offset: Long?): Observable<BaseDataJson4<FamilyBaseInfoJson>> {
        val json = JSONObject()
        // Because a null offset removes the key, recommendList(null) posts an empty object {}.
        json.put("offset", offset)
        return familyService.recommendList(json)
    }

    // 创建部落
    fun create(name: String?, desc: String?, cover_id: Long?, type: Int?): Observable<FamilyBaseInfoJson> {
        // cover_id and type are boxed, so an argument passed as null is absent from the body
        // rather than sent as 0.
        val json = JSONObject()
        json.put("name", name)
        json.put("desc", desc)
        json.put("cover_id", cover_id)
        json.put("type", type)
        return familyService.create(json)
    }

    /**
     * offset defaults to 0, so apply_list(5) sends family_id 5 and offset 0; an explicit null
     * drops offset entirely.
     */
    fun apply_list(
        family_id: Long?,
        offset: Long? = 0
    ): Observable<FamilApplyMemberDataJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("offset", offset)
        return familyService.apply_list(json)
    }

    fun homepage(family_id: Long?, offset: Long?, kind: Long?): Observable<FamilHomeDataJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("offset", offset)
        json.put("kind", kind)
        return familyService.homepage(json)
    }

    fun memberList(family_id: Long?, offset: Long?): Observable<FamilyMemberListJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("offset", offset)
        return familyService.memberList(json)
    }

    // 审批入族/踢人
    fun operate(
        family_id: Long?,
        mid: Long?,
        action: Int,
        mids: ArrayList<Long>? = null
    ): Observable<EmptyJson> {
        // action is a primitive Int and so is always sent, while mid and mids are each optional;
        // operate(1, null, 2, arrayListOf(7, 8)) sends family_id 1, action 2 and mids [7,8] with
        // no mid key.
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("mid", mid)
        json.put("action", action)
        // mids becomes a JSONArray only when non-null; an empty list still sends [].
        json.put("mids", mids?.let { JSONArray(it) })
        return familyService.operate(json)
    }

    // 编辑部落信息
    fun editInfo(
        family_id: Long?,
        field_type: Int = 0,
        cover_id: Long? = null,
        name: String? = null,
        desc: String? = null,
        type: Int = 0,
        tags: ArrayList<String>? = null
    ): Observable<FamilEditInfoJson> {
        // field_type and type are primitives with default 0, so both are always present;
        // editInfo(3, name = "x") sends family_id 3, name "x", type 0 and field_type 0. A null
        // tags list is left out, but an empty one sends [].
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("cover_id", cover_id)
        json.put("name", name)
        json.put("desc", desc)
        json.put("type", type)
        json.put("tags", tags?.let { JSONArray(it) })
        json.put("field_type", field_type)
        return familyService.editInfo(json)
    }

    // 入族/加入部落
    fun join(
        family_id: Long?,
        from: String? = null,
        page: String? = null,
        invite_mid: Long? = null
    ): Observable<StatusJson> {
        // Only family_id is positional; from, page and invite_mid default to null and then do not
        // appear in the body.
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("from", from)
        json.put("page", page)
        json.put("invite_mid", invite_mid)
        return familyService.join(json)
    }

    // 部落详情
    fun familyInfo(family_id: Long?): Observable<FamilEditInfoJson> {
        // Returns the same response type as editInfo.
        val json = JSONObject()
        json.put("family_id", family_id)
        return familyService.familyInfo(json)
    }

    //退出部落家族
    fun quit(family_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        return familyService.quit(json)
    }

    //解散部落家族
    fun dissolve(family_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        return familyService.dissolve(json)
    }

    //任务列表
    fun mission(family_id: Long?): Observable<FamilyMissionDataJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        return familyService.mission(json)
    }

    //签到
    fun sign_in(family_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        return familyService.sign_in(json)
    }

    //部落红包
    fun cofferInfo(family_id: Long?): Observable<FamilyCofferJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        return familyService.cofferInfo(json)
    }
    /**
     * All six values pass straight through; list is already a JSONArray and goes in exactly as the
     * caller built it.
     */
    fun cofferSend(family_id: Long?, coins: Long?, quantity: Long?, level: Long?, type: Int?, list: JSONArray?): Observable<StatusJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("coins", coins)
        json.put("quantity", quantity)
        json.put("level", level)
        json.put("type", type)
        json.put("list", list)
        return familyService.cofferSend(json)
    }

    //手动读取待领取的礼物
    fun readAwardInfo(family_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        return familyService.readAwardInfo(json)
    }

    //一键邀请
    fun invite(family_id: Long?, t_mids: List<Long>?, from: Int): Observable<FamilyInviteJson> {
        // from is a primitive Int and always sent; t_mids accepts any List and is converted only
        // when non-null.
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("t_mids", t_mids?.let { JSONArray(it) })
        json.put("from", from)
        return familyService.invite(json)
    }

    //game跳转，模拟游戏上报
    fun gameGoto(family_id: Long?, game_tag: String? = null, from: String? = null,game_id: Long? = null): Observable<StatusJson> {
        // This is the one call whose endpoint lies outside /live/family; here from is a String,
        // whereas invite takes an Int.
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("game_tag", game_tag)
        json.put("game_id", game_id)
        json.put("from", from)
        return familyService.gameGoto(json)
    }

    //推荐部落简介
    fun recDesc(): Observable<FamilyProfileJson> {
        // There are no parameters, so the body is always {}; recTags does the same.
        val json = JSONObject()
        return familyService.recDesc(json)
    }

    //推荐部落标签
    fun recTags(): Observable<FamilyProfileJson> {
        val json = JSONObject()
        return familyService.recTags(json)
    }

    //勋章的数据
    fun medalList(family_id: Long?, offset: Long?): Observable<FamilyMediaJson> {
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("offset", offset)
        return familyService.medalList(json)
    }

    //创建部落
    fun createV2(name: String? = null, desc: String? = null, cover_id: Long? = null, tags: ArrayList<String>? = null, step: Long): Observable<FamilyBaseInfoJson> {
        // step is the only non-null parameter, so createV2(step = 1) sends just step 1 plus
        // whichever other fields are non-null.
        val json = JSONObject()
        json.put("name", name)
        json.put("desc", desc)
        json.put("cover_id", cover_id)
        json.put("tags", tags?.let { JSONArray(it) })
        json.put("step", step)
        return familyService.createV2(json)
    }

    //部落tab页面
    fun familyTab(offset: Long?): Observable<FamilHomeDataJson> {
        // Returns the same response type as homepage but posts only offset, with no family_id.
        val json = JSONObject()
        json.put("offset", offset)
        return familyService.familyTab(json)
    }
}
