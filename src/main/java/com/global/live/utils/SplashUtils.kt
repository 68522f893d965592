package com.global.live.utils

import com.global.base.json.live.SplashJson
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.background.AppInstances
import com.solvevio.common.PathManager
import com.solvevio.util.MD5Utils
import com.squareup.moshi.Types
import java.io.File

/**
 * The splash page to show at start, from the list the home page caches under "spash_data".
 */
object SplashUtils {

    /**
     * The first cached splash whose content is ready: a static cover already downloaded, or an
     * effect splash with an effect url. Null when there is none.
     */
    @JvmStatic
    fun getSplashJson(): SplashJson? {
        val cached = AppInstances.getCommonPreference().getString("spash_data", null)
        if (cached.isNullOrEmpty()) return null
        val list: List<SplashJson>? = try {
            MoshiUtils.moshi.adapter<List<SplashJson>>(Types.newParameterizedType(List::class.java, SplashJson::class.java))
                .fromJson(cached)
        } catch (e: Exception) {
            null
        }
        return list?.firstOrNull {
            when (it.splash_type) {
                0 -> !it.static_url_long.isNullOrEmpty() &&
                        File(PathManager.getInstance().soundEffectDir() + MD5Utils.getMd5Key(it.static_url_long)).exists()
                1 -> !it.effect_url.isNullOrEmpty()
                else -> false
            }
        }
    }

    @JvmStatic
    fun needShow(): Boolean = getSplashJson() != null
}
