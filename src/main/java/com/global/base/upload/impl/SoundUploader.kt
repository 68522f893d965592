package com.global.base.upload.impl

import com.global.base.upload.UploadRequest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

/**
 * Uploads one recorded voice clip.
 *
 * @param fmt the clip's format ("aac", "m4a" ...)
 * @param from what the clip is for ("chat" ...)
 */
class SoundUploader(
    private val path: String?,
    private val fmt: String?,
    private val from: String,
    private val listener: UploadListener?
) {

    /**
     * success with the clip's uri, or failure with the reason in res.
     */
    fun interface UploadListener {
        fun onUploadFinish(success: Boolean, uri: String?, res: String?)
    }

    fun upload() {
        Observable.fromCallable {
            val file = File(path ?: "")
            UploadRequest.upload(file, fmt?.let { "audio/$it" }, "voice", from, null).optString("uri")
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uri ->
                listener?.onUploadFinish(true, uri, null)
            }, { e ->
                listener?.onUploadFinish(false, null, e.message)
            })
    }
}
