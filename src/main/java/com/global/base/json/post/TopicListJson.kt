/*
 * Holds one page of topics, with more and offset for fetching the next page.
 */
package com.global.base.json.post

data class TopicListJson(
    var list: ArrayList<SimpleTopicJson>? = null,
    var more: Boolean? = null,
    var offset: Long? = null
)
