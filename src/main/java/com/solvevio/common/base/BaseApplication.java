package com.solvevio.common.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * Application base that keeps the one running instance reachable from anywhere.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;
    private static String sVersionName;

    /**
     * True until the first server config of this process has been applied.
     */
    public boolean isFirstConfig = true;

    /**
     * Preloaded room background, shared by the room views.
     */
    public Bitmap liveBgBitmap;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static BaseApplication __getApplication() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication;
    }

    /**
     * versionName of the installed package, read once.
     */
    public static String getVersionName() {
        if (sVersionName == null && sApplication != null) {
            try {
                PackageInfo info = sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0);
                sVersionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return sVersionName;
    }

    public ActivityManager getActivityService() {
        return (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }
}
