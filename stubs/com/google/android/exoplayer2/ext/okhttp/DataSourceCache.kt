// Stand-in for com.google.android.exoplayer2.ext.okhttp.DataSourceCache (a maker-side class, in no
// ExoPlayer release): progressive media sources whose bytes are cached on disk (ExoPlayer 2.14).
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.solvevio.common.base.BaseApplication
import java.io.File

class DataSourceCache private constructor() {
    private val factory by lazy {
        val context = BaseApplication.getAppContext()
        val cache = SimpleCache(
            File(context.cacheDir, "media_cache"),
            LeastRecentlyUsedCacheEvictor(200L * 1024 * 1024),
            ExoDatabaseProvider(context)
        )
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(DefaultDataSourceFactory(context, DefaultHttpDataSource.Factory()))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    fun createMediaSourceSimple(uri: Uri): MediaSource =
        ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri))

    companion object {
        private val shared by lazy { DataSourceCache() }

        @JvmStatic
        fun getInstance(): DataSourceCache = shared
    }
}
