/*
 * Keeps live assets from LiveConfig's assets_list, and assets given by URL, as files in the image
 * cache directory. It hands their local paths to callers or loads them into image and Lottie
 * views. For id-based assets, an in-memory map from id to the last known download URL is mirrored
 * into one small JSON record file per id. downloadPermission and isExists compare that record with
 * the current configured URL and delete a stale file so it gets fetched again. The view helpers
 * look for an existing file first and only fall back to download or downloadFromUrl when none is
 * found.
 */
package com.global.base.download

import android.app.Activity
import android.content.Context
import android.util.JsonReader
import android.util.JsonWriter
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.download.FileDownloadManager
import com.global.base.json.live.AssetsStructJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.LottieUtils
import com.global.base.utils.SVGAUtil
import com.global.live.utils.LiveConfig
import com.solvevio.common.PathManager
import com.solvevio.util.MD5Utils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.xl.basic.coreutils.log.XLLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object DownloaderAssets {

    /**
     * Prefix for record files. The id and fileName are appended with no separator added here, so
     * id 42 uses imageCacheDir + "42downLoad.json".
     */
    val filePath: String = PathManager.getInstance().imageCacheDir

    const val fileName = "downLoad.json"

    //记录文件名称：id + downLoad.json
    //文件内容：资源的id和下载地址str，用来判断本地图片是否是最新的
    var downLoadList = mutableMapOf<Long, String>()  //保存已经下载的资源的id和str

    //读取文件，获取已经下载的静态图片的id和str，用来判断该图片是否需要重新下载
    fun checkFileExit(id: Long) {
        // Once an id has a map entry it is never re-read from disk, so the in-memory value wins
        // over the file from then on.
        if (downLoadList[id] != null) {
            return
        }

        // Declared outside the try so the finally block can still close it when opening or parsing
        // throws.
        var reader: JsonReader? = null
        try {
            //获得JsonReader实例
            val stream = FileInputStream("$filePath$id$fileName")
            reader = JsonReader(InputStreamReader(stream, "UTF-8"))

            //开始解析数据
            var textId: Long? = 0L
            // These defaults apply when a key is absent. A record without "id" is stored under 0,
            // and one without "str" maps to an empty string. Unknown keys are skipped.
            var textStr: String? = ""
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "id" -> {
                        textId = reader.nextLong()
                    }
                    "str" -> {
                        textStr = reader.nextString()
                    }
                    else -> {
                        reader.skipValue()
                    }
                }
            }

            XLLog.i("读取文件", "id: $textId --- str: $textStr")

            downLoadList[textId!!] = textStr!!

            //关闭流
            reader.endObject()
            reader.close()
        } catch (e: Exception) {
            // A missing record file, as on the first use of an id, ends up here and is only
            // logged. The map then keeps no entry for that id.
            XLLog.i("downloadError", e.message)
        } finally {
            reader?.close()
        }
    }

    //把资源的id和对应的str写入文件"downLoad.json"
    fun writeIntoFile(id: Long) {
        try {
            // Overwrites any earlier record for the id. If the map has no entry, a single space is
            // written, and that reads back later as a non-empty str.
            val stream = FileOutputStream("$filePath$id$fileName")

            val writer = JsonWriter(OutputStreamWriter(stream, "UTF-8"))
            writer.beginObject()
            writer.name("id").value(id)
            writer.name("str").value(downLoadList[id] ?: " ")
            writer.endObject()
            writer.close()

            XLLog.i("写入文件:", "id: $id --- str: ${downLoadList[id]}")
        } catch (e: Exception) {
            XLLog.i("downloadError", e.message)
        }
    }


    /**
     * Reads the record for assetsId only while the whole map is still empty; downloadPermission
     * loads it anyway when absent. Every configured entry with a matching id is passed on, so
     * duplicate ids start several downloads. When no entry matches, neither completion callback is
     * ever called.
     */
    fun download(activity: Activity, assetsId: Long, completion: SVGAUtil.OnDownloadComplete?) {
        //先读取本地记录的id和str
        if (downLoadList.isEmpty()){
            checkFileExit(assetsId)
        }

        val assetsList = LiveConfig.getLiveConfig().assets_list
        assetsList?.forEach { assets ->
            if (assetsId == assets.id){
                downloadPermission(assets,completion)
            }
        }

    }

    /**
     * finishTask gets the download task, or null when no download ran, and whether the asset is
     * usable. It is invoked next to completion on each outcome.
     */
    fun downloadPermission(assets: AssetsStructJson?, completion: SVGAUtil.OnDownloadComplete?, finishTask:((task: BaseDownloadTask?, isOk: Boolean)->Unit)? = null) {
        if (assets == null) {
            completion?.onError()
            finishTask?.invoke(null, true)
            return
        }

        // Pulls the persisted record for this id into the map before the comparison below. A null
        // id is treated as 0.
        if (downLoadList[assets.id ?: 0L] == null) {
            checkFileExit(assets.id ?: 0L)
        }

        val typeLast = ".${assets.type}"  //svga 后缀名
        val assetsId = assets.id ?: 0L   //图片资源id
        // For id 7 and type "svga" this gives "assets_7.svga". getFilePath builds the same name
        // from the configured type, so later lookups depend on both agreeing.
        val fileName = "assets_" + assets.id + typeLast   //svga本地文件名称
        val svgaFilePath = PathManager.getInstance().imageCacheDir + fileName
        val file = File(svgaFilePath)

        //没有下载记录
        if (downLoadList[assets.id].isNullOrEmpty()) {
            //如果 downLoadList[assets.id] 为空，记录最新的url并写入文件
            val url = getAssetsStruct(assetsId)?.assets_url ?: ""
            // With no record, the current configured URL is recorded and any existing file is left
            // alone, so a file already on disk counts as up to date.
            downLoadList[assetsId] = url
            writeIntoFile(assetsId)
        } else if (file.exists() && file.length() > 0 && downLoadList[assets.id] != getAssetsStruct(assetsId)?.assets_url) {
            //已经下载过，本地文件还在且大小有效，判断本地资源是否是最新的
            XLLog.i("删除文件:", "id: ${assets}.id ----${downLoadList[assets.id]} -- str: ${getAssetsStruct(assetsId)?.assets_url}")

            //链接地址变了，删除本地旧文件
            file.delete()
        }

        // This check runs after the possible delete, so a stale file falls through to a fresh
        // download. A non-empty file is reported at once without any network call.
        if (file.exists() && file.length() > 0L) {//判断文件存在并且大小大于0
            completion?.onComplete(svgaFilePath)
            finishTask?.invoke(null, true)
        } else {
            // The download uses the passed object's url, not the configured entry. With an empty
            // url, both callbacks report an error.
            val url = assets.assets_url
            if (url != null && url.isNotEmpty()){
                FileDownloadManager.downloadImage(url, object : FileDownloadListener() {
                    override fun completed(task: BaseDownloadTask?) {
                        //下载完成，记录该资源的url
                        downLoadList[assetsId] = url
                        // Persisting the URL that was actually fetched lets the next comparison
                        // with the configured URL decide whether this file has gone stale.
                        writeIntoFile(assetsId)
                        completion?.onComplete(svgaFilePath)
                        finishTask?.invoke(task, true)
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        completion?.onError()
                        finishTask?.invoke(task, false)
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    // A warning is handled like a failure for both callbacks.
                    override fun warn(task: BaseDownloadTask?) {
                        completion?.onError()
                        finishTask?.invoke(task, false)
                    }
                },fileName,false)
            } else {
                completion?.onError()
                finishTask?.invoke(null, false)
            }
        }
    }

    /**
     * Applies the same record check and stale-file deletion as downloadPermission but never
     * downloads. It returns true only for a non-empty file that either had no record yet or whose
     * recorded URL matches the configured one. A deleted stale file makes a later
     * downloadPermission fetch it again.
     */
    fun isExists(assets: AssetsStructJson?): Boolean {
        if (assets == null) {
            return false
        }

        if (downLoadList[assets.id ?: 0L] == null) {
            checkFileExit(assets.id ?: 0L)
        }

        val typeLast = ".${assets.type}"  //svga 后缀名
        val assetsId = assets.id ?: 0L   //图片资源id
        val fileName = "assets_" + assets.id + typeLast   //svga本地文件名称
        val svgaFilePath = PathManager.getInstance().imageCacheDir + fileName
        val file = File(svgaFilePath)

        //没有下载记录
        if (downLoadList[assets.id].isNullOrEmpty()) {
            //如果 downLoadList[assets.id] 为空，记录最新的url并写入文件
            val url = getAssetsStruct(assetsId)?.assets_url ?: ""
            downLoadList[assetsId] = url
            writeIntoFile(assetsId)
        } else if (file.exists() && file.length() > 0 && downLoadList[assets.id] != getAssetsStruct(assetsId)?.assets_url) {
            //已经下载过，本地文件还在且大小有效，判断本地资源是否是最新的
            //链接地址变了，删除本地旧文件
            file.delete()
            return false
        }

        return file.exists() && file.length() > 0L
    }

    /**通过url下载资源，本地已存在则直接返回路径*/
    fun downloadFromUrl(activity: Activity, url: String, completion: SVGAUtil.OnDownloadComplete?) {
        // Named from the URL's MD5 key with no extension, and no record is kept. A changed file
        // behind the same URL is therefore not noticed. With an empty URL and no cached file,
        // neither callback is called.
        val fileName = "assets_" + MD5Utils.getMd5Key(url)    //自定义名称
        val svgaFilePath = PathManager.getInstance().imageCacheDir + fileName
        val file = File(svgaFilePath)
        if (file.exists() && file.length() > 0L) {//判断文件存在并且大小大于0
            completion?.onComplete(svgaFilePath)
        } else if (url.isNotEmpty()) {
            FileDownloadManager.downloadImage(url, object : FileDownloadListener() {
                override fun completed(task: BaseDownloadTask?) {
                    completion?.onComplete(svgaFilePath)
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    completion?.onError()
                }

                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                override fun warn(task: BaseDownloadTask?) {
                    completion?.onError()
                }
            },fileName,false)
        }
    }

    /**
     * Returns null while nothing usable is cached and starts a download whose callbacks do
     * nothing, so a caller has to ask again later to get the path. The context must be an Activity
     * or the cast throws.
     */
    fun getPath(context: Context, svgaId: Long): String?{
        val activity = context as Activity

        val filePath = getFilePath(activity, svgaId)
        if (filePath == null) {
            download(activity, svgaId, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {}

                override fun onError() {}
            })
        }

        return filePath
    }

    //find图片本地存储的绝对路径
    fun getFilePath(activity: Activity, assets_id: Long): String?{
        // Stays empty when no configured entry has this id, which gives a name without extension
        // such as "assets_7". When several entries match, the last one's type wins.
        var typeLast = "" //svga 后缀名
        val assets_list = LiveConfig.getLiveConfig().assets_list
        assets_list?.forEach { assets ->
            if (assets_id == assets.id){
                typeLast = ".${assets.type}"
            }
        }
        val fileName = "assets_$assets_id$typeLast"    //自定义名称
        val svgaFilePath = PathManager.getInstance().imageCacheDir + fileName
        val file = File(svgaFilePath)
        // Only existence and size are checked. Unlike isExists, the recorded URL is not compared,
        // so an outdated file is still returned.
        return if (file.exists() && file.length() > 0L) {
            svgaFilePath
        } else {
            null
        }
    }

    //find图片本地存储的绝对路径
    fun getFilePathFromUrl(activity: Activity, url: String): String?{
        //本地文件名称
        val fileName = "assets_" + MD5Utils.getMd5Key(url)

        //本地文件路径
        val svgaFilePath = PathManager.getInstance().imageCacheDir + fileName
        val file = File(svgaFilePath)
        return if (file.exists() && file.length() > 0L) {
            svgaFilePath
        } else {
            null
        }
    }

    /**
     * Loads a cached file through GlideLoader.loadWebP right away. Otherwise it downloads first
     * and loads the path from the completion callback, and a failed download leaves the view
     * unchanged.
     */
    fun setPicInView(view: ImageView, assets_id: Long){

        val activity = view.context as Activity
        val filePath = getFilePath(activity, assets_id)
        if (filePath == null) {
            download(view.context as Activity, assets_id, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    GlideLoader.loadWebP(view, path)
                }

                override fun onError() {}
            })
        } else {
            GlideLoader.loadWebP(view, getFilePath(view.context as Activity, assets_id))
        }

    }

    //同上，使用loadImg加载图片
    fun setPicInView1(view: ImageView, assets_id: Long){
        val activity = view.context as Activity
        val filePath = getFilePath(activity, assets_id)
        if (filePath == null) {
            download(view.context as Activity, assets_id, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    GlideLoader.loadImg(view, path)
                }

                override fun onError() {}
            })
        } else {
            GlideLoader.loadImg(view, filePath)
        }
    }

    /**
     * Starts the animation from the cached file immediately, or from the downloaded path once
     * download completes. On error nothing is started.
     */
    fun loadAndStartLottie(context: Context,view: LottieAnimationView, assets_id: Long){
        val activity = context as Activity
        val filePath = getFilePath(activity, assets_id)
        if (filePath == null) {
            //下载传入的id
            download(activity, assets_id, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    LottieUtils.startLottieAnimation(view, path)
                }

                override fun onError() {}
            })
        } else {
            LottieUtils.startLottieAnimation(view, filePath)
        }
    }

    fun loadUrlAndStartLottie(context: Context,view: LottieAnimationView, url: String){
        val activity = context as Activity
        val filePath = getFilePathFromUrl(activity, url)
        if (filePath == null) {
            //下载传入的url
            downloadFromUrl(activity, url, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    LottieUtils.startLottieAnimation(view, path)
                }

                override fun onError() {}
            })
        } else {
            LottieUtils.startLottieAnimation(view, filePath)
        }
    }

    //根据要下载文件的id，查到存储好的信息数据，其中有url地址
    fun getAssetsStruct(id: Long): AssetsStructJson? {
        val assets_list = LiveConfig.getLiveConfig().assets_list
        // The return inside the inline forEach exits getAssetsStruct itself, so the first entry
        // with the id is returned. The result is null when the list is null or has no match.
        assets_list?.forEach { item ->
            if (id == item.id){
                return item
            }
        }
        return null
    }
}
