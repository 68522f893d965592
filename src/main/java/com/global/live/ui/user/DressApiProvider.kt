/*
 * Supplies the dress API: each invoke() builds a fresh DressApi.
 */
package com.global.live.ui.user

import com.global.live.api.dress.DressApi

internal object DressApiProvider : Function0<DressApi> by {
    DressApi()
}
