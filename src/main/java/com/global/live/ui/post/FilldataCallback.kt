package com.global.live.ui.post

import com.global.base.json.post.CommentJson

/**
 * Implemented by the post detail screen: a tap on a comment (or on the comment icon) sets the
 * comment being replied to (null: the post itself) and opens the input; commentFrom tells where
 * the input was opened from.
 */
interface FilldataCallback {
    fun setReplyComment(commentJson: CommentJson?)
    fun showSoftInput(commentFrom: String?)

    /** Drops the comment being replied to; isCleanComment also clears the typed text. */
    fun revertCommentData(isCleanComment: Boolean)
}
