/*
 * Exposes web header info as a Context-to-String function, delegating to
 * ServerHelper.getWebHeaderInfo.
 */
package com.global.live.common

import android.content.Context
import com.global.live.api.ServerHelper

object WebHeaderInfoProvider : Function1<Context, String> {
    override fun invoke(it: Context): String {
        return ServerHelper.getWebHeaderInfo(it)
    }
}
