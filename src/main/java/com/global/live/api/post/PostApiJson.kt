package com.global.live.api.post

import com.global.base.json.post.CommentJson
import com.global.base.json.post.FeedJson
import com.global.base.json.post.SimpleTopicJson
import com.global.base.json.post.VoiceFeedJson

/**
 * One page of posts; offset is the cursor of the next page.
 */
class PostListJson(
    var list: ArrayList<FeedJson>? = null,
    var offset: Long? = null,
    var more: Boolean? = null
)

/**
 * One post: the reply of feedDetail and publish.
 */
class FeedDetailJson(var feed: FeedJson? = null)

class CommentAddJson(var comment: CommentJson? = null)

/**
 * Whether the following tab has news to show, and how many.
 */
class AttDotJson(
    var show_dot: Boolean? = null,
    var dot_num: Int? = null
)

class FeedLikeJson(var like_cnt: Int? = null)

class VoiceFeedResultJson(var voice_feed: VoiceFeedJson? = null)

class RecommendTopicListJson(
    var hot_list: ArrayList<SimpleTopicJson>? = null,
    var list: ArrayList<SimpleTopicJson>? = null
)

class TopicDetailJson(var detail: SimpleTopicJson? = null)
