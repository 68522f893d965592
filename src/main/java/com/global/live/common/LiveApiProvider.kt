/*
 * Builds a new LiveApi instance on each call instead of sharing one.
 */
package com.global.live.common

import com.global.live.api.live.LiveApi

internal object LiveApiProvider : () -> LiveApi {
    override fun invoke(): LiveApi {
        return LiveApi()
    }
}
