package com.global.live.ui.family

import com.global.base.json.family.FamilHomeDataJson

/**
 * Implemented by the family screen hosting the family pages: the pages report their loading
 * state and data to it, and ask it to reload.
 */
interface LoadingCallback {
    fun loading()
    fun loadError(error: Throwable)
    fun setData(data: FamilHomeDataJson?)
    fun getData()
}
