/*
 * Wraps the process's Instrumentation so that exceptions whose text names DeadSystemException are
 * reported as handled. Every other exception, and every activity lifecycle call, goes straight to
 * the wrapped instance. The companion's hookInstrumentation must be called to install the wrapper.
 * It reads the ActivityThread's mInstrumentation field by reflection, wraps that value and writes
 * the wrapper back into the same field.
 */
package com.global.live.HiyaInstrumentation

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle

/**
 * Stands in for the process's original instrumentation [base], which was set up by the system and
 * keeps doing all the work; only exception handling is added.
 */
class InstrumentationImpl(private val base: Instrumentation) : Instrumentation() {
    /**
     * Returning true tells the framework the exception was handled. Any other throwable goes to
     * the wrapped instrumentation, whose answer is returned unchanged.
     */
    override fun onException(obj: Any?, e: Throwable?): Boolean {
        return isInterruptException(e) || base.onException(obj, e)
    }

    /**
     * These overrides only forward to base, so activity creation and lifecycle behave exactly as
     * they did without the wrapper.
     */
    override fun finish(resultCode: Int, results: Bundle?) = base.finish(resultCode, results)
    override fun getContext(): Context? = base.context
    override fun getTargetContext(): Context? = base.targetContext
    override fun newActivity(cl: ClassLoader?, className: String?, intent: Intent?): Activity = base.newActivity(cl, className, intent)
    override fun callActivityOnCreate(activity: Activity?, icicle: Bundle?) = base.callActivityOnCreate(activity, icicle)
    override fun callActivityOnCreate(activity: Activity?, icicle: Bundle?, persistentState: PersistableBundle?) =
        base.callActivityOnCreate(activity, icicle, persistentState)
    override fun callActivityOnPostCreate(activity: Activity, savedInstanceState: Bundle?) = base.callActivityOnPostCreate(activity, savedInstanceState)
    override fun callActivityOnPostCreate(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) =
        base.callActivityOnPostCreate(activity, savedInstanceState, persistentState)
    override fun callActivityOnNewIntent(activity: Activity?, intent: Intent?) = base.callActivityOnNewIntent(activity, intent)
    override fun callActivityOnStart(activity: Activity?) = base.callActivityOnStart(activity)
    override fun callActivityOnRestart(activity: Activity?) = base.callActivityOnRestart(activity)
    override fun callActivityOnResume(activity: Activity?) = base.callActivityOnResume(activity)
    override fun callActivityOnPause(activity: Activity?) = base.callActivityOnPause(activity)
    override fun callActivityOnStop(activity: Activity?) = base.callActivityOnStop(activity)
    override fun callActivityOnDestroy(activity: Activity?) = base.callActivityOnDestroy(activity)
    override fun callActivityOnSaveInstanceState(activity: Activity, outState: Bundle) = base.callActivityOnSaveInstanceState(activity, outState)
    override fun callActivityOnSaveInstanceState(activity: Activity, outState: Bundle, outPersistentState: PersistableBundle) =
        base.callActivityOnSaveInstanceState(activity, outState, outPersistentState)
    override fun callActivityOnRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) =
        base.callActivityOnRestoreInstanceState(activity, savedInstanceState)
    override fun callActivityOnRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) =
        base.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState)
    override fun callActivityOnUserLeaving(activity: Activity?) = base.callActivityOnUserLeaving(activity)

    private fun isInterruptException(e: Throwable?): Boolean {
        // Throwable.toString gives the class name followed by the message, so a match on either
        // one counts. Causes are not checked: a wrapped DeadSystemException only matches if it
        // shows up in the outer throwable's message.
        return e != null && e.toString().contains("DeadSystemException")
    }

    companion object {
        /**
         * Installs the wrapper. On API levels below N nothing happens. Any reflection failure is
         * printed and ignored, which leaves the original instrumentation in place.
         */
        fun hookInstrumentation() {
            // DeadSystemException was added to the platform in API 24 (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    val instrumentationLocal = Class.forName("android.app.ActivityThread")
                    val currentActivityThreadMethod = instrumentationLocal.getDeclaredMethod("currentActivityThread")
                    val currentActivityThread = currentActivityThreadMethod.invoke(null)
                    val mInstrumentationField = currentActivityThread.javaClass.getDeclaredField("mInstrumentation")
                    mInstrumentationField.isAccessible = true
                    // The current field value is read before it is replaced. Calling this a second
                    // time would therefore wrap the existing wrapper in another layer.
                    val instr = InstrumentationImpl(mInstrumentationField[currentActivityThread] as Instrumentation)
                    mInstrumentationField[currentActivityThread] = instr
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
