/*
 * Preloads two drawable resources on an IO thread and hands their bitmaps to the main thread,
 * where they are stored on the application instance. The background step collects the bitmaps in a
 * map keyed by drawable resource id. The main-thread step reads each bitmap back out by the same
 * id. Nothing happens until inflaterInit is called, and the fields are filled in later, not when
 * the call returns.
 */
package com.global.live.utils

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.ArrayMap
import com.global.live.app.R
import com.global.live.common.AppController
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

object InflaterUtils {
    fun inflaterInit() { // 预加载直播间背景
        Observable.unsafeCreate(Observable.OnSubscribe<ArrayMap<Int, Bitmap>> { subscriber ->
            val lbgArray = ArrayMap<Int, Bitmap>()
            // A resource that cannot be loaded, or an application instance that is still null,
            // leaves that id out of the map.
            val bgOt =
                AppController.instance
                    ?.getDrawable(R.drawable.ic_room_bg_img_max2)
            if (null != bgOt) {
                lbgArray[R.drawable.ic_room_bg_img_max2] = (bgOt as BitmapDrawable).bitmap
            }
            val bgBg =
                AppController.instance?.getDrawable(R.drawable.ic_video_no_avatar_bg)
            if (null != bgOt) {
                lbgArray[R.drawable.ic_video_no_avatar_bg] = (bgBg as BitmapDrawable).bitmap
            }
            // The map is emitted exactly once and then the stream completes, so the subscriber
            // runs a single time per inflaterInit call.
            subscriber.onNext(lbgArray)
            subscriber.onCompleted()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { liveBgs: ArrayMap<Int, Bitmap> ->
                AppController.instance?.liveBgBitmap = (liveBgs[R.drawable.ic_room_bg_img_max2])
                // ArrayMap returns null for a missing key, so a bitmap that failed to load sets
                // its field to null rather than keeping an earlier value.
                AppController.instance?.bgBitmap = (liveBgs[R.drawable.ic_video_no_avatar_bg])
            })
    }
}
