package com.solvevio.analytics.sync

import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Collects analytics events and hands them to the remote adapter in batches: when BATCH_SIZE are
 * waiting, and whenever flush() is called (the app going to the background).
 */
class StatSync private constructor() {

    /**
     * Sends one batch of events to the server.
     */
    fun interface RemoteSyncAdapter {
        fun sync(events: JSONArray)
    }

    private val pending = ArrayList<JSONObject>()

    fun add(event: JSONObject) {
        val full = synchronized(pending) {
            pending.add(event)
            pending.size >= BATCH_SIZE
        }
        if (full) flush()
    }

    fun flush() {
        val batch = synchronized(pending) {
            if (pending.isEmpty()) return
            JSONArray(pending).also { pending.clear() }
        }
        val adapter = remoteSyncAdapter ?: return
        Observable.just(batch)
            .observeOn(Schedulers.io())
            .subscribe({ adapter.sync(it) }, { it.printStackTrace() })
    }

    companion object {
        private const val BATCH_SIZE = 20
        private val shared by lazy { StatSync() }
        private var remoteSyncAdapter: RemoteSyncAdapter? = null

        @JvmStatic
        fun getInstance(): StatSync = shared

        @JvmStatic
        fun setRemoteSyncAdapter(adapter: RemoteSyncAdapter?) {
            remoteSyncAdapter = adapter
        }
    }
}
