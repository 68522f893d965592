/*
 * Declares one Retrofit POST call per PostApi method. Each takes the JSONObject body that PostApi
 * builds and returns an Observable of the reply model. The paths are constants in the companion
 * object, named exactly like the methods, so @POST(feedList) picks the constant and not the
 * function. Changing a return type here means changing the matching PostApi signature too.
 */
package com.global.live.api.post

import com.global.base.json.BaseDataJson
import com.global.base.json.BaseDataJson4
import com.global.base.json.post.FeedJson
import com.global.base.json.EmptyJson
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ContentJson
import com.global.base.json.live.ToastJson
import com.global.base.json.post.AtUserSt
import com.global.base.json.post.CommentJson
import com.global.base.json.post.GiftUserDataJson
import com.global.base.json.post.TopicListJson
import org.json.JSONArray

import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Retrofit service behind PostApi. Paths: /live/post/ and the method name in snake case.
 */
interface PostService {
    /**
     * Annotation arguments must be compile-time constants, which is why these are const val in the
     * companion and not plain properties. Each string starts with a slash, so Retrofit resolves it
     * from the root of the base URL's host and drops any path the base URL carries.
     */
    companion object {
        const val feedList = "/live/post/feed_list"
        const val focusList = "/live/post/focus_list"
        const val userFeedList = "/live/post/user_feed_list"
        const val topicFeedList = "/live/post/topic_feed_list"
        const val attDot = "/live/post/att_dot"
        const val feedDetail = "/live/post/feed_detail"
        const val feedLike = "/live/post/feed_like"
        const val delete = "/live/post/delete"
        const val publish = "/live/post/publish"
        const val publishMyVoice = "/live/post/publish_my_voice"
        const val voiceDelete = "/live/post/voice_delete"
        const val commentList = "/live/post/comment_list"
        const val commentAdd = "/live/post/comment_add"
        const val commentRemove = "/live/post/comment_remove"
        const val giftUserList = "/live/post/gift_user_list"
        const val topicList = "/live/post/topic_list"
        const val topicDetail = "/live/post/topic_detail"
        const val topicSuggest = "/live/post/topic_suggest"
        const val topicDefaultContent = "/live/post/topic_default_content"
        const val recommendTopicList = "/live/post/recommend_topic_list"
        const val sayhiContent = "/live/post/sayhi_content"
        const val remindPost = "/live/post/remind_post"
        const val atList = "/live/post/at_list"
    }

    /**
     * Three feed endpoints reply with PostListJson, so one page type serves the recommended,
     * following and topic feeds.
     */
    @POST(feedList)
    fun feedList(@Body body: JSONObject): Observable<PostListJson>

    @POST(focusList)
    fun focusList(@Body body: JSONObject): Observable<PostListJson>

    /**
     * The one-member feed replies with BaseDataJson4 instead of PostListJson, so it cannot share
     * the PostListJson page handling.
     */
    @POST(userFeedList)
    fun userFeedList(@Body body: JSONObject): Observable<BaseDataJson4<FeedJson>>

    @POST(topicFeedList)
    fun topicFeedList(@Body body: JSONObject): Observable<PostListJson>

    @POST(attDot)
    fun attDot(@Body body: JSONObject): Observable<AttDotJson>

    @POST(feedDetail)
    fun feedDetail(@Body body: JSONObject): Observable<FeedDetailJson>

    @POST(feedLike)
    fun feedLike(@Body body: JSONObject): Observable<FeedLikeJson>

    @POST(delete)
    fun delete(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * publish and feedDetail share FeedDetailJson, so a newly published post comes back in the
     * same shape as a fetched one.
     */
    @POST(publish)
    fun publish(@Body body: JSONObject): Observable<FeedDetailJson>

    @POST(publishMyVoice)
    fun publishMyVoice(@Body body: JSONObject): Observable<VoiceFeedResultJson>

    @POST(voiceDelete)
    fun voiceDelete(@Body body: JSONObject): Observable<EmptyJson>

    @POST(commentList)
    fun commentList(@Body body: JSONObject): Observable<BaseDataJson<CommentJson>>

    @POST(commentAdd)
    fun commentAdd(@Body body: JSONObject): Observable<CommentAddJson>

    @POST(commentRemove)
    fun commentRemove(@Body body: JSONObject): Observable<EmptyJson>

    @POST(giftUserList)
    fun giftUserList(@Body body: JSONObject): Observable<GiftUserDataJson>

    @POST(topicList)
    fun topicList(@Body body: JSONObject): Observable<TopicListJson>

    @POST(topicDetail)
    fun topicDetail(@Body body: JSONObject): Observable<TopicDetailJson>

    @POST(topicSuggest)
    fun topicSuggest(@Body body: JSONObject): Observable<EmptyJson>

    @POST(topicDefaultContent)
    fun topicDefaultContent(@Body body: JSONObject): Observable<ContentJson>

    @POST(recommendTopicList)
    fun recommendTopicList(@Body body: JSONObject): Observable<RecommendTopicListJson>

    /**
     * sayhiContent is the only method in this interface whose reply is typed as a raw JSONObject.
     */
    @POST(sayhiContent)
    fun sayhiContent(@Body body: JSONObject): Observable<JSONObject>

    @POST(remindPost)
    fun remindPost(@Body body: JSONObject): Observable<ToastJson>

    /**
     * atList reuses the BaseDataJson list wrapper, as commentList does, but here it holds
     * MemberJson entries.
     */
    @POST(atList)
    fun atList(@Body body: JSONObject): Observable<BaseDataJson<MemberJson>>
}
