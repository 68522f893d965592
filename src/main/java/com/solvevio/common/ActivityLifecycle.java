/*
 * Tracks whether any activity of the app is currently resumed, and forwards activity creation to
 * one optional listener. A single instance is created lazily through a holder class. It must be
 * registered as the application's lifecycle callbacks before it receives any events. Resume
 * increments a shared counter, pause decrements it, and isRunning tests whether the counter is
 * above zero.
 */
package com.solvevio.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solvevio.components.log.ZLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks{
    /**
     * The JVM initializes this holder on the first getInstance call, so INSTANCE is created
     * exactly once without explicit locking.
     */
    private static class ActivityLifecycleLoader {
        private static final ActivityLifecycle INSTANCE = new ActivityLifecycle();
    }

    /**
     * Holds resumed minus paused activities. Switching from A to B pauses A before B resumes, so
     * the count goes 1, 0, 1 and isRunning is briefly false.
     */
    private AtomicInteger appStarted = new AtomicInteger(0);

    private ActivityLifecycle() {}

    public static ActivityLifecycle getInstance() {
        return ActivityLifecycleLoader.INSTANCE;
    }

    public interface OnActivityCreatedListener {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);
    }

    private OnActivityCreatedListener mOnActivityCreatedListener;

    /**
     * Only one listener is kept. A new call replaces the old one, and null stops forwarding.
     */
    public void setOnActivityCreatedListener(OnActivityCreatedListener listener) {
        mOnActivityCreatedListener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mOnActivityCreatedListener != null) {
            mOnActivityCreatedListener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        appStarted.incrementAndGet();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appStarted.decrementAndGet();
        if (isRunning()) {
            ZLog.e(appStarted.get());
        } else {
            ZLog.e(appStarted.get());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isRunning() {
        return appStarted.get() > 0;
    }
}
