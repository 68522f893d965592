package com.global.base.download

import cn.galbelor.tieba.ServerConstants
import com.download.FileDownloadManager
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader

/**
 * Background downloads that run one at a time, in the order they were asked for, so preloading
 * does not compete with what the user is waiting for.
 */
class FileDownloadSerialManager private constructor() {

    private class Job(val url: String, val path: String, val forceReDownload: Boolean)

    private val queue = ArrayDeque<Job>()
    private var running = false

    private val listener = object : FileDownloadSampleListener() {
        override fun completed(task: BaseDownloadTask?) = next()

        override fun error(task: BaseDownloadTask?, e: Throwable?) = next()

        override fun warn(task: BaseDownloadTask?) = next()
    }

    /**
     * @param forceReDownload download again even when the file is already there
     */
    @Synchronized
    fun enqueue(url: String, path: String, forceReDownload: Boolean) {
        queue.addLast(Job(url, path, forceReDownload))
        if (!running) startNext()
    }

    @Synchronized
    private fun next() {
        running = false
        startNext()
    }

    private fun startNext() {
        val job = queue.removeFirstOrNull() ?: return
        running = true
        FileDownloadManager.checkFileDownloader()
        FileDownloader.getImpl()
            .create(ServerConstants.getSuccessUrl(job.url))
            .setPath(job.path)
            .setForceReDownload(job.forceReDownload)
            .setAutoRetryTimes(3)
            .setListener(listener)
            .start()
    }

    companion object {
        private val shared by lazy { FileDownloadSerialManager() }

        @JvmStatic
        fun getInstance(): FileDownloadSerialManager = shared
    }
}
