/*
 * Supplies a new LiveApi instance each time it is invoked.
 */
package com.global.live.ui.live.sheet

import com.global.live.api.live.LiveApi

private object HabiUserSheetLiveApi : () -> LiveApi {
    override fun invoke(): LiveApi {
        return LiveApi()
    }
}
