/*
 * Base activity that applies the app's chosen locale to its context and can lay out its window
 * content behind the system bars. attachBaseContext passes the new base context through
 * languageWork. On Android 8.0 and later, languageWork rebuilds that context with updateResources
 * before the activity uses it.
 */
package com.global.live.ui.live

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.global.base.utils.Language2Util
import com.solvevio.common.base.BaseApplication
import com.solvevio.components.log.Z
import java.util.Locale

abstract class FullBaseActivity : AppCompatActivity() {

    /**
     * Adds the stable and fullscreen layout flags to the existing system UI flags rather than
     * replacing them; a null window is ignored and any exception is caught.
     */
    protected open fun setFullScreenFlag(window: Window?) {
        try {
            if (window == null) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val decorView = window.decorView
                decorView.systemUiVisibility =
                    (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
        } catch (e: Exception) {
            Z.catchException(e)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(languageWork(newBase))
    }

    private fun languageWork(context: Context): Context {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0语言切换处理
            return updateResources(context)
        }
        return context
    }

    open fun updateResources(context: Context): Context {
        val resources: Resources = context.resources
        val appContext = BaseApplication.getAppContext()
        // If no locale is set, the context is returned unchanged and keeps its current language.
        val locale: Locale = Language2Util.getLocale(appContext) ?: return context
        val configuration: Configuration = resources.configuration
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        // Sets both the primary locale and a one-entry locale list so either lookup resolves to
        // the chosen language.
        return context.createConfigurationContext(configuration)
    }
}
