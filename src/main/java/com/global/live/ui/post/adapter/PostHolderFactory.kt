/*
 * Builds the post view holder for a view type that is itself a layout resource id. Four layouts
 * each map to their own holder, and any other value falls back to the text holder.
 */
package com.global.live.ui.post.adapter

import android.view.ViewGroup
import com.global.live.app.R

/**
 * 创建Holder的工厂
 */
object PostHolderFactory {
    var POST_TEXT: Int = R.layout.item_post_text                             //文本标题帖
    var POST_TWO_PIC: Int = R.layout.item_post_two_pic                       //两张图帖
    var POST_THREE_PIC: Int = R.layout.item_post_three_pic                   //三张图帖子
    var POST_LONG_PIC: Int = R.layout.item_post_long_pic                     //宽图、长图、单图帖子
    /**
     * A null or unknown viewType matches no branch and gets a PostTextHolder built with POST_TEXT,
     * not the incoming value.
     */
    fun generateViewHolder(parent: ViewGroup, viewType: Int?): PostBaseHolder {
        return when (viewType) {
            POST_TEXT ->  PostTextHolder(parent, viewType)
            POST_TWO_PIC ->  PostTwoPicHolder(parent, viewType)
            POST_THREE_PIC ->  PostThreePicHolder(parent, viewType)
            POST_LONG_PIC ->  PostWideAndLongPicHolder(parent, viewType)
            else ->  PostTextHolder(parent,POST_TEXT)
        }
    }
}
