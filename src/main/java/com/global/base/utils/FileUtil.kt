package com.global.base.utils

import android.app.Activity
import android.net.Uri
import android.os.Environment
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File
import java.nio.charset.Charset

object FileUtil {

    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /**
     * Size in bytes of a file, or of everything under a directory; 0 for null or missing.
     */
    @JvmStatic
    fun getFileSize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { getFileSize(it) } ?: 0L
    }

    /**
     * Writes content.toString() to file in charset, creating the parent directories. False on
     * failure.
     */
    @JvmStatic
    fun saveToFile(content: Any?, file: File, charset: String): Boolean {
        return try {
            file.parentFile?.mkdirs()
            file.writeText(content?.toString() ?: "", Charset.forName(charset))
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    @JvmStatic
    fun loadStrFromFile(file: File, charset: String): String? {
        return try {
            if (file.isFile) file.readText(Charset.forName(charset)) else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Deletes the file or directory at path on the io scheduler.
     */
    @JvmStatic
    fun deleteFileRx(path: String?) {
        if (path.isNullOrEmpty()) return
        Observable.fromCallable { File(path).deleteRecursively() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * Whether the file starts with the GIF signature.
     */
    @JvmStatic
    fun isGifFile(file: File): Boolean {
        return try {
            val head = ByteArray(4)
            val read = file.inputStream().use { it.read(head) }
            read == 4 && String(head, Charsets.US_ASCII) == "GIF8"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The file name without its extension, e.g. "song.mp3" gives "song".
     */
    @JvmStatic
    fun getFileNameNoEx(name: String): String {
        val dot = name.lastIndexOf('.')
        return if (dot > 0) name.substring(0, dot) else name
    }

    /**
     * Copies an image into the public Pictures folder on the io scheduler and emits its Uri, for
     * the caller to announce to the media scanner. Null when there is no file to copy.
     */
    @JvmStatic
    fun scanFile(activity: Activity?, file: File?): Observable<Uri?>? {
        if (activity == null || file == null || !file.exists()) return null
        return Observable.fromCallable<Uri?> {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.packageName)
            dir.mkdirs()
            val ext = if (isGifFile(file)) ".gif" else ".jpg"
            val target = File(dir, "IMG_" + System.currentTimeMillis() + ext)
            file.copyTo(target, true)
            Uri.fromFile(target)
        }.subscribeOn(Schedulers.io())
    }
}
