/*
 * Holds one comment: ids, text, creation time, author, replied-to member, mentioned users and a
 * reply text.
 */
package com.global.base.json.post

data class CommentJson(
    var cid: Long? = null,
    var fid: Long? = null,
    var text: String? = null,
    var ct: Long? = null,
    var member: FeedMemberJson? = null,
    var reply_member: FeedMemberJson? = null,
    var at_users: List<AtUserSt>? = null,
    var replyText: String? = null
)
