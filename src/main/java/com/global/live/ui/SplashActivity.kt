/*
 * The launcher entry screen. On creation it records a cold-start usage event tagged with how the
 * app was opened: push, web link, "hiya" scheme link or icon. It also reports activation and
 * launch-type analytics, using timestamps and flags kept in the common preferences. It then routes
 * through Jump. A logged-in user either sees the SplashView, whose end comes back through
 * onSplashEnd, or goes straight to openMain. openMain picks the MainActivity entry from the intent
 * and finishes this activity on every path. On API 26 and above, the base context is wrapped with
 * the app's chosen locale.
 */
package com.global.live.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import androidx.appcompat.app.AppCompatActivity
import com.global.base.utils.DateUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.TBUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.BaseApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.common.AppController
import com.global.live.common.LiveConfigHelper
import com.global.live.ui.live.view.SplashView
import com.global.live.utils.CustomListViewHeaderAndFooterTips
import com.global.live.utils.DayActiveEventUtils
import com.global.live.utils.InflaterUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.utils.SplashUtils
import com.global.live.utils.adjust.AdjustEventUtils
import com.solvevio.common.base.BaseApplication
import org.json.JSONObject

class SplashActivity : AppCompatActivity(), SplashView.OnSplashEnd {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before setContentView, so it is in place before the base
        // class setup and the splash layout is inflated.
        InflaterUtils.inflaterInit()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        CustomListViewHeaderAndFooterTips.customListViewHeaderAndFooterTips()
        // The !! throws if the controller instance has not been set by this point.
        LiveConfigHelper.startConfig(AppController.instance!!)
        // The "from" tag is resolved in this order. A url extra means push if a message_id is
        // present, otherwise h5. With no url, a content extra means push. After that, a
        // hiya-scheme data URI uses its own from parameter, falling back to h5. Anything else
        // counts as icon.
        val map = HashMap<String, Any>()
        map["use_mod"] = "cold"
        map["push"] = if (TBUtils.isNotificationEnabled(this)) 1 else 0
        val url = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) {
            val messageId = intent.getStringExtra("message_id")
            if (!messageId.isNullOrEmpty()) {
                map["from"] = "push"
            } else {
                map["from"] = "h5"
            }
        } else {
            val content = intent.getStringExtra("content")
            if (!content.isNullOrEmpty()) {
                map["from"] = "push"
            } else {
                val uri = intent.data
                // The literal sits on the left of ==, so a URI with a null scheme simply fails the
                // check.
                if (uri != null && "hiya" == uri.scheme) {
                    val from = SchemeURIWrapper.getString(uri, "from")
                    if (!from.isNullOrEmpty()) {
                        map["from"] = from
                    } else {
                        map["from"] = "h5"
                    }
                } else {
                    map["from"] = "icon"
                }
            }
        }
        liveEvent("background", "appuse", map)
        reportActivate()
        Jump()
        DayActiveEventUtils.dayActiveEvent(this)
        AdjustEventUtils.initTime()
        // Both callbacks are empty, so neither the result nor an error from the config report
        // changes what this screen does.
        BaseApi().configReport(filesDir.absolutePath)
            .subscribe({

            }) {

            }
        val map3 = HashMap<String, Any>()
        // launch_type is 1 when no time is stored (first launch ever) and 2 on the first launch of
        // a new day. Both of these rewrite the stored time, so it always holds the first launch of
        // the current day. A later launch on that same day gets 0.
        val startTime = AppInstances.getCommonPreference().getLong("first_launch_time", 0)
        if (startTime == 0L) {
            AppInstances.getCommonPreference().edit().putLong("first_launch_time", System.currentTimeMillis()).apply()
            map3["launch_type"] = 1
        } else {
            if (!DateUtils.isSameDayUtf8(startTime)) {
                map3["launch_type"] = 2
                AppInstances.getCommonPreference().edit().putLong("first_launch_time", System.currentTimeMillis()).apply()
            } else {
                map3["launch_type"] = 0
            }
        }
        liveEvent("app", "launch", map3)
    }

    /**
     * A logged-in user gets the splash only when it is due and its JSON exists. Any exception
     * while showing it falls back to openMain. A user who is not logged in just finishes this
     * screen.
     */
    fun Jump() {
        if (AccountManager.getInstance().isLogin(this)) {
            if (SplashUtils.needShow() && SplashUtils.getSplashJson() != null) {
                try {
                    findViewById<SplashView>(R.id.splashView).showSplash(SplashUtils.getSplashJson()!!)
                    // The callback is attached after showSplash, and onSplashEnd forwards the
                    // splash's scheme to openMain.
                    findViewById<SplashView>(R.id.splashView).onSplashEnd = this
                } catch (e: Exception) {
                    openMain()
                }
            } else {
                openMain()
            }
        } else {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()


    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that openMain, which reads intent, sees the newest launch
        // data.
        setIntent(intent)
    }

    /**
     * A non-empty scheme from the splash takes priority over everything in the intent. Otherwise
     * the url extra is used, falling back to the data string.
     */
    private fun openMain(scheme: String? = null) {
        if (!scheme.isNullOrEmpty()) {
            MainActivity.open(this, scheme)
            finish()
            return
        }
        var s = intent.getStringExtra("url")
        if (s.isNullOrEmpty()) {
            s = intent.dataString
        }
        if (!s.isNullOrEmpty()) {
            val message_id = intent.getStringExtra("message_id")
            val action_id = intent.getStringExtra("action_id")
            val type = intent.getIntExtra("types", 0)
            val messageId = intent.getStringExtra("message_id")
            // The push click is counted only when the intent carries a message_id.
            if (!messageId.isNullOrEmpty()) {
                clickPush(action_id)
            }
            MainActivity.open(this, s, message_id, action_id, type)
        } else {
            val uri = intent.data
            if (uri != null && "hiya" == uri.scheme) {
                val host = uri.host
                if (!host.isNullOrEmpty()) {
                    MainActivity.openUrlExt(this, uri.path)
                    finish()
                    return
                }
            }
            val content = intent.getStringExtra("content")
            // content is parsed as JSON only to pull out action_id. A parse failure is ignored,
            // and the push is still opened.
            if (!content.isNullOrEmpty()) {
                try {
                    clickPush(JSONObject(content).optString("action_id"))
                } catch (e: Exception) {
                }
                MainActivity.openPush(this, content)
            } else {
                MainActivity.open(this)
            }
        }
        finish()
    }


    /**
     * The first run only stores the activation time and returns. On later launches, if that time
     * falls on yesterday (GMT+8), the activate event is sent and the reported flag is set. If the
     * other date check holds instead, the flag is set without sending. Once the flag is set, every
     * later launch skips all of this.
     */
    private fun reportActivate() {
        val reported = AppInstances.getCommonPreference().getBoolean("key_is_report_activate", false)
        if (!reported) {
            val stime = AppInstances.getCommonPreference().getLong("key_activate_time", 0)
            if (stime == 0L) {
                AppInstances.getCommonPreference().edit().putLong("key_activate_time", System.currentTimeMillis())
                    .apply()
                return
            } else {
                val isY = DateUtils.isYesterdayByGMT8(stime)
                if (isY) {
                    AdjustEventUtils.sendActivate()
                    AppInstances.getCommonPreference().edit().putBoolean("key_is_report_activate", true)
                        .apply()
                } else {
                    val isOne = DateUtils.isMoreDayByGMT8(stime)
                    if (isOne) {
                        AppInstances.getCommonPreference().edit().putBoolean("key_is_report_activate", true)
                            .apply()
                    }
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(languageWork(newBase))
    }

    private fun languageWork(context: Context): Context {
        // Only API 26 and above get the locale-wrapped context; older versions use the base
        // context unchanged.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateResources(context)
        } else {
            context
        }
    }

    fun updateResources(context: Context): Context {
        val resources = context.resources
        // With no chosen locale, the context is returned unchanged.
        val locale = Language2Util.getLocale(BaseApplication.getAppContext()) ?: return context
        val configuration = resources.configuration
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        // Returns a new context carrying the edited configuration, which attachBaseContext then
        // installs as this activity's base.
        return context.createConfigurationContext(configuration)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<SplashView>(R.id.splashView).destroy()
    }

    override fun onSplashEnd(scheme: String?) {
        openMain(scheme)
    }

    /**
     * Logs push_first at most once per calendar day. The stored default of 0 falls on a different
     * day from now, so the very first push click is always logged. Each logged click stores the
     * current time.
     */
    fun clickPush(action_id: String?) {
        val startTime = AppInstances.getCommonPreference().getLong("key_click_push_first", 0)
        val isSameDay = DateUtils.areSameDay(startTime, System.currentTimeMillis())
        if (!isSameDay) {
            val map2 = HashMap<String, Any?>()
            map2["action_id"] = action_id
            liveEvent("click", "push_first", map2)
            AppInstances.getCommonPreference().edit().putLong("key_click_push_first", System.currentTimeMillis())
                .apply()
        }
    }
}
