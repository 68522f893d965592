/*
 * Creates a fresh BaseApi instance on every call.
 */
package com.global.live.common

import com.global.live.api.live.BaseApi

/**
 * api 工厂
 */
internal object BaseApiFactory : () -> BaseApi {
    override fun invoke(): BaseApi = BaseApi()
}
