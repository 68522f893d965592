package com.global.live.ui.auth

import com.example.matisse.matisse.media.LocalMedia
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener

/**
 * Downloads the avatar suggested for a new account and, when done, shows it as the picked image
 * so it is uploaded with the registration.
 */
class AvatarDownloadListener(
    private val avatar: String,
    private val activity: LoginInitInfoActivity
) : FileDownloadListener() {

    override fun completed(task: BaseDownloadTask?) {
        if (activity.isFinishing || task == null) return
        val media = LocalMedia()
        media.type = 2
        media.path = task.path
        activity.temp = media
        activity.showAvatar()
    }

    override fun error(task: BaseDownloadTask?, e: Throwable?) {}

    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

    override fun warn(task: BaseDownloadTask?) {}
}
