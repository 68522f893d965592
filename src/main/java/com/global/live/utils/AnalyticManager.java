/*
 * Tracks whether the app is in the foreground or background from activity lifecycle callbacks, and
 * reports each finished foreground or background period to the listener and to ProcessDelegate.
 * init registers the callbacks. A resume while flagged as background closes the open background
 * period, and a qualifying stop closes the open foreground period and flushes StatSync. Each
 * period edge is kept in static fields twice: as wall-clock milliseconds, used for the reported
 * start and end, and as monotonic milliseconds from nanoTime, used for the duration. All state is
 * static and shared, and nothing is reported until init has run.
 */
package com.global.live.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.global.live.analytics.RemotePushAdapter;
import com.solvevio.analytics.sync.StatSync;
import com.solvevio.common.base.BaseApplication;
import com.solvevio.components.log.ZLog;
import com.solvevio.delegate.ProcessDelegate;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AnalyticManager {

    private static final String TAG = "Analytic";
    /**
     * Application context stored by init and returned by getContext; null until init runs.
     */
    private static Context context;
    /**
     * Starts true so that the first resume after launch counts as entering the foreground.
     */
    private static boolean sIsInBackground = true;

    /**
     * Wall-clock milliseconds. The first created activity sets it, and onAppEnterForeground resets
     * it on the first foreground or when it is more than 12 hours old.
     */
    private static long sFirstRunTimestamp;
    /**
     * False until the first foreground entry, which forces that entry to reset sFirstRunTimestamp.
     */
    private static boolean sFirstLoad;

    /**
     * Each edge is stored as a Unix-ms and monotonic-ms pair. A zero pair means no period of that
     * kind is open, and the closing method zeroes the pair once it has read it.
     */
    private static long sAppEnterForegroundUnixTime;
    private static long sAppEnterBackgroundUnixTime;
    private static long sAppEnterForegroundClockTime;
    private static long sAppEnterBackgroundClockTime;

    /**
     * Last resumed activity. Pause clears it, so it is null between a pause and the next resume.
     */
    public static Activity activity;
    /**
     * The listener is captured by every callback and is called without a null check, so it must be
     * non-null.
     */
    public static void init(final Application application, final OnAnalyticListener listener) {
        context = application.getApplicationContext();

        StatSync.setRemoteSyncAdapter(new RemotePushAdapter());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set only while still zero, so later creations keep the first value until
                // onAppEnterForeground resets it.
                if (sFirstRunTimestamp == 0) sFirstRunTimestamp = System.currentTimeMillis();
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            @Deprecated
            public void onActivityResumed(Activity activity) {
                ZLog.d(TAG, activity.getClass().getSimpleName() + " Resumed");
                // Moving between the app's own activities keeps the flag false, so only the first
                // resume after a background transition reports.
                if (sIsInBackground) {
                    sIsInBackground = false;
                    // Runs before the field is assigned below, so the dispatch inside
                    // onAppEnterForeground receives the previous value of activity.
                    onAppEnterForeground(listener);
                }
                AnalyticManager.activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ZLog.d(TAG, activity.getClass().getSimpleName() + " Paused");

                AnalyticManager.activity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A stop counts as background only when the process check or the screen-off check
                // fires. Stopping one activity while another of the app comes up leaves the flag
                // unchanged.
                if (!sIsInBackground) {
                    boolean isAppInBg = ProcessDelegate.getInstance().isAppInBackgroundInternal();
                    boolean isScreenOff = isScreenOff(BaseApplication.getAppContext());
                    if (isAppInBg || isScreenOff) {
                        sIsInBackground = true;
                        onAppEnterBackground(listener);
                        // Receives true when the process check fired and false when only the
                        // screen was off.
                        listener.onAppEnterBackground(isAppInBg);
                        // Runs after the foreground period has been handed to the listener.
                        StatSync.getInstance().flush();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static void onAppEnterForeground(final OnAnalyticListener listener) {
        // 内部定义为12小时 一天
        if ((Math.abs(System.currentTimeMillis() - sFirstRunTimestamp) > 12 * 60 * 60 * 1000) || !sFirstLoad) {
            sFirstRunTimestamp = System.currentTimeMillis();
            sFirstLoad = true;
        }

        sAppEnterForegroundUnixTime = System.currentTimeMillis();
        // Duration comes from this monotonic value, so changing the wall clock does not alter
        // reported durations.
        sAppEnterForegroundClockTime = System.nanoTime() / 1000000;

        // Zero means there is no pending background period. The first foreground after launch
        // reports nothing, and a period is reported once because the fields are zeroed as soon
        // as it is taken.
        if (sAppEnterBackgroundUnixTime > 0
            && sAppEnterBackgroundClockTime > 0) {
            final long finalStart = sAppEnterBackgroundUnixTime / 1000;
            final long finalEnd = sAppEnterForegroundUnixTime / 1000;
            // Each clock value is truncated to seconds before subtracting. A background at
            // 5,000,999 ms and a foreground at 5,062,000 ms give 5062 - 5000 = 62 s.
            final long finalDuration = sAppEnterForegroundClockTime / 1000 - sAppEnterBackgroundClockTime / 1000;
            sAppEnterBackgroundUnixTime = 0;
            sAppEnterBackgroundClockTime = 0;
            // The listener runs on an io thread with the captured values. Errors thrown by the
            // listener reach onError and are only logged.
            Observable.just("background").map(new Func1<String, Boolean>() {
                @Override public Boolean call(String s) {
                    listener.background(finalStart, finalEnd, finalDuration);

                    return true;
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.immediate()).subscribe(new Observer<Boolean>() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable e) {
                    ZLog.e(TAG, "report background state action failed:" + e);
                }

                @Override public void onNext(Boolean aBoolean) {
                    ZLog.d(TAG, "report background state action success");
                }
            });

            // true marks a background period; onAppEnterBackground passes false for a foreground
            // period.
            ProcessDelegate.getInstance().dispatchAppStatChange(activity, true, finalDuration, finalStart, finalEnd);
        }
    }

    private static void onAppEnterBackground(final OnAnalyticListener listener) {
        // Opens the background period that the next onAppEnterForeground closes.
        sAppEnterBackgroundUnixTime = System.currentTimeMillis();
        sAppEnterBackgroundClockTime = System.nanoTime() / 1000000;

        // Nothing is reported when no foreground period is open, since the pair is still zero.
        if (sAppEnterForegroundUnixTime > 0
            && sAppEnterForegroundClockTime > 0) {
            final long duration = sAppEnterBackgroundClockTime / 1000 - sAppEnterForegroundClockTime / 1000;
            final long finalStart = sAppEnterForegroundUnixTime / 1000;
            final long finalEnd = sAppEnterBackgroundUnixTime / 1000;
            sAppEnterForegroundUnixTime = 0;
            sAppEnterForegroundClockTime = 0;
            // Same pattern as the background report: the listener runs on an io thread with the
            // captured values, and failures are only logged.
            Observable.just("foreground").map(new Func1<String, Boolean>() {
                @Override public Boolean call(String s) {
                    listener.foreground(finalStart, finalEnd, duration);

                    return true;
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.immediate()).subscribe(new Observer<Boolean>() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable e) {
                    ZLog.e(TAG, "report foreground state action failed:" + e);
                }

                @Override public void onNext(Boolean aBoolean) {
                    ZLog.d(TAG, "report foreground state action success");
                }
            });

            ProcessDelegate.getInstance().dispatchAppStatChange(activity, false, duration, finalStart, finalEnd);
        }
    }

    /**
     * Uses isInteractive from API 20 (KITKAT_WATCH) and isScreenOn before that. If the
     * PowerManager service is missing it returns false, leaving the decision to the process check.
     */
    private static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(
            Context.POWER_SERVICE);
        if (pm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return !pm.isInteractive();
            } else {
                return !pm.isScreenOn(); // 判断是否为息屏
            }
        }

        return false;
    }

    /**
     * Returns the state last set by the lifecycle callbacks, not a live query.
     */
    public static boolean isInBackground() {
        return sIsInBackground;
    }

    static Context getContext() {
        return context;
    }

    /**
     * On API levels above LOLLIPOP the app counts as foreground only if a listed process has this
     * app's uid and IMPORTANCE_FOREGROUND; a null or empty list counts as background. Older levels
     * compare the top task's package with this app's. A missing ActivityManager returns false.
     */
    public static boolean isAppInBackgroundInternal() {
        ActivityManager am = (ActivityManager) BaseApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
                return true;
            }
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                if (android.os.Process.myUid() == process.uid
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity != null) {
                    return !topActivity.getPackageName()
                        .equals(BaseApplication.getAppContext().getPackageName());
                }
            }
        }
        return true;
    }

    /**
     * Works like isAppInBackgroundInternal except that the process loop does not check the uid, so
     * any foreground process in the returned list yields false.
     */
    private static boolean isAppInBackgroundInternalImpl() {
        ActivityManager am = (ActivityManager) BaseApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses != null && !appProcesses.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return false;
                    }
                }
            } else {
                return true;
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity != null) {
                    return !topActivity.getPackageName()
                        .equals(BaseApplication.getAppContext().getPackageName());
                }
            } else {
                return true;
            }
        }
        return true;
    }

    public interface OnAnalyticListener {
        /**
         * 忽略上报 activity 名字
         */
        @Deprecated
        String ignorePage();

        /**
         * Called from onActivityStopped just before StatSync is flushed.
         */
        void onAppEnterBackground(boolean sendLog);

        /**
         * start and end are Unix seconds and duration is monotonic seconds. Called on an
         * io-scheduler thread.
         */
        void foreground(long start, long end, long duration);

        /**
         * Same units and thread as foreground, for the period spent in the background.
         */
        void background(long start, long end, long duration);

        boolean isDebug();

        String getChannel();
    }
}
