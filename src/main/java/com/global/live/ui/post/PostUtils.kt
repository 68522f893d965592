/*
 * Prepares and merges feed data in place for post lists. It keeps only feed items of type 1 and
 * picks a holder layout for each from its image count. It drops incoming items already present in
 * a main list: posts by fid, voices by voice_id and message board entries by id. It also removes
 * one comment by cid and copies refreshed fields from one feed onto an existing one. Every method
 * changes the list or object it is given and returns nothing.
 */
package com.global.live.ui.post

import com.global.base.json.dress.MessageBoardInfo
import com.global.base.json.post.CommentJson
import com.global.base.json.post.FeedJson
import com.global.base.json.post.PostExtJson
import com.global.base.json.post.PostJson
import com.global.base.json.post.VoiceFeedJson
import com.global.live.ui.post.adapter.PostHolderFactory

object PostUtils {
  const val follow_feed = "follow_feed"
  const val discover_feed = "discover_feed"
  const val discover_own_my_sapce = "discover_own_my_sapce"
  const val discover_own_other_sapce = "discover_own_other_sapce"
  const val post_detial_page = "post_detial_page"
  const val family_feed = "discover_family"
  const val tag_detail_page = "tag_detail_page"

  /**
   * The layout comes from the image count: 1 image gives long-pic, and 2 or 4 give two-pic. 3 or 5
   * and more fall into else and get three-pic, while 0, null urls or a null post give text. For
   * example, 9 urls reach else, pass 9 > 1 and get POST_THREE_PIC.
   */
  fun initPostData(feedJson: FeedJson) {
    when (feedJson.post?.image_urls?.size) {
      1 -> feedJson.layoutType = PostHolderFactory.POST_LONG_PIC
      2 -> {
        feedJson.layoutType = PostHolderFactory.POST_TWO_PIC
      }
      4 -> {
        feedJson.layoutType = PostHolderFactory.POST_TWO_PIC
      }
      else -> {
        // Sizes 1, 2 and 4 never get here, so any size above 1 is 3 or more; the return skips the
        // text fallback.
        if ((feedJson.post?.image_urls?.size ?: 0) > 1) {
          feedJson.layoutType = PostHolderFactory.POST_THREE_PIC
          return
        }
        feedJson.layoutType = PostHolderFactory.POST_TEXT
      }
    }
  }


  /**
   * Null or empty lists are left as they are; otherwise the list shrinks in place to type-1 items,
   * each given a layout.
   */
  fun initPostData(list: MutableList<FeedJson>?) {
    if (!list.isNullOrEmpty()) {
      val iterator = list.iterator()
      while (iterator.hasNext()) {
        val next = iterator.next()
        // A null type is removed as well; removal goes through the iterator so the ongoing
        // iteration stays valid.
        if (next.type == null || next.type != 1) {
          iterator.remove()
        } else {
          initPostData(next)
        }
      }
    }
  }

  /**
   * 去除重复post
   */
  fun removeUplicates(mainList: MutableList<FeedJson>?, list: MutableList<FeedJson>) {
    // Removes from list each item whose post fid equals that of any mainList item, leaving
    // mainList unchanged; the work is list size times mainList size. A null or empty mainList
    // keeps list intact.
    if (mainList.isNullOrEmpty()) {
      return
    }
    val iterator = list.iterator()
    while (iterator.hasNext()) {
      val next = iterator.next()
      var del = false
      for (i in mainList.indices) {
        val item = mainList[i]
        // Two null fids compare equal, so an item with no post or fid is dropped when mainList
        // holds such an item too.
        if (item?.post?.fid == next.post?.fid) {
          del = true
          break
        }
      }
      if (del) {
        iterator.remove()
      }
    }
  }

  /**
   * 去除重复voice
   */
  fun removeVoices(mainList: MutableList<VoiceFeedJson>?, list: MutableList<VoiceFeedJson>) {
    // Same scan as for posts, matching on voice_id; null ids on both sides also count as equal.
    if (mainList.isNullOrEmpty()) {
      return
    }
    val iterator = list.iterator()
    while (iterator.hasNext()) {
      val next = iterator.next()
      var del = false
      for (i in mainList.indices) {
        val item = mainList[i]
        if (item?.voice_id == next.voice_id) {
          del = true
          break
        }
      }
      if (del) {
        iterator.remove()
      }
    }
  }

  /**
   * 去除重复评论
   */
  fun removeCommentDup(cid: Long?, list: MutableList<CommentJson>) {
    // A null, zero or negative cid means nothing is removed; otherwise only the first comment with
    // that cid is removed, and the loop stops there.
    if ((cid ?: 0L) <= 0L) {
      return
    }
    val iterator = list.iterator()
    while (iterator.hasNext()) {
      val comment = iterator.next()
      if (cid == comment.cid) {
        iterator.remove()
        break
      }
    }
  }

  /**
   * 更新Feed
   */
  fun updateFeed(json: FeedJson?, updateFeed: FeedJson?) {
    // Fields are written into json's own post, so existing references to json see the new values.
    // A null field in updateFeed overwrites the old value with null.
    if (json == null || updateFeed == null) {
      return
    }
    if (json?.post == null) {
      json?.post = PostJson()
    }
    json?.post?.image_urls = updateFeed.post?.image_urls
    json?.post?.member = updateFeed.post?.member
    json?.post?.status = updateFeed.post?.status
    json?.post?.text = updateFeed.post?.text
    json?.post?.fid = updateFeed.post?.fid
    json?.post?.is_del = updateFeed.post?.is_del
    // The ext counters change only when updateFeed carries a post_ext; otherwise json keeps its
    // old ones. A missing ext on json is created first.
    if (updateFeed.post?.post_ext != null) {
      if (json.post?.post_ext == null) {
        json.post?.post_ext = PostExtJson()
      }
      json?.post?.post_ext?.accost = updateFeed.post?.post_ext?.accost
      json?.post?.post_ext?.room_id = updateFeed.post?.post_ext?.room_id
      json?.post?.post_ext?.online = updateFeed.post?.post_ext?.online
      json?.post?.post_ext?.like_cnt = updateFeed.post?.post_ext?.like_cnt
      json?.post?.post_ext?.liked = updateFeed.post?.post_ext?.liked
      json?.post?.post_ext?.comment_cnt = updateFeed.post?.post_ext?.comment_cnt
      json?.post?.post_ext?.room_type = updateFeed.post?.post_ext?.room_type
      json?.post?.post_ext?.game_tag = updateFeed.post?.post_ext?.game_tag
      json?.post?.post_ext?.free_gift_id = updateFeed.post?.post_ext?.free_gift_id
      json?.post?.post_ext?.gift_cost = updateFeed.post?.post_ext?.gift_cost
      json?.post?.post_ext?.gift_user_cnt = updateFeed.post?.post_ext?.gift_user_cnt
      json?.post?.post_ext?.share_cnt = updateFeed.post?.post_ext?.share_cnt
    }
    json?.post?.topic_list = updateFeed.post?.topic_list
    json?.post?.feeling = updateFeed.post?.feeling
  }

  /**
   * Same scan as for posts, matching message board entries on id.
   */
  fun removeMessageBoardUp(
    mainList: MutableList<MessageBoardInfo>?,
    list: MutableList<MessageBoardInfo>,
  ) {
    if (mainList.isNullOrEmpty()) {
      return
    }
    val iterator = list.iterator()
    while (iterator.hasNext()) {
      val next = iterator.next()
      var del = false
      for (i in mainList.indices) {
        val item = mainList[i]
        if (item?.id == next.id) {
          del = true
          break
        }
      }
      if (del) {
        iterator.remove()
      }
    }
  }
}
