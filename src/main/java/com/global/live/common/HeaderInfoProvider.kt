/*
 * Supplies the global request header string from ServerHelper.getHeaderInfo.
 */
package com.global.live.common

import com.global.live.api.ServerHelper

/**
 * 获取全局请求头
 */
internal object HeaderInfoProvider : () -> String {
    override fun invoke(): String {
        return ServerHelper.getHeaderInfo()
    }
}
