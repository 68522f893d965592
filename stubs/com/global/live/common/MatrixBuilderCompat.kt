// Stand-in for Matrix builder methods the served Tencent Matrix 0.6.0 lacks (Matrix.Builder.pluginListener,
// TraceConfig.Builder.enableIdleHandlerTrace/enableMainThreadPriorityTrace/enableSignalAnrTrace).
// Extensions in the caller's own package (HiyaProfilerPlugin calls them without an import):
// pluginListener is 0.6.0's patchListener; 0.6.0 has none of the three traces, so those return the
// builder unchanged.
package com.global.live.common

import com.tencent.matrix.Matrix
import com.tencent.matrix.plugin.PluginListener
import com.tencent.matrix.trace.config.TraceConfig

fun Matrix.Builder.pluginListener(listener: PluginListener): Matrix.Builder = patchListener(listener)

fun TraceConfig.Builder.enableIdleHandlerTrace(enable: Boolean): TraceConfig.Builder = this

fun TraceConfig.Builder.enableMainThreadPriorityTrace(enable: Boolean): TraceConfig.Builder = this

fun TraceConfig.Builder.enableSignalAnrTrace(enable: Boolean): TraceConfig.Builder = this
