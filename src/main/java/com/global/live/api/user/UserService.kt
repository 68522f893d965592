/*
 * Declares the Retrofit endpoints behind UserApi: each method is an HTTP POST whose body is the
 * JSONObject built there and whose reply is exposed as an RxJava Observable of the declared type.
 * The paths are kept in the companion object as const val strings, because annotation arguments
 * must be compile-time constants, and each @POST refers to one of them by name. No method declares
 * headers, query parameters or path variables, so everything a call carries besides the path
 * travels in the JSON body. UserApi obtains an implementation of this interface through
 * HttpEngine2.createAPI.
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
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * @Description:用户
 */
 interface UserService {

    /**
     * Each path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL itself carries. Changing a string here changes the route for
     * every caller of the matching method.
     */
    companion object {
        /**
         * 用户的黑名单
         */
        const val kCommonBlock = "/live/user/block"

        /**
         * 取消拉黑
         */
        const val kCommonUnblock = "/live/user/unblock"


        /**
         * The three calls on these routes answer with a raw JSONObject rather than a typed model,
         * as their interface methods below declare.
         */
        const val attentionAdd = "/live/attention/add"
        const val attentionCancel = "/live/attention/cancel"
        const val attentionHad = "/live/attention/had"
        const val attentionAtts = "/live/attention/my_atts"
        const val attentionFans = "/live/attention/my_fans"
        const val attentionSendFans = "/live/attention/my_send_fans"
        const val attentionSendAtts = "/live/attention/my_send_atts"
        const val attentionMyFriend = "/live/attention/my_friends"

        /**
         * UserApi pages this route with the nextcb string instead of an offset.
         */
        const val myVisitors = "/live/user/my_visitors"

        const val myBlocks = "/live/user/my_blocks"

        //获取用户印象
        const val getUserReviews = "/live/user/get_user_reviews"

        //获取印象列表
        const val getReviewList = "/live/user/get_review_list"

        //用户评价hi
        const val review = "/live/user/review"

        //印象预览
        const val impressionsPreview = "/live/user/impressions_preview"

        //设置新印象
        const val impressionsSet = "/live/user/impressions_set"

        //新印象列表
        const val impressionList = "/live/user/impression_list"

        //提交丰富印象
        const val enrichImpressionCtl = "/live/user/enrich_impression_ctl"

        //个性相册上传接口
        const val updatePhotos = "/live/account/update_arty_photos"


        //添加好友
        const val userAddFriend="/live/misc/add_user_friend"
        /**
         * userFriendList and userProcess share the /live/misc prefix with userAddFriend; UserApi
         * sends type, offset and an optional show_id to the first, and mid and status to the
         * second.
         */
        const val userFriendList="/live/misc/user_friend_list"
        const val userProcess="/live/misc/process_user_friend"

        /**
         * This route sits under /live/account like updatePhotos, and the constant has the same
         * snake_case name as the method that uses it.
         */
        const val new_user_hi_notice="/live/account/new_user_hi_notice"
    }

    /**
     * 用户的黑名单
     */
    @POST(kCommonBlock)
    fun block(@Body jsonObject: JSONObject): Observable<EmptyJson>


    /**
     * 取消拉黑
     */
    @POST(kCommonUnblock)
    fun unblock(@Body jsonObject: JSONObject): Observable<EmptyJson>


    /**
     * 关注用户
     */
    @POST(attentionAdd)
    fun attentionAdd(@Body jsonObject: JSONObject): Observable<JSONObject>


    /**
     * 取消关注用户
     */
    @POST(attentionCancel)
    fun attentionCancel(@Body jsonObject: JSONObject): Observable<JSONObject>

    /**
     * 是否关注
     */
    @POST(attentionHad)
    fun attentionHad(@Body jsonObject: JSONObject): Observable<JSONObject>


    /**
     * 我已关注的用户列表
     */
    @POST(attentionAtts)
    fun attentionAtts(@Body jsonObject: JSONObject): Observable<UserMemberDataJson>

    /**
     * 我送过礼物的用户列表
     */
    @POST(attentionSendFans)
    fun attentionSendFans(@Body jsonObject: JSONObject): Observable<UserMemberDataJson>

    /**
     *  送礼物的粉丝列表
     */
    @POST(attentionSendAtts)
    fun attentionSendAtts(@Body jsonObject: JSONObject): Observable<UserMemberDataJson>

    /**
     * 我的粉丝列表
     *
     */
    @POST(attentionFans)
    fun attentionFans(@Body jsonObject: JSONObject): Observable<UserMemberDataJson>


    /**
     * 我的好友列表
     *
     */
    @POST(attentionMyFriend)
    fun attentionMyFriend(@Body jsonObject: JSONObject): Observable<RecentlyChatListJson>

    /**
     * 我的访客
     */

    @POST(myVisitors)
    fun myVisitors(@Body jsonObject: JSONObject): Observable<VisitorsJson>

    /**
     * 获取我的拉黑
     */
    @POST(myBlocks)
    fun myBlocks(@Body jsonObject: JSONObject): Observable<UserMemberDataJson>


    /**
     * UserApi posts only the id field here, and the reply is parsed as ReviewTagDataJson.
     */
    @POST(getUserReviews)
    fun getUserReviews(@Body jsonObject: JSONObject): Observable<ReviewTagDataJson>


    /**
     * UserApi calls this with an empty body; the reply wraps ReviewTagJson items in BaseDataJson.
     */
    @POST(getReviewList)
    fun getReviewList(@Body jsonObject: JSONObject): Observable<BaseDataJson<ReviewTagJson>>

    /**
     * The body carries to_mid plus tag_ids as a JSON array; the reply is typed as EmptyJson, the
     * same as block and unblock.
     */
    @POST(review)
    fun review(@Body jsonObject: JSONObject): Observable<EmptyJson>


    /**
     * UserApi also posts an empty body here.
     */
    @POST(impressionsPreview)
    fun impressionsPreview(@Body jsonObject: JSONObject): Observable<ImpressionPreviewJson>

    /**
     * impressionsSet and impressionList are declared with the same reply type, BaseDataJson of
     * ImpressionJson.
     */
    @POST(impressionsSet)
    fun impressionsSet(@Body jsonObject: JSONObject): Observable<BaseDataJson<ImpressionJson>>

    @POST(impressionList)
    fun impressionList(@Body jsonObject: JSONObject): Observable<BaseDataJson<ImpressionJson>>

    /**
     * UserApi sends case_value and mid here, with mid included even when it is zero.
     */
    @POST(enrichImpressionCtl)
    fun enrichImpressionCtl(@Body jsonObject: JSONObject): Observable<StatusJson>

    /**
     * This path is under /live/account rather than /live/user; the body holds arty_photos as an
     * array plus action.
     */
    @POST(updatePhotos)
    fun updatePhotos(@Body jsonObject: JSONObject): Observable<MemberJson>

    //添加好友
    @POST(userAddFriend)
    fun userAddFriend(@Body jsonObject: JSONObject): Observable<StatusJson>

    //好友列表
    @POST(userFriendList)
    fun userFriendList(@Body jsonObject: JSONObject): Observable<UserMemberDataJson>

    //处理好友请求
    @POST(userProcess)
    fun userProcess(@Body jsonObject: JSONObject): Observable<StatusJson>

    //打招呼请求
    @POST(new_user_hi_notice)
    fun new_user_hi_notice(@Body jsonObject: JSONObject): Observable<StatusJson>
}
