/*
 * Opens PostCreateActivity for the given Uri, passed by name as its uri argument.
 */
package com.global.live.common

import android.content.Context
import android.net.Uri

import com.global.live.ui.post.PostCreateActivity

internal object OpenPostCreateAction : (Context, Uri) -> Unit {
    override fun invoke(context: Context, uri: Uri) {
        PostCreateActivity.open(context, uri = uri)
    }
}
