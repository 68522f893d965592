/*
 * Forwards local EventBus events to the other process. One lazily created instance receives events
 * only after register is called. Session, chat and group-message events are handled on the main
 * thread and passed to IPCInstance.sendGameMsg with an IPCType code and a JSON payload. Pair
 * register with unregister for the period during which forwarding is wanted.
 */
package com.global.live.process

import com.global.live.base.EmptyEvent
import com.global.live.push.event.ChatInsertEvent
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.ui.group.GroupMsgInsertEvent
import com.global.live.ui.user.event.UpdateMemberEvent
import com.solvevio.json.JSON
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameEventInstance {

    companion object {
        @JvmStatic
        fun getInstance(): GameEventInstance {
            return instance.value
        }

        private val instance: Lazy<GameEventInstance> = lazy { GameEventInstance() }
    }

    fun register(){
        // The isRegistered check makes repeated calls harmless, because EventBus throws if the
        // same subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    fun unregister(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun emptyEvent(event: EmptyEvent?){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUser(event: UpdateMemberEvent?){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sessionUpdate(event: SessionUpdateEvent?){
        IPCInstance.getInstance().sendGameMsg(IPCType.EVENT_SESSION_UPDATE, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatInsert(event: ChatInsertEvent?){
        IPCInstance.getInstance().sendGameMsg(IPCType.EVENT_CHAT_INSERT, JSON.toJSONString(event?.chat))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupInsert(event: GroupMsgInsertEvent?){
        IPCInstance.getInstance().sendGameMsg(IPCType.EVENT_CHAT_GROUP, JSON.toJSONString(event?.groupMsgJson))
    }
}
