/*
 * Notification-backed listener for one image download; the one-argument startImageDownload creates
 * one per URL. It registers with the notification helper shared by FileDownloadManager. Each
 * notification item gets the task ID, the app name as title and empty text. On error it logs and
 * posts an error notification whose tap sends a retry broadcast to DownloadReceiver with the URL
 * and the IMAGE type. On completion it shows a toast and asks the media scanner to index the saved
 * file.
 */
package com.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.solvevio.common.base.BaseApplication;
import com.solvevio.components.log.Z;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.okdownload.R;
import com.utils.ToastUtil;

import java.io.File;

public class WallpaperListener extends FileDownloadNotificationListener {

    private static final String tag = "WallpaperListener";
    /**
     * The URL as the caller gave it, kept for the retry intent.
     */
    String url;

    public WallpaperListener(String url) {
        super(FileDownloadManager.getNotificationHelper());
        this.url = url;
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // The item ID is the task ID, the same number that error later passes as the notification
        // ID.
        return new DownloadNotificationItem(task.getId(), BaseApplication.getAppContext().getString(R.string.app_name), "");
    }

    @Override
    public void addNotificationItem(BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    @Override
    public void destroyNotification(BaseDownloadTask task) {
        super.destroyNotification(task);
    }

    @Override
    protected boolean disableNotification(BaseDownloadTask task) {
        return super.disableNotification(task);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Z.e(tag, "download error = " + e);
        FileDownloadManager.showErrorNotification(task.getId(),
                BaseApplication.getAppContext().getString(R.string.download_error),
                BaseApplication.getAppContext().getString(R.string.retry), url, getPendingIntent());
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(BaseApplication.getAppContext(), DownloadReceiver.class);
        intent.setAction("cn.melsania.download.retry");
        intent.putExtra("download_url", url);
        intent.putExtra("download_type", FileDownloadManager.IMAGE);
        // The request code is the current time in milliseconds cut to an int, so it may be
        // negative. It changes from call to call, giving each error notification its own
        // PendingIntent.
        return PendingIntent.getBroadcast(BaseApplication.getAppContext(),
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        ToastUtil.showLENGTH_LONG(R.string.download_completed);
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The broadcast carries a file URI for the saved path so the media scanner can index
            // it.
            Uri uri = Uri.fromFile(new File(task.getPath()));
            intent.setData(uri);
            BaseApplication.getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Z.catchException(e);
        }
        // super.completed runs after the scan attempt, even when the broadcast throws.
        super.completed(task);
    }

    @Override
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem item) {
        return false;
    }

}
