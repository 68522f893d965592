/*
 * Builds the JSON request bodies for user-relation calls (blocking, following, friend and visitor
 * lists, reviews, impressions and photo updates) and hands each one to the matching UserService
 * endpoint, returning that Observable unchanged. Every method creates a fresh JSONObject, fills it
 * inside the inline run block and returns from the enclosing function straight out of that block,
 * so calls share no request state. The only shared member is the lazily created service proxy.
 * Nullable arguments rely on org.json removing a key when put is given null, so a null value
 * leaves the field out of the body instead of sending JSON null.
 */
package com.global.live.api.user

import com.global.base.json.BaseDataJson
import com.global.base.json.EmptyJson
import com.global.base.json.UserMemberDataJson
import com.global.base.json.VisitorsJson
import com.global.base.json.account.MemberJson
import com.global.base.json.group.RecentlyChatListJson
import com.global.base.json.live.ImpressionJson
import com.global.base.json.live.ImpressionPreviewJson
import com.global.base.json.live.StatusJson
import com.global.base.json.user.ReviewTagDataJson
import com.global.base.json.user.ReviewTagJson
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

/**
 * @Description: 用户
 */
class UserApi {

    companion object {
        private const val limit = 0

    }

    /**
     * Created by HttpEngine2.createAPI on the first call of any method, then reused for the life
     * of this UserApi instance; the default lazy mode synchronizes that first creation.
     */
    private val userService by lazy {
        HttpEngine2.createAPI(UserService::class.java)
    }

    fun block(uid: Long): Observable<EmptyJson> {
        JSONObject().run {
            put("block_id", uid)
            return userService.block(this)
        }
    }

    fun unblock(uid: Long): Observable<EmptyJson> {
        JSONObject().run {
            put("block_id", uid)
            return userService.unblock(this)
        }
    }

    /**
     * from and room_id are added only when non-null, so a plain follow sends just uid; e.g.
     * attentionAdd(7, room_id = 3) sends uid 7 and room_id 3 with no from key. The reply is a raw
     * JSONObject, so callers read its fields themselves.
     */
    fun attentionAdd(uid: Long, from: String? = null, room_id: Long? = null): Observable<JSONObject> {
        JSONObject().run {
            put("uid", uid)
            from?.let {
                put("from", from)
            }
            room_id?.let {
                put("room_id", room_id)
            }
            return userService.attentionAdd(this)
        }
    }

    fun attentionCancel(uid: Long): Observable<JSONObject> {
        JSONObject().run {
            put("uid", uid)
            return userService.attentionCancel(this)
        }
    }

    fun attentionHad(uid: Long): Observable<JSONObject> {
        JSONObject().run {
            put("uid", uid)
            return userService.attentionHad(this)
        }
    }

    /**
     * offset and sort are put as given and disappear from the body when null. mid is sent only
     * when above zero: null becomes 0 and 0 > 0 is false, so no mid key is written; mid 42 is sent
     * as 42.
     */
    fun attentionAtts(offset: Int?, mid: Long?, sort: Int?): Observable<UserMemberDataJson> {
        JSONObject().run {
            put("offset", offset)
            put("sort", sort)
            if ((mid ?: 0) > 0) put("mid", mid)
            return userService.attentionAtts(this)
        }
    }

    fun attentionSendFans(offset: Int?): Observable<UserMemberDataJson> {
        JSONObject().run {
            put("offset", offset)
            return userService.attentionSendFans(this)
        }
    }

    fun attentionSendAtts(offset: Int?): Observable<UserMemberDataJson> {
        JSONObject().run {
            put("offset", offset)
            return userService.attentionSendAtts(this)
        }
    }

    /**
     * Same mid rule as attentionAtts: a null, zero or negative mid is left out of the request.
     */
    fun attentionFans(offset: Int?, mid: Long?): Observable<UserMemberDataJson> {
        JSONObject().run {
            put("offset", offset)
            if ((mid ?: 0) > 0) put("mid", mid)
            return userService.attentionFans(this)
        }
    }

    /**
     * Both key and offset are optional; a null value removes that field from the body.
     */
    fun attentionMyFriend(key: String?, offset: Int?): Observable<RecentlyChatListJson> {
        JSONObject().run {
            put("offset", offset)
            put("key", key)
            return userService.attentionMyFriend(this)
        }
    }

    /**
     * Paging here uses the nextcb string rather than a numeric offset, and a null nextcb is
     * omitted. mid follows the positive-only rule of the attention lists.
     */
    fun myVisitors(nextcb: String?, mid: Long?, tab: Int?): Observable<VisitorsJson> {
        JSONObject().run {
            put("nextcb", nextcb)
            if ((mid ?: 0) > 0) put("mid", mid)
            put("tab", tab)
            return userService.myVisitors(this)
        }
    }


    fun myBlocks(offset: Int?): Observable<UserMemberDataJson> {
        JSONObject().run {
            put("offset", offset)
            return userService.myBlocks(this)
        }
    }

    fun getUserReviews(id: Long): Observable<ReviewTagDataJson> {
        JSONObject().run {
            put("id", id)
            return userService.getUserReviews(this)
        }
    }


    /**
     * No field is put, so the body is an empty JSON object.
     */
    fun getReviewList(): Observable<BaseDataJson<ReviewTagJson>> {
        JSONObject().run {
            return userService.getReviewList(this)
        }
    }

    /**
     * tag_ids is nested as a JSON array inside the body next to to_mid, not flattened into a
     * string.
     */
    fun review(to_mid: Long, tag_ids: JSONArray): Observable<EmptyJson> {
        JSONObject().run {
            put("to_mid", to_mid)
            put("tag_ids", tag_ids)
            return userService.review(this)
        }
    }

    fun impressionsPreview(): Observable<ImpressionPreviewJson> {
        JSONObject().run {
            return userService.impressionsPreview(this)
        }
    }

    /**
     * impression_ids is a single string that is dropped when null, while action is a non-null Int
     * and so is always sent.
     */
    fun impressionsSet(impression_ids: String?, action: Int): Observable<BaseDataJson<ImpressionJson>> {
        JSONObject().run {
            put("impression_ids", impression_ids)
            put("action", action)
            return userService.impressionsSet(this)
        }
    }

    fun impressionList(title_id: Int?): Observable<BaseDataJson<ImpressionJson>> {
        JSONObject().run {
            put("title_id", title_id)
            return userService.impressionList(this)
        }
    }

    /**
     * Unlike the list methods, mid is put without the positive check, so 0 is sent as 0; only null
     * removes it.
     */
    fun enrichImpressionCtl(case_value: Int?, mid: Long?): Observable<StatusJson> {
        JSONObject().run {
            put("case_value", case_value)
            put("mid", mid)
            return userService.enrichImpressionCtl(this)
        }
    }

    /**
     * arty_photos goes in as a nested array together with the required action; the reply is parsed
     * as MemberJson.
     */
    fun updatePhotos(arty_photos: JSONArray, action: Int): Observable<MemberJson> {
        JSONObject().run {
            put("arty_photos", arty_photos)
            put("action", action)
            return userService.updatePhotos(this)
        }
    }


    fun userAddFriend(from_mid: Long?, to_mid: Long?): Observable<StatusJson> {
        JSONObject().run {
            put("from_mid", from_mid)
            put("to_mid", to_mid)
            return userService.userAddFriend(this)
        }
    }

    /**
     * show_id defaults to null, so callers that omit it send only type and offset, and each of
     * those is also dropped when null.
     */
    fun userFriendList(type: Int?, offset: Int?,show_id:String?=null): Observable<UserMemberDataJson> {
        JSONObject().run {
            put("type", type)
            put("offset", offset)
            put("show_id",show_id)
            return userService.userFriendList(this)
        }
    }

    fun userProcess(mid: Long?, status: Int?): Observable<StatusJson> {
        JSONObject().run {
            put("mid", mid)
            put("status", status)
            return userService.userProcess(this)
        }
    }

    /**
     * notice_type defaults to 1 when the argument is left out; passing null explicitly removes the
     * field from the body instead.
     */
    fun new_user_hi_notice(notice_type:Int?=1): Observable<StatusJson> {
        JSONObject().run {
            put("notice_type", notice_type)
            return userService.new_user_hi_notice(this)
        }
    }


}
