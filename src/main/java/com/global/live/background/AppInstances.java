package com.global.live.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.solvevio.common.PathManager;
import com.solvevio.common.base.BaseApplication;

/**
 * Process-wide shared objects: the common preferences file, the path manager and a background
 * thread pool.
 */
public class AppInstances {

    public static final String KEY_SCORE_EVENT = "key_score_event";

    private static final String COMMON_PREFERENCE = "common_preference";

    /**
     * Read as a field by Kotlin callers and through getCommonPreference() by the rest. Created when
     * this class is first used, which is after the application has started.
     */
    public static final SharedPreferences commonPreference =
            BaseApplication.getAppContext().getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);

    private static ExecutorSupplier poolExecutor;

    public static SharedPreferences getCommonPreference() {
        return commonPreference;
    }

    public static PathManager getPathManager() {
        return PathManager.getInstance();
    }

    public static synchronized ExecutorSupplier getPoolExecutor() {
        if (poolExecutor == null) {
            poolExecutor = new DefaultExecutorSupplier(Runtime.getRuntime().availableProcessors());
        }
        return poolExecutor;
    }
}
