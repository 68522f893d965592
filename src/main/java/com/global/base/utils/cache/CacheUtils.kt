/*
 * Measures and clears the app's on-disk caches: PathManager directories and the live log path,
 * plus the Fresco and Glide image caches. The size and clear-all operations are Rx Observables
 * that do their work on the IO scheduler and deliver one value on the main thread. They run only
 * when subscribed. clearExitCache subscribes itself and deletes only the picture-URL directory.
 */
package com.global.base.utils.cache

import android.app.Activity
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.facebook.drawee.backends.pipeline.Fresco
import com.global.base.utils.FileUtil
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.RxUtils
import com.solvevio.common.PathManager
import com.solvevio.common.base.BaseApplication
import java.io.File
import java.math.BigDecimal
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object CacheUtils {
    /**
     * The list is built once on first access, so the log path is included only if it is non-empty
     * at that moment.
     */
    val cachePaths: MutableList<String> by lazy {
        mutableListOf<String>().apply {
            if (LiveLogUtils.logPath.isNotEmpty()) {
                add(LiveLogUtils.logPath)
            }
            add(PathManager.getInstance().picUrlDir())
            add(PathManager.getInstance().soundEffectDir())
        }
    }

    val exitCachePaths: MutableList<String> by lazy {
        mutableListOf<String>().apply {
            add(PathManager.getInstance().picUrlDir())
        }
    }

    /**
     * 获取所有缓存的大小
     */
    fun getTotalCacheSize(activity: Activity): Observable<String> {
        return Observable.unsafeCreate<String> {
            var totalCache = 0L
            cachePaths.forEach { path ->
                if (!TextUtils.isEmpty(path)) {
                    totalCache += FileUtil.getFileSize(File(path))
                }
            }
            // Trimming the Fresco disk cache first deletes entries and changes the size read next,
            // so measuring also shrinks the cache.
            Fresco.getImagePipelineFactory().mainFileCache.trimToMinimum()
            Fresco.getImagePipelineFactory()?.mainFileCache?.size?.let {
                if (it > 0) {
                    totalCache += it
                }
            }

            // The whole parent of Glide's photo cache directory is counted, not just that one
            // folder.
            totalCache += FileUtil.getFileSize(Glide.getPhotoCacheDir(activity)?.parentFile)

            it.onNext(getFormatSize(totalCache.toDouble()))
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 清楚APP所有缓存
     */
    fun clearAllCache(): Observable<Boolean> {
        return Observable.unsafeCreate<Boolean> {
            // Emits true once every step has run, because the results of deleteDir are ignored.
            cachePaths.forEach { path ->
                if (!TextUtils.isEmpty(path)) {
                    deleteDir(File(path))

                }
            }
            with(Fresco.getImagePipeline()) {
                clearMemoryCaches()
                clearDiskCaches()
                clearCaches()
            }
            // Glide's disk clearing must run off the main thread, which the IO scheduler below
            // provides.
            Glide.get(BaseApplication.getAppContext()).clearDiskCache()
            it.onNext(true)
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 递归删除目录中的图片缓存
     */
    fun deleteDir(dir: File?): Boolean {
        // Deletes files recursively but leaves the directories themselves in place. It stops at
        // the first file that fails to delete and returns false; a null argument also returns
        // false.
        if (dir != null && dir.isDirectory) {
            dir.list()?.forEach {
                val success = deleteDir(File(dir, it))
                if (!success) {
                    return false
                }
            }
            return true
        } else if (dir != null) {
            return dir.delete()
        } else {
            return false
        }
    }

    fun clearExitCache() {
        // Runs as fire-and-forget: it subscribes itself on IO and swallows any exception.
        RxUtils.createObservable {
            try {
                exitCachePaths.forEach { path ->
                    if (!TextUtils.isEmpty(path)) {
                        val cacheDir = File(path)
                        deleteDir(cacheDir)
                    }
                }
            } catch (e: Exception) {
            }
        }.subscribeOn(Schedulers.io()).subscribe()

    }

    /**
     * Divides by 1024 per unit until the value is under 1 of the next unit, then rounds half-up to
     * two places. For example, 1536 bytes gives 1.50KB, and anything below 1024 bytes gives 0KB.
     */
    fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0KB"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(java.lang.Double.toString(kiloByte))
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(java.lang.Double.toString(megaByte))
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(java.lang.Double.toString(gigaByte))
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB")
    }
}
