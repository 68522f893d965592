/*
 * Zero-argument function that returns a newly constructed LiveApi on every call and holds no
 * state.
 */
package com.global.live.ui.live.sheet

import com.global.live.api.live.LiveApi
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

private object LiveUserSheetSheetLiveApiProvider : Lambda<LiveApi>(0), Function0<LiveApi> {
    override fun invoke(): LiveApi {
        return LiveApi()
    }
}
