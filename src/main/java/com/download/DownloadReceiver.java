/*
 * Restarts a download from the url carried in a retry broadcast.
 */
package com.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Retries a failed download when its error notification is tapped.
 */
public class DownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_RETRY = "cn.melsania.download.retry";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RETRY.equals(intent.getAction())) {
            return;
        }
        // Intents with another action, or with a missing or empty download_url extra, are ignored.
        String url = intent.getStringExtra("download_url");
        if (!TextUtils.isEmpty(url)) {
            FileDownloadManager.startImageDownload(url);
        }
    }
}
