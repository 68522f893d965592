package com.solvevio.delegate;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app goes to the background or comes back. Must be registered as
 * activity lifecycle callbacks of the application.
 */
public class ProcessDelegate implements Application.ActivityLifecycleCallbacks {

    public interface OnAppForegroundChangeListener {
        /**
         * @param duration how long the app was in the background, in seconds
         * @param start    when it went to the background, unix seconds
         * @param end      when it came back, unix seconds
         */
        void onForeground(Activity activity, long duration, long start, long end);

        /**
         * @param duration how long the app was in the foreground, in seconds
         * @param start    when it came to the foreground, unix seconds
         * @param end      when it went to the background, unix seconds
         */
        void onBackground(Activity activity, long duration, long start, long end);
    }

    private static class Holder {
        private static final ProcessDelegate INSTANCE = new ProcessDelegate();
    }

    public static ProcessDelegate getInstance() {
        return Holder.INSTANCE;
    }

    private final CopyOnWriteArrayList<OnAppForegroundChangeListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;

    private ProcessDelegate() {
    }

    public void registerListener(OnAppForegroundChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnAppForegroundChangeListener listener) {
        listeners.remove(listener);
    }

    public void dispatchAppStatChange(Activity activity, boolean foreground, long duration, long start, long end) {
        for (OnAppForegroundChangeListener listener : listeners) {
            if (foreground) {
                listener.onForeground(activity, duration, start, end);
            } else {
                listener.onBackground(activity, duration, start, end);
            }
        }
    }

    /**
     * True when no activity of this process is started, or the system does not rank the process
     * as foreground.
     */
    public boolean isAppInBackgroundInternal() {
        if (startedActivities <= 0) {
            return true;
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
