package com.global.live.api.post

import com.global.base.json.post.CommentJson
import com.global.base.json.post.FeedJson
import com.global.base.json.post.SimpleTopicJson
import com.global.base.json.post.VoiceFeedJson

/**
 * One page of posts; offset is the cursor of the next page. The following feed also tells how
 * many members the user follows (atts) and how many posts are new since the last visit (dot_num).
 */
class PostListJson(
    var list: ArrayList<FeedJson>? = null,
    var offset: Long? = null,
    var more: Boolean = false,
    var atts: Int = 0,
    var dot_num: Int = 0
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

class FeedLikeJson(var like_cnt: Long? = null)

class VoiceFeedResultJson(var voice_feed: VoiceFeedJson? = null)

class RecommendTopicListJson(
    var hot_list: ArrayList<SimpleTopicJson>? = null,
    var list: ArrayList<SimpleTopicJson>? = null
)

class TopicDetailJson(var detail: SimpleTopicJson? = null)
