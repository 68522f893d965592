/*
 * Adds RxJava 1 helpers that move emissions onto the Android main thread and subscribe through a
 * ProgressSubscriber3 built from lambdas, forwarding a context, a dialog flag, a cancel flag and
 * the callbacks. The extension overloads hold the logic. The top-level functions under the JVM
 * names mainThreadOf and progressSubscribeOf only forward to them with the same defaults. A
 * TextView helper resolves a color resource against the view's own context.
 */
package com.global.base.ext

import android.content.Context
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.global.base.network.ProgressSubscriber3
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * observeOn moves only the downstream operators and the subscriber to the main thread; upstream
 * work stays on whatever scheduler it already used.
 */
fun <T> Observable<T>.mainThread(): Observable<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

/**
 * showDialog defaults to true exactly when a context is given: progressSubscribe(cb, activity)
 * shows a dialog, progressSubscribe(cb) does not. A null onError is passed to ProgressSubscriber3
 * unchanged.
 */
fun <T> Observable<T>.progressSubscribe(
    onNext: (T) -> Unit,
    context: Context? = null,
    showDialog: Boolean = (context != null),
    cancelable: Boolean = true,
    onError: ((Throwable) -> Unit)? = null
): Subscription {
    return subscribe(
        ProgressSubscriber3<T>(
            context,
            showDialog,
            cancelable,
            onNext,
            onError
        )
    )
}

/**
 * There is no showDialog here, so the dialog is on exactly when context is non-null. Because
 * onError and onCompleted are required, calls that give both resolve to this overload.
 */
fun <T> Observable<T>.progressSubscribe(
    onNext: (T) -> Unit,
    context: Context? = null,
    onError: (Throwable) -> Unit,
    onCompleted: () -> Unit,
    cancelable: Boolean = true
): Subscription {
    return subscribe(
        ProgressSubscriber3<T>(
            context,
            context != null,
            cancelable,
            onNext,
            onError,
            onCompleted
        )
    )
}

/**
 * Always passes a null context and no dialog; only the cancel flag and onError vary.
 */
fun <T> Observable<T>.progressSubscribe(
    onNext: (T) -> Unit,
    cancelable: Boolean = true,
    onError: ((Throwable) -> Unit)? = null
): Subscription {
    return subscribe(
        ProgressSubscriber3<T>(
            null,
            false,
            cancelable,
            onNext,
            onError
        )
    )
}

/** Only onNext: no dialog; errors are shown by the subscriber. */
fun <T> Observable<T>.progressSubscribe(onNext: (T) -> Unit): Subscription =
    progressSubscribe(onNext, null, false, true, null)

/** Plain-call forms of the extensions above: mainThread(observable), progressSubscribe(observable, ...). */
@JvmName("mainThreadOf")
fun <T> mainThread(observable: Observable<T>): Observable<T> = observable.mainThread()

/**
 * The three progressSubscribeOf functions share one JVM name but differ in parameter lists, so
 * they remain distinct overloads, and each forwards every argument unchanged.
 */
@JvmName("progressSubscribeOf")
fun <T> progressSubscribe(
    observable: Observable<T>,
    onNext: (T) -> Unit,
    context: Context? = null,
    showDialog: Boolean = (context != null),
    cancelable: Boolean = true,
    onError: ((Throwable) -> Unit)? = null
): Subscription = observable.progressSubscribe(onNext, context, showDialog, cancelable, onError)

@JvmName("progressSubscribeOf")
fun <T> progressSubscribe(
    observable: Observable<T>,
    onNext: (T) -> Unit,
    context: Context? = null,
    onError: (Throwable) -> Unit,
    onCompleted: () -> Unit,
    cancelable: Boolean = true
): Subscription = observable.progressSubscribe(onNext, context, onError, onCompleted, cancelable)

@JvmName("progressSubscribeOf")
fun <T> progressSubscribe(
    observable: Observable<T>,
    onNext: (T) -> Unit,
    cancelable: Boolean = true,
    onError: ((Throwable) -> Unit)? = null
): Subscription = observable.progressSubscribe(onNext, cancelable, onError)

/**
 * ContextCompat.getColor resolves the color for the view's context and throws
 * Resources.NotFoundException if colorRes is not a color resource.
 */
fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    this.setTextColor(ContextCompat.getColor(this.context, colorRes))
}
