package com.global.base.download;

import android.text.TextUtils;

import com.download.FileDownloadManager;
import com.global.base.utils.SVGAUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.solvevio.common.PathManager;
import com.solvevio.common.base.BaseApplication;
import com.solvevio.util.MD5Utils;

import java.io.File;

/**
 * Downloads effect files (animations and their sounds) to the animation cache, where the players
 * look for them by the md5 of the url. Splash files (isSplash) go to the directory the splash
 * screen reads instead.
 */
public class Downloader {

    /**
     * A finished download of up to two files. Implementations override the pair they need.
     */
    public interface OnDownloadCompleteListener {
        /**
         * Both files of downloadAssets are there; the second path is null when there was no
         * second url.
         */
        default void onComplete(String path, String secondPath) {
        }

        default void onError() {
        }

        /**
         * Both files of downloadLottie are there.
         */
        default void onDownloadComplete(String filePath, String animationPath) {
        }
    }

    public boolean isSplash = false;

    public void loadAssetFromURL(String url, SVGAUtil.OnDownloadComplete callback) {
        if (!isSplash) {
            SVGAUtil.loadAssetFromURL(BaseApplication.getAppContext(), url, callback);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callback.onError();
            return;
        }
        String dir = PathManager.getInstance().soundEffectDir();
        final String path = new File(dir, MD5Utils.getMd5Key(url)).getAbsolutePath();
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            callback.onComplete(path);
            return;
        }
        FileDownloadManager.downloadSongEffort(url, dir, "", new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                callback.onComplete(path);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                callback.onError();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                callback.onError();
            }
        });
    }

    public void loadLottieFromURL(String url, SVGAUtil.OnDownloadComplete callback) {
        loadAssetFromURL(url, callback);
    }

    /**
     * Downloads an effect and its sound; the sound url may be empty.
     */
    public void downloadAssets(String url, final String soundUrl, final OnDownloadCompleteListener listener) {
        downloadPair(url, soundUrl, listener, false);
    }

    /**
     * Downloads two animations that are shown together.
     */
    public void downloadLottie(String url, String secondUrl, OnDownloadCompleteListener listener) {
        downloadPair(url, secondUrl, listener, true);
    }

    private void downloadPair(String url, final String secondUrl, final OnDownloadCompleteListener listener, final boolean lottie) {
        loadAssetFromURL(url, new SVGAUtil.OnDownloadComplete() {
            @Override
            public void onComplete(final String path) {
                if (TextUtils.isEmpty(secondUrl)) {
                    deliver(listener, lottie, path, null);
                    return;
                }
                loadAssetFromURL(secondUrl, new SVGAUtil.OnDownloadComplete() {
                    @Override
                    public void onComplete(String secondPath) {
                        deliver(listener, lottie, path, secondPath);
                    }

                    @Override
                    public void onError() {
                        if (listener != null) listener.onError();
                    }
                });
            }

            @Override
            public void onError() {
                if (listener != null) listener.onError();
            }
        });
    }

    private static void deliver(OnDownloadCompleteListener listener, boolean lottie, String path, String secondPath) {
        if (listener == null) return;
        if (lottie) {
            listener.onDownloadComplete(path, secondPath);
        } else {
            listener.onComplete(path, secondPath);
        }
    }
}
