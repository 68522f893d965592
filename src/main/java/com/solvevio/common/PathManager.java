package com.solvevio.common;

import android.content.Context;

import com.solvevio.common.base.BaseApplication;

import java.io.File;

/**
 * The app's working directories, all under the app-specific external files dir (internal files
 * dir when no external storage is mounted). Each directory is created when it is asked for. The
 * String forms end with a separator so a file name can be appended directly.
 */
public class PathManager {

    private static class Holder {
        private static final PathManager INSTANCE = new PathManager();
    }

    public static PathManager getInstance() {
        return Holder.INSTANCE;
    }

    private PathManager() {
    }

    private File root() {
        Context context = BaseApplication.getAppContext();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private File dir(String name) {
        File dir = new File(root(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private String path(String name) {
        return dir(name).getAbsolutePath() + File.separator;
    }

    /**
     * True when the root directory exists or could be created and is writable.
     */
    public boolean checkStorageDir() {
        File root = root();
        return (root.exists() || root.mkdirs()) && root.canWrite();
    }

    public String getImageCacheDir() {
        return path("image");
    }

    public String getLiveAnimationDir() {
        return path("live_anim");
    }

    public String getAvatarEngineDir() {
        return path("avatar_engine");
    }

    public String getLogPath() {
        return path("log");
    }

    public String getTmpFilePath() {
        return path("tmp");
    }

    public File chatDir() {
        return dir("chat");
    }

    public String soundEffectDir() {
        return path("sound_effect");
    }

    /**
     * Saved pictures, without the trailing separator.
     */
    public String picUrlDir() {
        return dir("picture").getAbsolutePath();
    }

    /**
     * Directory of one song's files.
     */
    public String getASongDir(String songId) {
        return path("song" + File.separator + songId);
    }
}
