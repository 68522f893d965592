/*
 * Pairs a list of home pager entries with one follow entry.
 */
package com.global.base.json.live

data class AllHomePagerJson(
    var list: ArrayList<HomePagerJson>? = null,
    var follow: FollowHomePagerJson? = null
)
