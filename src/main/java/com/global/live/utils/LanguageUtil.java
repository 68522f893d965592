/*
 * Switches the app's locale and restarts its UI. updateLocale compares the requested locale with
 * the application resources' current one, applies it to the resources and the JVM default, updates
 * Language2Util and clears its caches, then calls restart. restart clears the cached tab lists and
 * live-config preference, opens MainActivity or SplashActivity depending on login, restarts config
 * loading and unbinds IPC.
 */
package com.global.live.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.global.base.utils.Language2Util;
import com.global.live.accont.AccountManager;
import com.global.live.common.AppController;
import com.global.live.common.LiveConfigHelper;
import com.global.live.process.IPCInstance;
import com.global.live.ui.MainActivity;
import com.global.live.ui.SplashActivity;
import com.global.live.ui.auth.event.FinishEvent;
import com.global.live.ui.live.floatingview.FloatingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LanguageUtil {
    /**
     * Public mutable list filled once by the static block below with four language codes.
     */
    public static List<String> LANGUAGES = new ArrayList<>();

    static {
        LANGUAGES.add("en");
        LANGUAGES.add("ar");
        LANGUAGES.add("tr");
        LANGUAGES.add("zh");
    }

    public static void updateLocale(final Context context, final Locale locale) {
        // Both the check and the update use AppController's context; the passed context is used
        // only by restart.
        if (needUpdateLocale(AppController.getAppContext(), locale)) {

            Configuration configuration = AppController.getAppContext().getResources()
                .getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            // Also changes the JVM default, so later Locale.getDefault() formatting follows the
            // new locale.
            Locale.setDefault(locale);
            DisplayMetrics dm = AppController.getAppContext().getResources().getDisplayMetrics();
            AppController.getAppContext().getResources().updateConfiguration(configuration, dm);

            Language2Util.setLocale(AppController.getAppContext(), locale);
            // Cleared so that Language2Util recomputes both values for the new locale.
            Language2Util.INSTANCE.setRtlCache(null);
            Language2Util.INSTANCE.setLanguageCache(null);

            restart(context);
        }
    }

    public static boolean needUpdateLocale(final Context context, final Locale locale) {
        // A null locale never triggers an update. Locale.equals compares every field, so "en"
        // against "en_US" counts as different and triggers one.
        return locale != null && !getCurrentLocale(context).equals(locale);
    }

    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return AppController.getAppContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            return AppController.getAppContext().getResources().getConfiguration().locale;
        }
    }

    public static void restart(final Context context) {
        if (TabData.INSTANCE.getSquare_tabs() != null) TabData.INSTANCE.getSquare_tabs().clear();
        if (TabData.INSTANCE.getSquare_tabs_v2() != null) TabData.INSTANCE.getSquare_tabs_v2().clear();
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putString(LiveConfigHelper.INSTANCE.getCACHE_NAME_LIVE(),"").apply();

        if (AccountManager.getInstance().isLogin()) {
            FloatingView.get().remove(false);

            MainActivity.openNewTask(context);
        } else {
            EventBus.getDefault().post(new FinishEvent());
            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK drops the
            // activities already in the task.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

        LiveConfigHelper.startConfig(AppController.instance);

        // Unbind failures are swallowed so that the restart itself still completes.
        try {
            IPCInstance.getInstance().unbind();
        } catch (Exception e) {
        }
    }
}
