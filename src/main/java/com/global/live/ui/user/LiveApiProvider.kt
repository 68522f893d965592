/*
 * Supplies the live API: each invoke() builds a fresh LiveApi.
 */
package com.global.live.ui.user

import com.global.live.api.live.LiveApi

internal object LiveApiProvider : Function0<LiveApi> by { LiveApi() }
