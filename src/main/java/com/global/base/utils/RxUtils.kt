package com.global.base.utils

import rx.Observable

object RxUtils {

    /**
     * An Observable that runs action when subscribed, emits its result and completes (errors are
     * passed on). Callers pick the scheduler with subscribeOn.
     */
    @JvmStatic
    fun <T> createObservable(action: () -> T): Observable<T> {
        return Observable.fromCallable { action() }
    }
}
