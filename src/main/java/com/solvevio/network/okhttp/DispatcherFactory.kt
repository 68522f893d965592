package com.solvevio.network.okhttp

import okhttp3.Dispatcher
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object DispatcherFactory {

    /**
     * A dispatcher whose threads carry the given name, so each connection kind is easy to tell
     * apart in thread dumps.
     */
    @JvmStatic
    fun factory(name: String): Dispatcher {
        val executor = ThreadPoolExecutor(0, Int.MAX_VALUE, 60, TimeUnit.SECONDS, SynchronousQueue()) { r ->
            Thread(r, "OkHttp $name").apply { isDaemon = false }
        }
        return Dispatcher(executor)
    }
}
