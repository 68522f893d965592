/*
 * Carries an offset, a more flag, a typ code and four FollowStJson groups that default to null.
 */
package com.global.base.json.live

data class FollowListJson(
  var offset: Long?,
  var more: Boolean?,
  var intimacy_list: FollowStJson? = null,
  var friend_list: FollowStJson? = null,
  var related_list: FollowStJson? = null,
  var rec_list: FollowStJson? = null,
  var typ: Int?
)
