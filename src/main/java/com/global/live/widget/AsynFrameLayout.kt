/*
 * Inflates a subclass's layout off the main thread and attaches it once it is ready, while acting
 * as its own RxLifecycle provider. The constructor emits CREATE and starts inflation on an IO
 * thread. The result comes back on the main thread, where the view is added, initView runs, isAdd
 * becomes true and onAddView fires. Detaching from the window emits DESTROY, which ends a pending
 * inflation stream so that a detached layout never gets its view.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.global.live.widget.fillet.RatioLayout
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.LifecycleTransformer
import com.trello.rxlifecycle.RxLifecycle
import com.trello.rxlifecycle.android.ActivityEvent
import com.trello.rxlifecycle.android.RxLifecycleAndroid
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

abstract class AsynFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RatioLayout(context, attrs, defStyleAttr), LifecycleProvider<ActivityEvent> {
    /**
     * Becomes true only after the inflated view has been added and initView has run.
     */
    var isAdd = false
    /**
     * Fires once, right after the view is attached; a callback set later is never called, so check
     * isAdd first.
     */
    var onAddView: (() -> Unit)? = null
    abstract fun initView(itemView: View)
    /**
     * Must stay declared above the init block, which emits into it during construction.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()
    abstract val layoutResId: Int
    override fun lifecycle(): Observable<ActivityEvent> {
        return lifecycleSubject.asObservable()
    }

    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    fun <T> bindUntilEvent(): LifecycleTransformer<T> {
        return bindUntilEvent(ActivityEvent.DESTROY)
    }

    override fun onDetachedFromWindow() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDetachedFromWindow()
    }

    init {
        lifecycleSubject.onNext(ActivityEvent.CREATE)
        Observable.unsafeCreate<View> { subscriber: Subscriber<in View>? ->
            val layoutView = LayoutInflater.from(context).inflate(layoutResId, null)
            subscriber!!.onNext(layoutView)
            subscriber.onCompleted()
        }
                .subscribeOn(Schedulers.io())
                .compose(bindUntilEvent<View>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    addView(it)
                    initView(it)
                    isAdd = true
                    onAddView?.invoke()
                }
    }
}
