package com.global.live.ui.post.adapter

import android.view.ViewGroup

/**
 * A text-only post: member row, text and bottom bar, all handled by PostBaseHolder.
 */
class PostTextHolder(parent: ViewGroup?, layout: Int?) :
    PostBaseHolder(parent, layout ?: PostHolderFactory.POST_TEXT)
