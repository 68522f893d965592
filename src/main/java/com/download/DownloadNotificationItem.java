/*
 * Builds and posts the progress notification of one download each time the download library calls
 * show(), replacing the previous one under the same id.
 */
package com.download;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * The notification of one user-started download, with its progress.
 */
public class DownloadNotificationItem extends BaseNotificationItem {

    private static final String CHANNEL_ID = "com.global.habi.download";

    public DownloadNotificationItem(int id, String title, String desc) {
        super(id, title, desc);
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        Context context = FileDownloadHelper.getAppContext();
        // setOnlyAlertOnce keeps updates from alerting again. The notification is ongoing, so it
        // cannot be swiped away, only while the download is pending or in progress.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getTitle())
                .setContentText(getDesc())
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setOngoing(status == FileDownloadStatus.progress || status == FileDownloadStatus.pending);
        if (isShowProgress) {
            // An unknown total (0 or less) shows an indeterminate bar.
            builder.setProgress(getTotal(), getSofar(), getTotal() <= 0);
        }
        if (status == FileDownloadStatus.completed) {
            // A maximum of 0 removes the bar once the download has completed.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);
        }
        Notification notification = builder.build();
        // Posting under the same id updates the existing notification.
        getManager().notify(getId(), notification);
    }
}
