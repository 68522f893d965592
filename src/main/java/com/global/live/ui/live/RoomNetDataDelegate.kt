/*
 * Wraps each room request from RoomApi for the current room, subscribes to it on the main thread
 * through progressSubscribe, and passes the parsed reply to the caller's callbacks. The room id
 * comes from RoomInit.roomInstance, or from RoomInstance.instance in clickFollow and
 * turntableInfo. Only heartBeat and refreshDetail add their subscriptions to the shared composite,
 * so clearNet cancels just those two. Most of the other calls are tied to the given context's
 * lifecycle with RxLifecycleUtil. When no context is given, they hand the room's front activity to
 * progressSubscribe.
 */
package com.global.live.ui.live

import android.content.Context
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.JoinGroupJson
import com.global.base.json.live.QuitJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.utils.RxLifecycleUtil
import com.global.live.api.room.RoomApi
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.base.RoomNetDataListener
import org.json.JSONException
import org.json.JSONObject
import rx.subscriptions.CompositeSubscription

class RoomNetDataDelegate : RoomNetDataListener() {

    private val roomApi: RoomApi by lazy { RoomApi() }

    /**
     * Holds only the heartbeat and detail-refresh subscriptions. Other requests made here are not
     * added and keep running after clearNet.
     */
    private val compositeDisposable: CompositeSubscription by lazy { CompositeSubscription() }

    override fun clearNet() {
        // In RxJava 1, clear unsubscribes the held subscriptions but leaves the composite open, so
        // later heartBeat or refreshDetail calls can still add to it.
        compositeDisposable.clear()
    }

    override fun heartBeat(onNext: (RoomDetailJson?) -> Unit,onError: (Throwable?) -> Unit){
        // The flag is cleared when the beat is sent and restored if the beat fails, so a failed
        // beat sends the same speak flag again on the next one.
        val speak = RoomInstance.instance.hasSpeakInRoom
        RoomInstance.instance.hasSpeakInRoom = 0
        compositeDisposable.add(mainThread(roomApi.roomUserHeartBeat(
            RoomInit.roomInstance?.roomId,
            speak)).progressSubscribe({
            onNext(it)

        }) {
            // A zero flag needs no restoring. A beat sent with speak 1 that fails sets the flag
            // back to 1 for the next beat.
            if (speak != 0) RoomInstance.instance.hasSpeakInRoom = speak
            onError(it)
        })
    }

    @Throws(JSONException::class)
    override fun refreshDetail(onNext: (RoomDetailJson?) -> Unit, onError: (Throwable?) -> Unit) {
        compositeDisposable.add(mainThread(roomApi.roomDetail(RoomInit.roomInstance?.roomId,RoomInit.roomInstance?.source)).progressSubscribe({
            onNext.invoke(it)
        }) {onError(it)})
    }

    /**
     * Not stored in the composite and not bound to a lifecycle, so clearNet does not cancel it,
     * and no error callback is passed on.
     */
    override fun liveQuit(onNext: (QuitJson?) -> Unit) {
        mainThread(roomApi.liveQuit(RoomInit.roomInstance?.roomId)).progressSubscribe({
            onNext.invoke(it)
        })
    }

    /**
     * onError takes no argument, so the caller learns that the switch failed but not why. It is
     * skipped when null.
     */
    override fun roomChangeVoice(onNext: (String) -> Unit, mid: Long, source: String,pos:Int,close_status:Int,context: Context?,onError: (() -> Unit)?) {
        // The lifecycle binding is applied before mainThread, and the progress context falls back
        // to the room's front activity when context is null.
        mainThread(roomApi.roomChangeVoice(mid,source,RoomInit.roomInstance?.roomId,pos,close_status).compose(RxLifecycleUtil.bindUntilEvent(context)))
            .progressSubscribe({ onNext.invoke(it)

        }, context ?: RoomInit.roomInstance?.frontActivity(),true) {
            onError?.invoke()
        }
    }
    @Throws(JSONException::class)
    override fun inviteOpenMic(onNext: (EmptyJson?) -> Unit, target_mid: Long?, context: Context?) {
        mainThread(roomApi.inviteOpenMic(RoomInit.roomInstance?.roomId, target_mid)
            .compose(RxLifecycleUtil.bindUntilEvent(context)))
            .progressSubscribe({ onNext.invoke(it)
        }, context ?: RoomInit.roomInstance?.frontActivity(),true)
    }

    override fun liveForceUpMic(onNext: (EmptyJson?) -> Unit, pos: Int, source: String?,from_mid: Long?) {
        // A missing room instance sends room id 0. When source is "follow", null is passed instead
        // of the front activity, and the error handler is empty.
        mainThread(roomApi.liveForceUpMic(RoomInit.roomInstance?.roomId ?:0,pos,source,from_mid)).progressSubscribe({
            onNext.invoke(it)
        },if (source == "follow") null else RoomInit.roomInstance?.frontActivity(),true) {
        }
    }

    override fun liveChangeMic(onNext: (EmptyJson?) -> Unit, pos: Int) {
        // Like userUp, this uses the front activity as its context, with no lifecycle binding or
        // error callback.
        mainThread(roomApi.liveChangeMic(RoomInit.roomInstance?.roomId ?:0,pos)).progressSubscribe({
            onNext.invoke(it)
        },RoomInit.roomInstance?.frontActivity(),true)
    }

    @Throws(JSONException::class)
    override fun userUp(onNext: (String?) -> Unit, pos: Int) {
        mainThread(roomApi.roomUpMic(RoomInit.roomInstance?.roomId ?:0,pos)).progressSubscribe({
            onNext.invoke(it)
        },RoomInit.roomInstance?.frontActivity(),true)
    }
    override fun liveBlockMic(kick_out_mid: Long?, kind: Long?, onNext: (EmptyJson) -> Unit, pos: Int?, action: String,context:Context?) {
        // Here compose is applied after mainThread, unlike in roomChangeVoice, where the binding
        // wraps the api call itself.
        mainThread(roomApi.liveBlockMic(kick_out_mid, kind,RoomInit.roomInstance?.roomId,pos,action))
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .progressSubscribe({ onNext.invoke(it) }, context ?: RoomInit.roomInstance?.frontActivity())
    }

    fun liveQuitGroup(onNext: (EmptyJson?) -> Unit,context: Context?) {
        mainThread(roomApi.liveQuitGroup(RoomInit.roomInstance?.roomId).compose(RxLifecycleUtil.bindUntilEvent(context))).progressSubscribe({ onNext.invoke(it)},context ?: RoomInit.roomInstance?.frontActivity())
    }

    fun liveJoinGroup(onNext: (JoinGroupJson?) -> Unit,from: String?, context: Context?,source: String?,ticket:Long?) {
        // The context is passed on as is, with no front-activity fallback, so a null context
        // reaches progressSubscribe unchanged.
        mainThread(roomApi.liveJoinGroup(from,RoomInit.roomInstance?.roomId,source,ticket).compose(RxLifecycleUtil.bindUntilEvent(context))).progressSubscribe({ onNext.invoke(it)},context)

    }

    fun clickFollow(onNext: (JSONObject?) -> Unit, id:Long,isAdd:Boolean,from:String = "other",context: Context? = null) {
        // isAdd picks attentionAdd, which also sends from and the current room id, or
        // attentionCancel, which sends only the target id.
        mainThread(if(isAdd) roomApi.attentionAdd(id,from,RoomInstance.instance.roomId) else roomApi.attentionCancel(id))
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .progressSubscribe({ onNext.invoke(it) }, context ?: RoomInit.roomInstance?.frontActivity())
    }

    fun turntableInfo(onNext: (TurntableInfoJson?) -> Unit, onError: (Throwable) -> Unit, context: Context? = null) {
        mainThread(roomApi.liveTurntableInfo(RoomInstance.instance.roomId).compose(RxLifecycleUtil.bindUntilEvent(context)))
            .progressSubscribe({ onNext.invoke(it) },false,{ onError.invoke(it)})
    }
}
