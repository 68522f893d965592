package com.global.live.ui.post.span

import android.text.style.ForegroundColorSpan

/**
 * Colours an "@name" mention in post text and remembers which friend it names.
 */
class AtFriendSpan(val friendId: Long, val name: String?, color: Int) : ForegroundColorSpan(color)
