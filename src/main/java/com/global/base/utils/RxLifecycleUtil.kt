package com.global.base.utils

import android.app.Activity
import android.content.ContextWrapper
import com.global.live.base.BaseFragment
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.LifecycleTransformer
import com.trello.rxlifecycle.RxLifecycle
import com.trello.rxlifecycle.android.ActivityEvent
import rx.Observable

object RxLifecycleUtil {

    /**
     * Ends the stream when the owner is destroyed. The owner may be an activity (or a context
     * wrapping one) or a fragment that provides its lifecycle; for anything else the stream is
     * left unbound.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> bindUntilEvent(owner: Any?): LifecycleTransformer<T> {
        var target = owner
        while (target is ContextWrapper && target !is Activity) {
            target = target.baseContext
        }
        if (target is BaseFragment) {
            return target.bindUntilEvent()
        }
        if (target is Activity && target is LifecycleProvider<*>) {
            return (target as LifecycleProvider<ActivityEvent>).bindUntilEvent(ActivityEvent.DESTROY)
        }
        return RxLifecycle.bind(Observable.never<Any>())
    }
}
