package com.global.base.utils

import cn.galbelor.tieba.ServerConstants
import com.bumptech.glide.load.model.GlideUrl

/**
 * Glide url whose cache key ignores the server host, so an image stays cached when the app
 * switches to another server.
 */
class HiyaGlideUrl(url: String) : GlideUrl(url) {
    private val key = ServerConstants.getKey(url)

    override fun getCacheKey(): String = key
}
