/*
 * Turns the arguments of each post, comment and topic call into a JSONObject body and passes it to
 * the PostService method of the same name, returning that method's Observable unchanged. Each
 * method builds a fresh JSONObject, so calls share no body state. The only shared state is the
 * service proxy, which is created on the first call to any method and then reused by this
 * instance. Non-null parameters, such as cancel, is_first or atList's offset, are always written.
 * Lists are converted to JSONArray values before they are put.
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

import com.solvevio.json.JSON
import com.solvevio.network.HttpEngine2
import org.json.JSONObject
import rx.Observable

/**
 * Builds the JSON bodies of the post endpoints (feeds, posts, comments, topics, voice intro).
 * JSONObject.put drops a key whose value is null, so a null argument is left out of the body.
 */
class PostApi {

    /**
     * by lazy uses the default synchronized mode, so two threads making their first call at the
     * same moment still get one service for this PostApi. Each PostApi instance calls createAPI
     * itself.
     */
    private val service: PostService by lazy {
        HttpEngine2.createAPI(PostService::class.java)
    }

    /**
     * The recommended feed.
     */
    fun feedList(offset: Long?): Observable<PostListJson> {
        val json = JSONObject()
        // With a null offset the body is just {}, while feedList(20) sends {"offset":20}. The
        // value for the following call is the offset field of the returned PostListJson.
        json.put("offset", offset)
        return service.feedList(json)
    }

    /**
     * Posts of the members the user follows.
     */
    fun focusList(offset: Long?, from: String? = null): Observable<PostListJson> {
        val json = JSONObject()
        json.put("offset", offset)
        // from defaults to null, so focusList(5) sends only {"offset":5}.
        json.put("from", from)
        return service.focusList(json)
    }

    /**
     * Posts of one member.
     */
    fun userFeedList(mid: Long?, offset: Long?): Observable<BaseDataJson4<FeedJson>> {
        val json = JSONObject()
        json.put("mid", mid)
        json.put("offset", offset)
        return service.userFeedList(json)
    }

    /**
     * sort is an Int? here, so leaving it null omits the key instead of sending 0.
     */
    fun topicFeedList(tid: Long?, sort: Int?, offset: Long?): Observable<PostListJson> {
        val json = JSONObject()
        json.put("tid", tid)
        json.put("sort", sort)
        json.put("offset", offset)
        return service.topicFeedList(json)
    }

    fun attDot(): Observable<AttDotJson> {
        // There are no parameters, but the request still carries an empty {} body because the
        // service method declares a @Body argument. recommendTopicList works the same way.
        val json = JSONObject()
        return service.attDot(json)
    }

    fun feedDetail(fid: Long?): Observable<FeedDetailJson> {
        val json = JSONObject()
        json.put("fid", fid)
        return service.feedDetail(json)
    }

    /**
     * cancel 0 likes the post, 1 takes the like back (PostBottomLayout sends 0 once the post shows as liked).
     */
    fun feedLike(fid: Long?, cancel: Int): Observable<FeedLikeJson> {
        val json = JSONObject()
        json.put("fid", fid)
        json.put("cancel", cancel)
        return service.feedLike(json)
    }

    fun delete(fid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("fid", fid)
        return service.delete(json)
    }

    /**
     * imgs is put as the caller's own JSONArray, while img_ids and at_users are converted here.
     * The reply wraps the new post in FeedDetailJson, the same type feedDetail returns.
     */
    fun publish(type: Int, content: String?, imgs: JSONArray?, tid: Long?, from: String?, feeling_id: Int?, feeling_to_self: Boolean?, img_ids: ArrayList<Long>?, at_users: ArrayList<AtUserSt>?): Observable<FeedDetailJson> {
        val json = JSONObject()
        json.put("type", type)
        json.put("content", content)
        json.put("imgs", imgs)
        json.put("tid", tid)
        json.put("from", from)
        json.put("feeling_id", feeling_id)
        json.put("feeling_to_self", feeling_to_self)
        // JSONArray(Collection) adds each id, so [3, 7] becomes "img_ids":[3,7]. An empty list
        // still sends "img_ids":[], unlike null, which drops the key.
        json.put("img_ids", img_ids?.let { JSONArray(it) })
        // at_users takes a text round trip: JSON.toJSONString writes the list as a string, and
        // JSONArray(String) parses it back. If that text is not a JSON array, the constructor
        // throws JSONException here, before any request is made.
        json.put("at_users", at_users?.let { JSONArray(JSON.toJSONString(it)) })
        return service.publish(json)
    }

    /**
     * Publishes the voice introduction of the profile.
     */
    fun publishMyVoice(dur: Int, url: String?, from: Int): Observable<VoiceFeedResultJson> {
        val json = JSONObject()
        // dur and from are non-null Ints and are always sent; only url can be left out.
        json.put("dur", dur)
        json.put("url", url)
        json.put("from", from)
        return service.publishMyVoice(json)
    }

    fun voiceDelete(voice_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("voice_id", voice_id)
        return service.voiceDelete(json)
    }

    fun commentList(fid: Long?, offset: Long?, cid: Long?): Observable<BaseDataJson<CommentJson>> {
        val json = JSONObject()
        json.put("fid", fid)
        json.put("offset", offset)
        // cid is optional, so commentList(fid, offset, null) sends only fid and offset.
        json.put("cid", cid)
        return service.commentList(json)
    }

    fun commentAdd(fid: Long?, content: String?, reply_cid: Long?, reply_mid: Long?, from: String?, at_users: ArrayList<AtUserSt>?): Observable<CommentAddJson> {
        val json = JSONObject()
        json.put("fid", fid)
        json.put("content", content)
        json.put("reply_cid", reply_cid)
        json.put("reply_mid", reply_mid)
        json.put("from", from)
        // This is the same string round trip as publish's at_users. reply_cid and reply_mid above
        // are each dropped independently when null.
        json.put("at_users", at_users?.let { JSONArray(JSON.toJSONString(it)) })
        return service.commentAdd(json)
    }

    fun commentRemove(fid: Long?, cid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("fid", fid)
        json.put("cid", cid)
        return service.commentRemove(json)
    }

    fun giftUserList(fid: Long?, offset: Long?): Observable<GiftUserDataJson> {
        val json = JSONObject()
        json.put("fid", fid)
        json.put("offset", offset)
        return service.giftUserList(json)
    }

    /**
     * offset is a non-null Long here, so the key is always present; topicList(0) sends
     * {"offset":0}.
     */
    fun topicList(offset: Long): Observable<TopicListJson> {
        val json = JSONObject()
        json.put("offset", offset)
        return service.topicList(json)
    }

    fun topicDetail(tid: Long?, is_first: Boolean): Observable<TopicDetailJson> {
        val json = JSONObject()
        json.put("tid", tid)
        // is_first is a plain Boolean and is always sent as true or false.
        json.put("is_first", is_first)
        return service.topicDetail(json)
    }

    /**
     * Suggests a new topic.
     */
    fun topicSuggest(name: String?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("name", name)
        return service.topicSuggest(json)
    }

    /**
     * Hint text for a post about the topics.
     */
    fun topicDefaultContent(topic_ids: List<Long>?): Observable<ContentJson> {
        val json = JSONObject()
        // A null list drops the key, listOf(4L, 9L) becomes "topic_ids":[4,9], and an empty list
        // sends [].
        json.put("topic_ids", topic_ids?.let { JSONArray(it) })
        return service.topicDefaultContent(json)
    }

    fun recommendTopicList(): Observable<RecommendTopicListJson> {
        val json = JSONObject()
        return service.recommendTopicList(json)
    }

    /**
     * The reply is a bare JSONObject with no model class, so callers read its keys by name.
     */
    fun sayhiContent(mid: Long?): Observable<JSONObject> {
        val json = JSONObject()
        json.put("mid", mid)
        return service.sayhiContent(json)
    }

    /**
     * Asks a member to post something.
     */
    fun remindPost(mid: Long?): Observable<ToastJson> {
        val json = JSONObject()
        json.put("mid", mid)
        return service.remindPost(json)
    }

    /**
     * Friends that can be mentioned or shared with, optionally searched by name.
     */
    fun atList(name: String? = null, offset: Long = 0L, type: String? = null): Observable<BaseDataJson<MemberJson>> {
        val json = JSONObject()
        // The defaults give atList() a body of {"offset":0}; name and type appear only when they
        // are passed.
        json.put("name", name)
        json.put("offset", offset)
        json.put("type", type)
        return service.atList(json)
    }
}
