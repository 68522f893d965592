/*
 * Sets up the FileDownloader library once per process, then downloads images, animations, audio,
 * engine files and cached images into fixed directories. init must run first. It installs the
 * shared DownloadDatabase, limits each task to one connection and sets an ID generator built on
 * generateDownloadId, so a task ID depends on the URL key and not on the target path. Each
 * download method follows the same order: return on an empty or invalid URL, make sure the
 * download service is bound, build the target file, then either start a new task or, if a task
 * with the same ID is still running, only attach the caller's listener. Listeners such as
 * WallpaperListener get the shared notification helper and the error notification from here.
 */
package com.download;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.melsania.push.PushNotification;
import cn.galbelor.tieba.ServerConstants;

import com.solvevio.common.PathManager;
import com.solvevio.common.StringUtil;
import com.solvevio.network.util.UrlUtils;
import com.solvevio.util.MD5Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.DefaultConnectionCountAdapter;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.okdownload.R;
import com.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.apache.commons.io.FilenameUtils;

public class FileDownloadManager {

    /**
     * Download type codes. WallpaperListener sends IMAGE as the download_type extra of its retry
     * intent.
     */
    public static final int APK = 2;
    static final int IMAGE = 1;
    static final int MEDIA = 3;

    /**
     * One helper is shared by every listener that obtains it through getNotificationHelper, so all
     * download notification items are tracked in one place.
     */
    private static final FileDownloadNotificationHelper<DownloadNotificationItem> notificationHelper = new FileDownloadNotificationHelper<>();
    /**
     * The first init call creates this and it is kept for the life of the process. It stays null,
     * and getDatabase returns null, until init has run.
     */
    private static DownloadDatabase database;

    /**
     * 初始化下载管理
     *
     * @param application
     * @param isDebug
     */
    public static void init(Application application, boolean isDebug) {
        // The library's logging follows the debug flag on every call, even when the database
        // already exists.
        FileDownloadLog.NEED_LOG = isDebug;
        // The null check keeps a single DownloadDatabase if init is called again, so the library
        // always gets the same instance.
        if (database == null) {
            FileDownloadManager.database = new DownloadDatabase();
        }
        // commit applies these settings together, and the cap of 4 network threads applies to all
        // the download methods below.
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCountAdapter(new DefaultConnectionCountAdapter() {
                    // Returning 1 means every task uses a single connection, whatever its URL or
                    // length.
                    @Override
                    public int determineConnectionCount(int downloadId, String url, String path, long totalLength) {
                        //downloadId 当前id
                        //url 下载的链接
                        //path 下载路径
                        //totalLength 文件总长度
                        return 1;
                    }
                })
                .idGenerator(new FileDownloadHelper.IdGenerator() {

                    // The old ID is ignored and the ID is rebuilt from the URL, the same way a new
                    // task gets its ID.
                    @Override
                    public int transOldId(int oldId, String url, String path, boolean pathAsDirectory) {
                        return generateId(url, path, pathAsDirectory);
                    }

                    @Override
                    public int generateId(String url, String path, boolean pathAsDirectory) {
                        // The path never enters the ID, so two tasks for one URL with different
                        // file paths get the same ID. In directory mode the "@dir" suffix is
                        // appended before hashing.
                        return pathAsDirectory ? generateDownloadId(FileDownloadUtils.formatString("%s@dir", url)) : generateDownloadId(FileDownloadUtils.formatString("%s", url));
                    }

                })
                .database(database)
                .maxNetworkThreadCount(4)
                .commit();
    }


    /**
     * The return value of PushNotification.getInstance is not used here; only the shared helper is
     * returned.
     */
    public static FileDownloadNotificationHelper<DownloadNotificationItem> getNotificationHelper() {
        PushNotification.getInstance();
        return notificationHelper;
    }

    public static void startImageDownload(final String url) {
        startImageDownload(url, new WallpaperListener(url));
    }

    public static void startImageDownload(final String url, final FileDownloadListener listener) {
        // An invalid URL ends here with a toast and no task, so the listener is never called.
        if (!UrlUtils.isUrl(url)) {
            ToastUtil.showLENGTH_SHORT(R.string.Illegal_address_download_failed);
            return;
        }
        checkFileDownloader();
        // The file name is the last path segment of the key derived from the URL. If that segment
        // is empty, the current time in milliseconds becomes the name.
        String fileName = FilenameUtils.getName(ServerConstants.INSTANCE.getKey(url));
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        // The check uses contains, not an ending match. So "photo.png" becomes "photo.png.jpeg",
        // while "a.jpg.tmp" is kept as it is.
        if (!fileName.contains(".jpeg") && !fileName.contains(".jpg")) {
            fileName += ".jpeg";
        }
        File file = new File(DownloadProfile.getSavePicDir(), fileName);
        // An existing file is never overwritten; createTargetFile picks the first free numbered
        // name instead, so "cat.jpeg" becomes "cat-(1).jpeg".
        if (file.exists()) {
            file = createTargetFile(fileName, 1);
        }
        // The tag holds the URL as given, while the request goes to the URL returned by
        // getSuccessUrl.
        FileDownloader.getImpl().create(ServerConstants.INSTANCE.getSuccessUrl(url))
                .setPath(file.getAbsolutePath())
                .setTag(url)
                .setListener(listener)
                .start();
    }

    /**
     * The result is the String hashCode of the MD5 hex text. It can be negative, and two different
     * keys can share an ID.
     */
    public static int generateDownloadId(String url) {
        return FileDownloadUtils.md5(ServerConstants.INSTANCE.getKey(url)).hashCode();
    }

    public static void checkFileDownloader() {
        try {
            // Binding happens only when the service is not connected. The empty callback means
            // callers go on creating tasks without waiting for the connection.
            if (!FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().bindService(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while binding is printed and swallowed, so the download methods carry on
            // regardless.
            e.printStackTrace();
        }
    }

    public static void downloadSvga(String url, String savePath, FileDownloadListener mDownloadListener) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The file name is the MD5 key of the URL with no extension, so repeated calls for one URL
        // target the same file.
        File file = new File(savePath, MD5Utils.getMd5Key(url));

        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();
        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        // The ID comes from the generator set in init, so a running download of the same URL is
        // found here even if another method started it with a different path.
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), ServerConstants.INSTANCE.getSuccessUrl(url));
        // A new task starts only when the status shows nothing in progress. Otherwise the caller's
        // listener replaces the one on the running task and no second task starts.
        if (!FileDownloadStatus.isIng(status)) {
            // A new task reports progress at most every 20 ms, retries 3 times, runs on any
            // network and does not force a fresh download.
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }

    public static void downloadLottie(String url, String savePath, FileDownloadListener mDownloadListener) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same flow as downloadSvga, but the file name gets ".json", giving "<md5>.json".
        File file = new File(savePath, new StringBuilder()
                .append(MD5Utils.getMd5Key(url))
                .append(".json")
                .toString());

        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();
        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), ServerConstants.INSTANCE.getSuccessUrl(url));
        if (!FileDownloadStatus.isIng(status)) {
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }

    public static void downloadMusic(String url, String savePath, FileDownloadListener mDownloadListener) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same flow again, with ".mp3" appended to the MD5 key.
        File file = new File(savePath, new StringBuilder()
                .append(MD5Utils.getMd5Key(url))
                .append(".mp3")
                .toString());
        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();
        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), ServerConstants.INSTANCE.getSuccessUrl(url));
        if (!FileDownloadStatus.isIng(status)) {
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }

    public static void downloadSongEffort(String url, String savePath, String ext, FileDownloadListener mDownloadListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }


        // ext is appended verbatim, so it must carry its own dot: ".aac" gives "<md5>.aac", while
        // "aac" gives "<md5>aac".
        File file = new File(savePath, new StringBuilder()
                .append(MD5Utils.getMd5Key(url))
                .append(ext)
                .toString());

        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();
        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), ServerConstants.INSTANCE.getSuccessUrl(url));
        if (!FileDownloadStatus.isIng(status)) {
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }

    public static void downloadSvga(String url, FileDownloadListener mDownloadListener) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The directory is the live animation directory from PathManager rather than a caller
        // path; the file name matches the three-argument overload.
        File file = new File(PathManager.getInstance().getLiveAnimationDir(), MD5Utils.getMd5Key(url));

        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();
        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), ServerConstants.INSTANCE.getSuccessUrl(url));
        if (!FileDownloadStatus.isIng(status)) {
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }

    public static void downloadSongMes(String url, String songId, Boolean isMp3, FileDownloadListener mDownloadListener) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        String fileName;
        // isMp3 is a boxed Boolean, so passing null makes this unboxing throw NullPointerException
        // before any task is created.
        if (isMp3) {
            fileName = new StringBuilder()
                    .append(MD5Utils.getMd5Key(url))
                    .append(".mp3")
                    .toString();
        } else {
            fileName = MD5Utils.getMd5Key(url);
        }

        // Files go into a directory derived from songId. The same URL under two song IDs targets
        // two files but still shares one task ID.
        File file = new File(PathManager.getInstance().getASongDir(songId), fileName);

        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();
        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), ServerConstants.INSTANCE.getSuccessUrl(url));
        if (!FileDownloadStatus.isIng(status)) {
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }

    public static void downloadEngine(String url, String savePath, FileDownloadListener mDownloadListener) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Here savePath is a file name relative to the avatar engine directory, not a directory as
        // in the other methods.
        File file = new File(PathManager.getInstance().getAvatarEngineDir(), savePath);

        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();

        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), url);
        if (!FileDownloadStatus.isIng(status)) {
            // Progress callbacks come at least 200 ms apart here, ten times the interval the other
            // methods use.
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(200)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }

    public static void downloadImage(String url, FileDownloadListener mDownloadListener) {
        // The default file name is the MD5 key of the URL, and syncCallback is false.
        downloadImage(url, mDownloadListener, MD5Utils.getMd5Key(url), false);
    }

    public static void downloadImage(String url, FileDownloadListener mDownloadListener, String name, boolean syncCallback) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // name is resolved against the image cache directory, so callers choose the stored file
        // name.
        File file = new File(PathManager.getInstance().getImageCacheDir(), name);

        checkFileDownloader();

        FileDownloader mFileDownloadImpl = FileDownloader.getImpl();
        BaseDownloadTask mDownloadTask = mFileDownloadImpl.create(ServerConstants.INSTANCE.getSuccessUrl(url));
        mDownloadTask.setPath(file.getAbsolutePath());
        int status = mFileDownloadImpl.getStatus(mDownloadTask.getId(), ServerConstants.INSTANCE.getSuccessUrl(url));
        if (!FileDownloadStatus.isIng(status)) {
            // syncCallback is passed unchanged to setSyncCallback; otherwise the options match the
            // other methods.
            mDownloadTask.setTag(ServerConstants.INSTANCE.getSuccessUrl(url))
                    .setCallbackProgressMinInterval(20)
                    .setAutoRetryTimes(3)
                    .setWifiRequired(false)
                    .setSyncCallback(syncCallback)
                    .setForceReDownload(false)
                    .setListener(mDownloadListener)
                    .start();
        } else {
            mFileDownloadImpl.replaceListener(ServerConstants.INSTANCE.getSuccessUrl(url), mDownloadListener);
        }
    }


    // Finds a free "name-(n).ext" in the picture directory; past 100 the suffix becomes an MD5 of the name and index
    private static File createTargetFile(String fileName, int index) {
        // Each call rebuilds the name from the original fileName, so suffixes never stack.
        // "cat.jpeg" tries "cat-(1).jpeg", then "cat-(2).jpeg", and so on.
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(FilenameUtils.getBaseName(fileName))
                .append("-(")
                .append(index > 100 ? StringUtil.toMD5Hex(fileName + index) : String.valueOf(index))
                .append(").")
                .append(FilenameUtils.getExtension(fileName));
        File targetFile = new File(DownloadProfile.getSavePicDir(), fileNameBuilder.toString());
        if (targetFile.exists()) {
            // Recursion stops at the first name that does not exist, and each taken name adds one
            // stack frame.
            return createTargetFile(fileName, index + 1);
        }
        return targetFile;
    }

    public static void showErrorNotification(int notificationId, String title, String content, String url, PendingIntent pendingIntent) {
        // Only a network URI gets an error notification; any other URL returns here without
        // notifying.
        if (!UrlUtils.isNetworkUri(Uri.parse(url))) {
            return;
        }
        Context context = FileDownloadHelper.getAppContext();
        // The builder uses a fixed channel ID. On Android 8.0 and later, a channel with that ID
        // must exist for the notification to appear.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.global.habi.download");

        // Lights only, no sound and a single alert keep repeated errors quiet. Tapping the
        // notification fires the given PendingIntent.
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setContentTitle(title)
                .setContentText(content)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.mipush_small_notification);

        builder.setContentIntent(pendingIntent);
        // The caller's notificationId is used as it is; WallpaperListener passes the task ID.
        PushNotification.getInstance().showNotification(notificationId, builder.build());
    }

    public static DownloadDatabase getDatabase() {
        return database;
    }


    /**
     * Cookie jar that keeps one list of cookies in memory for all hosts.
     */
    static class LocalCookieJar implements CookieJar {

        /**
         * Holds the list from the last response. Each save replaces it; nothing is merged.
         */
        List<Cookie> cookies;

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Every request gets the same stored list whatever its URL, and a new empty list
            // before any response has been saved.
            if (cookies != null) {
                return cookies;
            }
            return new ArrayList<>();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            this.cookies = cookies;
        }

    }

}
