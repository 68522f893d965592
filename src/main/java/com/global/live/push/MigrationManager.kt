package com.global.live.push

import com.global.live.push.database.MessageDBHelper
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Brings the local message store up to date after sign-in.
 */
object MigrationManager {

    /**
     * Opens the message database in the background, which creates or upgrades it as needed, so
     * the first chat screen does not wait for that.
     */
    @JvmStatic
    fun startMigration() {
        Observable.fromCallable { MessageDBHelper.getDatabase() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }
}
