/*
 * Sets up Tencent Matrix tracing and turns its trace issues into batched analytics events.
 * initMatrix registers a listener and a TracePlugin built from a fixed in-code config, then marks
 * the object as initialized so that addAction starts recording user actions while the app is in
 * the foreground. When Matrix reports an issue, the listener attaches and clears the recorded
 * actions, then hands the JSON to report. report adds CPU usage on an IO thread and appends the
 * result to a shared cache, which is sent as one event once it holds eight entries.
 */
package com.global.live.common

import android.app.Application
import android.content.Context
import com.global.base.ext.isNNNEmpty
import com.global.base.utils.LiveLogUtils
import com.global.live.analytics.liveEvent
import com.tencent.matrix.Matrix
import com.tencent.matrix.plugin.DefaultPluginListener
import com.tencent.matrix.report.Issue
import com.tencent.matrix.trace.TracePlugin
import com.tencent.matrix.trace.config.TraceConfig
import com.tencent.mrs.plugin.IDynamicConfig
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

object HiyaProfilerPlugin {

    const val TAG = "HiyaPluginListener"
    /**
     * Set only after Matrix is initialized and the trace plugin has started; until then addAction
     * drops every action.
     */
    var isInit = false

    val HP_ACTION_GAME = 1
    val HP_ACTION_GIFT = 2
    val HP_ACTION_ENTER = 3
    val HP_ACTION_AVATAR = 4
    val HP_ACTION_ROOM = 5

    /**
     * Gates both action recording and issue reporting; Java callers set it through
     * setForegroundFlag.
     */
    var isForeground = true

    @JvmName("setForegroundFlag")
    fun setForeground(value: Boolean) {
        isForeground = value
    }
    /**
     * Holds the actions recorded between two reported issues; the listener copies them into each
     * reported issue and then clears the list.
     */
    val action_list = arrayListOf<String>()
    /**
     * Shared batch of reported issues; report locks on it because entries are appended from
     * IO-scheduler threads.
     */
    val cacheArray = JSONArray()
    private val maxCount = 8

    fun addAction(action: String) {
        if (isInit && isForeground) {
            action_list.add(action)
        }
    }

    fun initMatrix(application: Application) {
        val builder = Matrix.Builder(application)
        builder.pluginListener(HiyaPluginListener(application))

        val dynamicConfig: DynamicConfigImplDemo = DynamicConfigImplDemo()
        val tracePlugin: TracePlugin = configureTracePlugin(dynamicConfig)
        builder.plugin(tracePlugin)

        // Matrix must be initialized before the plugin starts, and isInit is set last so that
        // actions are recorded only once tracing runs.
        Matrix.init(builder.build())
        tracePlugin.start()
        isInit = true
    }

    /**
     * Builds the trace plugin with the switches taken from the dynamic config.
     */
    private fun configureTracePlugin(dynamicConfig: DynamicConfigImplDemo): TracePlugin {
        val isFPSEnable = dynamicConfig.isFPSEnable
        val isTraceEnable = dynamicConfig.isTraceEnable
        val isSignalAnrTraceEnable = dynamicConfig.isSignalAnrTraceEnable
        // One flag drives the evil-method, ANR, startup and idle-handler traces; main-thread
        // priority tracing is always on; signal ANR tracing follows its own flag, which is false
        // here.
        val traceConfig = TraceConfig.Builder()
            .dynamicConfig(dynamicConfig)
            .enableFPS(isFPSEnable)
            .enableEvilMethodTrace(isTraceEnable)
            .enableAnrTrace(isTraceEnable)
            .enableStartup(isTraceEnable)
            .enableIdleHandlerTrace(isTraceEnable)
            .enableMainThreadPriorityTrace(true)
            .enableSignalAnrTrace(isSignalAnrTraceEnable)
            .splashActivities("com.global.live.ui.SplashActivity;")
            .isDebug(false)
            .isDevEnv(false)
            .build()
        return TracePlugin(traceConfig)
    }

    class DynamicConfigImplDemo :
        IDynamicConfig {

        val isMatrixEnable: Boolean
            get() {
                return true
            }

        val isFPSEnable: Boolean
            get() {
                return true
            }

        val isTraceEnable: Boolean
            get() {
                return true
            }

        val isSignalAnrTraceEnable: Boolean
            get() {
                return false
            }
        val isDumpHprof: Boolean
            get() {
                return false
            }

        override fun get(
            key: String,
            defInt: Int
        ): Int {
            // Only the evil-method threshold key is overridden, to 200; every other int key gets
            // the caller's default back.
            return if (key == IDynamicConfig.ExptEnum.clicfg_matrix_trace_evil_method_threshold.toString()) {
                200
            } else defInt
        }

        override fun get(
            key: String,
            defLong: Long
        ): Long {
            return defLong
        }

        override fun get(
            key: String,
            defBool: Boolean
        ): Boolean {
            return defBool
        }

        override fun get(
            key: String,
            defStr: String
        ): String {
            return defStr
        }

        override fun get(
            key: String,
            defFloat: Float
        ): Float {
            return defFloat
        }
    }

    class HiyaPluginListener(context: Context?) : DefaultPluginListener(context) {

        override fun onReportIssue(issue: Issue) {
            // The debug switch only adds logging and does not affect what is reported below.
            if (LiveLogUtils.isSwitchDebug) {
                XLLog.d(TAG, issue.toString())
                if (issue.tag == "Trace_EvilMethod") {
                    if (isNNNEmpty(issue.content.optString("stack"))) {
                        LiveLogUtils.matrixLog(issue.content.toString())
                    }
                } else if (issue.tag == "Trace_FPS") {
                    LiveLogUtils.matrixFpsLog(issue.content.toString())
                }
            }
            // Evil-method issues are logged but never reported, and background issues are dropped
            // too; in both cases action_list keeps its entries for the next issue.
            if (issue.tag == "Trace_EvilMethod") return
            if (!isForeground) return
            val issueContent: JSONObject = issue.content
            // dropSum is stripped from the issue content before it is reported.
            issueContent.remove("dropSum")
            val act = JSONArray()
            for (a in action_list) {
                act.put(a)
            }
            issueContent.put("action_list", act)
            action_list.clear()

            report(issueContent)
        }
    }

    fun report(jsonObject: JSONObject) {
        Observable.unsafeCreate<JSONObject> { subscriber: Subscriber<in JSONObject?>? ->
            jsonObject.put("cpu_usage", CpuUtil.getCpuUsage())
            subscriber!!.onNext(jsonObject)
        }.subscribeOn(Schedulers.io())
            .subscribe({ content ->
                synchronized(cacheArray) {
                cacheArray.put(jsonObject)
                // Send the cached entries once maxCount is reached, then empty the cache
                if (cacheArray.length() >= maxCount) {
                    val map: MutableMap<String, Any?> =
                        HashMap()
                    map["list"] = cacheArray.toString()
                    liveEvent("report", "performance_event", map)
                    // Removing index 0 once per entry empties the array. For example, with 8
                    // entries, 8 removals leave it empty and the next batch starts from zero.
                    val length = cacheArray.length()
                    for (i in 0 until length) {
                        if (cacheArray.length() > 0) {
                            cacheArray.remove(0)
                        }
                    }
                } } }) { throwable: Throwable? -> }
    }
}
