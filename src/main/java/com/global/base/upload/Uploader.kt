package com.global.base.upload

import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

/**
 * Uploads picked pictures and videos one after the other. Each media gets the server's id (and
 * md5); the callback receives the video ids and image ids in upload order, on the main thread.
 *
 * @param from what the files are for ("avatar", "chat", "post", "live_cover" ...)
 */
class Uploader(private val from: String) {

    /**
     * @param from overrides the constructor's from when not null
     * @param extra more fields sent with every file
     */
    fun upload(medias: List<LocalMedia>, from: String?, extra: JSONObject?, callback: UploadFinishCallback?) {
        val target = from ?: this.from
        Observable.fromCallable {
            val videoIds = ArrayList<Long>()
            val imgIds = ArrayList<Long>()
            for (media in medias) {
                val isVideo = media.type == 1
                val data = UploadRequest.upload(File(media.path), media.mimeType, if (isVideo) "video" else "img", target, extra)
                media.id = data.optLong("id")
                media.md5 = data.optString("md5", null)
                if (isVideo) {
                    videoIds.add(media.id)
                } else {
                    media.imgId = media.id
                    imgIds.add(media.id)
                }
            }
            Pair(videoIds, imgIds)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (videoIds, imgIds) ->
                callback?.onUploadFinished(videoIds, imgIds, ArrayList(medias))
            }, { e ->
                callback?.onUploadFailed(e)
            })
    }

    /**
     * Uploads the medias; callback gets (true, uri of the first stored file) or (false, the error's
     * message), on the main thread.
     */
    fun upload(medias: List<LocalMedia>, from: String?, extra: JSONObject?, callback: (Boolean, String?) -> Unit) {
        val target = from ?: this.from
        Observable.fromCallable {
            medias.map { UploadRequest.upload(File(it.path), it.mimeType, if (it.type == 1) "video" else "img", target, extra).optString("uri") }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uris -> callback(true, uris.firstOrNull()) }, { e -> callback(false, e.message) })
    }
}
