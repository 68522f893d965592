package com.solvevio.analytics.adjust

import com.adjust.sdk.Adjust
import com.solvevio.common.base.BaseApplication

object AdjustAnalytic {

    private var googlePlayAdId: String? = null

    /**
     * The Google Play advertising id as Adjust reads it. The first call starts the lookup and
     * returns null; later calls return the id once it is known.
     */
    @JvmStatic
    fun getGooglePlayAdId(): String? {
        if (googlePlayAdId == null) {
            val context = BaseApplication.getAppContext() ?: return null
            Adjust.getGoogleAdId(context) { googlePlayAdId = it }
        }
        return googlePlayAdId
    }
}
