/*
 * Holds the unread counts for posts, follows and system messages.
 */
package com.global.base.json.live

data class UnreadJson(
    var post: Int? = null,
    var follow: Int? = null,
    var system: Int? = null
)
