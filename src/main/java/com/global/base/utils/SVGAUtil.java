package com.global.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.download.FileDownloadManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.opensource.svgaplayer.SVGAParser;
import com.solvevio.common.PathManager;
import com.solvevio.util.MD5Utils;

import java.io.File;

/**
 * Downloads animation, sound and effect files once and hands back their local path. A file that
 * is already downloaded is answered at once without a new download.
 */
public class SVGAUtil {

    public interface OnDownloadComplete {
        void onComplete(String path);

        default void onError() {
        }
    }

    private static String animationPath(String url) {
        return new File(PathManager.getInstance().getLiveAnimationDir(), MD5Utils.getMd5Key(url)).getAbsolutePath();
    }

    private static boolean isFile(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    private static FileDownloadListener listener(final String path, final OnDownloadComplete callback) {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (callback != null) callback.onComplete(path);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (callback != null) callback.onError();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (callback != null) callback.onError();
            }
        };
    }

    /**
     * Whether the animation at url is already downloaded.
     */
    public static boolean isExist(String url) {
        return !TextUtils.isEmpty(url) && isFile(animationPath(url));
    }

    /**
     * Local path of the file for url with extension ext when it is downloaded; otherwise starts
     * the download and returns null.
     */
    public static String exitFile(String url, String ext) {
        if (TextUtils.isEmpty(url)) return null;
        String dir = PathManager.getInstance().getLiveAnimationDir();
        String suffix = "." + ext;
        String path = new File(dir, MD5Utils.getMd5Key(url) + suffix).getAbsolutePath();
        if (isFile(path)) return path;
        FileDownloadManager.downloadSongEffort(url, dir, suffix, listener(path, null));
        return null;
    }

    /**
     * Animation file (svga, pag, mp4 ...) for url, kept in the live animation folder.
     */
    public static void loadAssetFromURL(Context context, String url, OnDownloadComplete callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onError();
            return;
        }
        String path = animationPath(url);
        if (isFile(path)) {
            callback.onComplete(path);
        } else {
            FileDownloadManager.downloadSvga(url, listener(path, callback));
        }
    }

    /**
     * Music file (mp3) for url, kept in the sound effect folder.
     */
    public static void loadAssetMusicFromURL(String url, OnDownloadComplete callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onError();
            return;
        }
        String dir = PathManager.getInstance().soundEffectDir();
        String path = new File(dir, MD5Utils.getMd5Key(url) + ".mp3").getAbsolutePath();
        if (isFile(path)) {
            callback.onComplete(path);
        } else {
            FileDownloadManager.downloadMusic(url, dir, listener(path, callback));
        }
    }

    /**
     * Effect file for url with extension type (mp3 when null), kept in the sound effect folder.
     */
    public static void loadAssetSongEffortFromURL(String url, String type, OnDownloadComplete callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onError();
            return;
        }
        String dir = PathManager.getInstance().soundEffectDir();
        String suffix = "." + (type != null ? type : "mp3");
        String path = new File(dir, MD5Utils.getMd5Key(url) + suffix).getAbsolutePath();
        if (isFile(path)) {
            callback.onComplete(path);
        } else {
            FileDownloadManager.downloadSongEffort(url, dir, suffix, listener(path, callback));
        }
    }

    /**
     * Downloads the svga at url (if needed) and parses it.
     */
    public static void loadFromURL(final Context context, final String url, final SVGAParser.ParseCompletion callback) {
        loadAssetFromURL(context, url, new OnDownloadComplete() {
            @Override
            public void onComplete(String path) {
                new SVGAParser(context).decodeFromFile(new File(path), callback);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}
