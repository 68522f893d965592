/*
 * Declares room requests as abstract methods that subclasses implement, and each delivers its
 * result to a Kotlin function callback. Only heartBeat, refreshDetail and join also take a
 * Throwable error callback. The four-argument liveForceUpMic is abstract, and the short overload
 * forwards to it, so subclasses implement only one up-mic variant. join is already implemented on
 * top of RoomApi.
 */
package com.global.live.ui.live.base;

import android.content.Context;

import com.global.base.json.EmptyJson;
import com.global.base.json.live.QuitJson;
import com.global.base.json.live.RoomDetailJson;
import com.global.live.api.room.RoomApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The room requests the heart manager makes; the app supplies them (RoomNetDataDelegate).
 */
public abstract class RoomNetDataListener {

    public abstract void clearNet();

    public abstract void heartBeat(Function1<? super RoomDetailJson, Unit> onNext, Function1<? super Throwable, Unit> onError);

    public abstract void refreshDetail(Function1<? super RoomDetailJson, Unit> onNext, Function1<? super Throwable, Unit> onError);

    public abstract void liveQuit(Function1<? super QuitJson, Unit> onNext);

    /**
     * Unlike heartBeat and refreshDetail, the failure callback here is a Function0, so
     * implementations report failure without passing on the Throwable.
     */
    public abstract void roomChangeVoice(Function1<? super String, Unit> onNext, long mid, String source, int pos,
                                         int close_status, Context context, Function0<Unit> onError);

    public abstract void inviteOpenMic(Function1<? super EmptyJson, Unit> onNext, Long target_mid, Context context);

    public abstract void liveForceUpMic(Function1<? super EmptyJson, Unit> onNext, int pos, String source, Long from_mid);

    /**
     * Used when no member started the forced up-mic: it passes null as from_mid.
     */
    public void liveForceUpMic(Function1<? super EmptyJson, Unit> onNext, int pos, String source) {
        liveForceUpMic(onNext, pos, source, null);
    }

    public abstract void liveChangeMic(Function1<? super EmptyJson, Unit> onNext, int pos);

    public abstract void userUp(Function1<? super String, Unit> onNext, int pos);

    public abstract void liveBlockMic(Long kick_out_mid, Long kind, Function1<? super EmptyJson, Unit> onNext, Integer pos,
                                      String action, Context context);

    /**
     * Joins room_id (with the room password when it has one).
     */
    public void join(Function1<? super RoomDetailJson, Unit> onNext, Function1<? super Throwable, Unit> onError,
                     Long room_id, String from, String password) {
        // Results and errors are delivered on the Android main thread, so both callbacks may touch
        // views. Because an error callback is given, RxJava hands a failed request to onError.
        new RoomApi().liveJoin2(room_id, from, password, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext::invoke, onError::invoke);
    }
}
