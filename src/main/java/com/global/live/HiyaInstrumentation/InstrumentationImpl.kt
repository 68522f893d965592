package com.global.live.HiyaInstrumentation

import android.app.Instrumentation
import android.os.Build

class InstrumentationImpl : Instrumentation() {
    /**
     * Returning true marks the exception handled; only DeadSystemException is swallowed,
     * everything else is rethrown.
     */
    override fun onException(obj: Any?, e: Throwable?): Boolean {
        return isInterruptException(e)
    }

    private fun isInterruptException(e: Throwable?): Boolean {
        // Matches on toString text, which includes the class name, rather than on the type.
        return e != null && e.toString().contains("DeadSystemException")
    }

    companion object {
        fun hookInstrumentation() {
            // DeadSystemException exists only from API 24 (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    val instrumentationLocal = Class.forName("android.app.ActivityThread")
                    val currentActivityThreadMethod = instrumentationLocal.getDeclaredMethod("currentActivityThread")
                    val currentActivityThread = currentActivityThreadMethod.invoke(null)
                    val mInstrumentationField = currentActivityThread.javaClass.getDeclaredField("mInstrumentation")
                    mInstrumentationField.isAccessible = true
                    val instr = InstrumentationImpl()
                    // Any reflection failure is only printed, leaving the default instrumentation
                    // in place.
                    mInstrumentationField[currentActivityThread] = instr
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
