/*
 * Returns true only when the given Context is a PostDetailsActivity instance.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.post.PostDetailsActivity

internal object IsPostDetailsActivityChecker : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean {
        return it is PostDetailsActivity
    }
}
