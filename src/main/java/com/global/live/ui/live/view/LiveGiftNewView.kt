/*
 * Routes incoming gift messages into separate playback queues and drives a fixed set of child
 * animation views from them: two banner slots, three lucky slots, a center view, a big-effect
 * view, an "other" view and an air-gift view. onGiftMsg, onLuckGift and addCenterAnim only enqueue
 * or merge counts into a message that is already showing. checkQueue is the single place that
 * pulls from each queue's tail into whichever view is idle. initView must run first, because it
 * inflates the layout and sets isAdd, which every public method checks before touching the views.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftMsgJson
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.GiftMsgEvent
import com.global.live.ui.live.event.GiftRepeatMsgEvent
import com.xl.basic.coreutils.log.XLLog
import java.util.LinkedList
import kotlinx.android.synthetic.main.view_gift_msg_new.view.*
import org.greenrobot.eventbus.EventBus

/**
 * 礼物消息新界面
 * 每种类型都有一个独立的播放队列，需要依次播放，其中大礼物和空气礼物队列由管理器维护
 */
class LiveGiftNewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs) {
        /**
         * Queue for the two banner slots gift_one and gift_two; every queue here is consumed from
         * the tail, so addLast means "play next" and addFirst means "play last".
         */
        private val listAll: LinkedList<GiftMsgJson> =LinkedList();
        /**
         * Lucky-gift queue shared by the three lucky slots; entries sent by the current user are
         * added at the tail so they play first.
         */
        private val listLuck: LinkedList<GiftMsgJson> = LinkedList();
        /**
         * Queue for gift_center_view; only type 0 messages are ever added, through addCenterAnim.
         */
        private val listCenterAnim: LinkedList<GiftMsgJson> = LinkedList();
        /**
         * Follow-up animations for other_gift_view, filled when a finished center or big animation
         * carries to_mid_show_url and the current user is among its to_members.
         */
        private val otherGiftAnim: LinkedList<GiftMsgJson> = LinkedList();
        /**
         * Messages recently shown in a banner slot, each kept for 3000 ms by a RemoveRunnable, so
         * an equal message arriving in that window adds to its count instead of queuing
         * separately.
         */
        private val listCache: LinkedList<GiftMsgJson> = LinkedList();

        /**
         * Messages whose banner must be shown again with an updated count; checkQueue serves these
         * before listAll.
         */
        private val needShowCacheList: LinkedList<GiftMsgJson> = LinkedList();

        /**
         * Pending RemoveRunnables, at most one per equal message, so a repeat can cancel and
         * re-post the timer; release cancels them all.
         */
        private val runnableList: LinkedList<RemoveRunnable> = LinkedList();

        /**
         * Set only by initView; while false every entry point returns early, because the synthetic
         * view references are not inflated yet.
         */
        var isAdd = false

        /**
         * Inflates the layout and wires completion callbacks: a finished banner moves its message
         * into listCache via delayRemove.
         */
        fun initView() {
            inflate(context, R.layout.view_gift_msg_new, this)
            gift_one.onAnimEnd = {
                delayRemove(it)
            }
            gift_two.onAnimEnd = {
                delayRemove(it)
            }
            // When the big animation finishes, a message with to_mid_show_url whose to_members
            // includes the current user's id is queued for other_gift_view.
            gift_big_anim_view.animEndFun = {

                if (gift_big_anim_view.curMsgJson?.to_mid_show_url != null) {
                    gift_big_anim_view.curMsgJson?.to_members?.forEach {
                        if (it.id == HiyaBase.getMid()) {
                            otherGiftAnim.addLast(gift_big_anim_view.curMsgJson)
                        }
                    }
                }
            }
            isAdd = true
        }

        /**
         * 延迟三秒从缓存队列移除
         */
        fun delayRemove(msgJson: GiftMsgJson?, isSame: Boolean = false) {
            if (!isAdd) {
                return
            }
            msgJson?.let {
                listCache.remove(it)
                if (isSame) {
                    listCache.addLast(it)
                } else {
                    listCache.addFirst(it)
                }
                var indexOf = -1
                runnableList.forEachIndexed { index, removeRunnable ->
                    if (removeRunnable.giftMsgJson == it) {
                        removeCallbacks(removeRunnable)
                        indexOf = index
                    }
                }
                val runnable = if (indexOf == -1) {
                    RemoveRunnable(it)
                } else {
                    runnableList.removeAt(indexOf).apply {
                        this.giftMsgJson = it
                    }
                }
                runnableList.add(runnable)
                postDelayed(runnable, 3000)
            }
        }

        /**
         * 依次检查各播放队列，空闲的视图取队尾的消息播放
         */
        fun checkQueue() {
            if (!isAdd) {
                return
            }
            //1 第一个队列播放，取最后一个
            val peekLast = listAll.peekLast()
            // A pending replay in needShowCacheList takes priority over a fresh message from
            // listAll for gift_one.
            val peekNeed = needShowCacheList.peekLast()
            var msgJson = peekLast
            var isCacheMsg = false

            peekNeed?.apply {
                msgJson = this
                isCacheMsg = true
            }

            if (msgJson != null && gift_one.isAnimDone) {
                // The second argument tells the slot whether this is a replayed cached message;
                // only the queue the message came from is polled.
                gift_one.setData(msgJson!!, isCacheMsg)
                if (isCacheMsg) {
                    needShowCacheList.pollLast()
                } else {
                    listAll.pollLast()
                }
            }

            // Re-peeked after gift_one may have consumed an entry, so the two slots never take the
            // same message.
            val peekLast2 = listAll.peekLast()
            var msgJson2: GiftMsgJson? = peekLast2
            val peekLast2Need = needShowCacheList.peekLast()
            var isCacheMsg2 = false
            peekLast2Need?.apply {
                msgJson2 = this
                isCacheMsg2 = true
            }
            if (msgJson2 != null && gift_two.isAnimDone) {
                gift_two.setData(msgJson2!!, isCacheMsg2)
                if (isCacheMsg2) {
                    needShowCacheList.pollLast()
                } else {
                    listAll.pollLast()
                }
            }

            //2 幸运礼物播放
            val peekLastLuck = listLuck.peekLast()
            if (peekLastLuck != null && gift_luck_one.isAnimDone) {
                // The flag is computed before polling. With 4 lucky messages queued the first slot
                // gets true, the second gets false, since 3 are left.
                gift_luck_one.setData(peekLastLuck, fl_container, listLuck.size > 3)
                listLuck.pollLast()
            }
            val peekLastLuck2 = listLuck.peekLast()
            if (peekLastLuck2 != null && gift_luck_two.isAnimDone) {
                gift_luck_two.setData(peekLastLuck2, fl_container, listLuck.size > 3)
                listLuck.pollLast()
            }
            val peekLastLuck3 = listLuck.peekLast()
            if (peekLastLuck3 != null && gift_luck_three.isAnimDone) {
                gift_luck_three.setData(peekLastLuck3, fl_container, listLuck.size > 3)
                listLuck.pollLast()
            }

            //3 送礼物播放
            val peekLastAnim = listCenterAnim.peekLast()
            // A finished center animation is checked once for a follow-up "other" animation.
            // curMsgJson is then cleared so the next call does not add it again.
            if(gift_center_view.isAnimDone && gift_center_view.curMsgJson != null){
                if (gift_center_view.curMsgJson?.to_mid_show_url != null) {
                    gift_center_view.curMsgJson?.to_members?.forEach {
                        if (it.id == HiyaBase.getMid()) {
                            otherGiftAnim.addLast(gift_center_view.curMsgJson)
                        }
                    }
                }
                gift_center_view.curMsgJson = null
            }
            peekLastAnim?.let {
                if (gift_center_view.isAnimDone) {
                    gift_center_view.anim(it)
                    listCenterAnim.pollLast()
                }
            }

            //4 大礼物播放
            EffectManager.getInstance().listBigAnim.peekLast()?.let {
                if (!gift_big_anim_view.isStart) {
                    XLLog.d("onGiftMsg", "3333")
                    gift_big_anim_view.anim(it)
                    EffectManager.getInstance().listBigAnim.pollLast()
                }
            }
            //5 其他奖励类播放
            otherGiftAnim.peekLast()?.let {
                if (!other_gift_view.isStart) {
                    other_gift_view.anim(it)
                    otherGiftAnim.pollLast()
                }
            }

            //6 空气礼物动画
            EffectManager.getInstance().airList.peekLast()?.let {
                if(air_gift_center_view.isAnimDone){
                    air_gift_center_view.anim(it)
                    EffectManager.getInstance().airList.pollLast()
                }
            }

        }


        /**
         * 处理幸运礼物
         */
        fun onLuckGift(giftMsgJson: GiftMsgJson) {
            if (!isAdd) {
                return
            }
            if (RoomInstance.getInstance().isGameOpen) {
                //在游戏中
                return
            }
            if (HiyaConstants.IS_STOP_EFFECT) {
                return
            }
            if (giftMsgJson.lucky == true && (giftMsgJson.total_rate ?: 0L) > 0) {
                if (HiyaBase.isSelf(giftMsgJson.member?.id)) {
                    listLuck.addLast(giftMsgJson)
                } else {
                    listLuck.addFirst(giftMsgJson)
                }
            }
        }

        /**
         * 收到礼物消息后的处理
         */
        fun onGiftMsg(giftMsgJson: GiftMsgJson) {
            giftMsgJson.lucky = false
            if (!isAdd) {
                return
            }
            XLLog.d("onGiftMsg", "1111")
            if (RoomInstance.getInstance().isGameOpen) {
                //在游戏中
                if (giftMsgJson.is_all) {
                    EventBus.getDefault().post(
                        GiftMsgEvent(
                            giftMsgJson,
                        )
                    )
                } else {
                    // One copy is posted per recipient, each carrying only that recipient;
                    // gfitRecv is cleared on copies for anyone other than the current user.
                    giftMsgJson.to_members?.let {
                        for (member in it) {
                            val copy = giftMsgJson.copy()
                            if(!HiyaBase.isSelf(member.id)) {
                                copy?.gfitRecv = null;
                            }
                            copy?.to_members = ArrayList<MemberJson>()
                            copy?.to_members?.add(member)
                            EventBus.getDefault().post(
                                GiftMsgEvent(
                                    copy
                                )
                            )
                        }
                    }
                }
                return;
            }

            if (HiyaConstants.IS_STOP_EFFECT) {
                return
            }
            XLLog.d("onGiftMsg", "${RoomInstance.getInstance().isGameOpen}--1111")
            var needReturn = false

            //连送礼物动画
            if (checkIsCanCombo(
                    giftMsgJson,
                    gift_one.msgJson
                ) && !gift_one.isInAnimOut && !gift_one.isAnimDone && gift_one.msgJson != null
            ) {
                gift_one.msgJson!!.cnt = gift_one.msgJson!!.cnt + giftMsgJson.cnt;
                gift_one.refreshCount()
                needReturn = true
                EventBus.getDefault().post(
                    GiftRepeatMsgEvent(
                        giftMsgJson
                    )
                )
            }
            if (checkIsCanCombo(
                    giftMsgJson,
                    gift_two.msgJson
                ) && !gift_two.isInAnimOut && !gift_two.isAnimDone && gift_two.msgJson != null
            ) {
                gift_two.msgJson!!.cnt = gift_two.msgJson!!.cnt + giftMsgJson.cnt
                gift_two.refreshCount()
                needReturn = true
                EventBus.getDefault().post(
                    GiftRepeatMsgEvent(
                        giftMsgJson
                    )
                )
            }
            if (needReturn) {
                return
            }
            // The slot is animating out, so the updated message is scheduled in needShowCacheList
            // to show again with the summed count.
            if (checkIsCanCombo(
                    giftMsgJson,
                    gift_one.msgJson
                ) && gift_one.isInAnimOut && gift_one.msgJson != null
            ) {
                gift_one.msgJson!!.cnt = gift_one.msgJson!!.cnt + giftMsgJson.cnt
                needShowCacheList.remove(giftMsgJson)
                needShowCacheList.addLast(gift_one.msgJson)
                EventBus.getDefault().post(
                    GiftRepeatMsgEvent(
                        giftMsgJson
                    )
                )
                return
            }

            if (checkIsCanCombo(
                    giftMsgJson,
                    gift_two.msgJson
                ) && gift_two.isInAnimOut && gift_two.msgJson != null
            ) {
                gift_two.msgJson!!.cnt = gift_two.msgJson!!.cnt + giftMsgJson.cnt
                needShowCacheList.remove(giftMsgJson)
                needShowCacheList.addLast(gift_two.msgJson)
                EventBus.getDefault().post(
                    GiftRepeatMsgEvent(
                        giftMsgJson
                    )
                )
                return
            }

            //缓存中的相同礼物叠加数量
            if (listCache.contains(giftMsgJson) && !giftMsgJson.is_all) {
                val indexOf = listCache.indexOf(giftMsgJson)
                val msgJson = listCache[indexOf]
                msgJson.cnt = msgJson.cnt + giftMsgJson.cnt

                if(giftMsgJson.type != 0){
                    gift_big_anim_view.checkNeedPlay()
                }

                delayRemove(msgJson, true)
                //替换原来的礼物消息
                needShowCacheList.remove(giftMsgJson)
                needShowCacheList.addFirst(msgJson)
                EventBus.getDefault().post(
                    GiftRepeatMsgEvent(
                        giftMsgJson
                    )
                )
                return
            }

            // Falls back to merging into an equal queued entry or inserting by sender and
            // recipient priority.
            if (!checkListAndAddCnt(listAll, giftMsgJson)) {
                addListWithMe(listAll, giftMsgJson)
            }


        }

        /**
         * 检查并叠加
         */
        private fun checkListAndAddCnt(
            list: LinkedList<GiftMsgJson>,
            giftMsgJson: GiftMsgJson
        ): Boolean {
            if (giftMsgJson.is_all) {
                return false;
            }
            if (list.contains(giftMsgJson)) {
                val indexOf = list.indexOf(giftMsgJson)
                val msgJson = list.get(indexOf)
                msgJson.cnt = msgJson.cnt + giftMsgJson.cnt
                list.removeAt(indexOf)
                list.addLast(msgJson)
                return true;
            }

            return false;
        }

        /**
         * 添加到送礼动画
         */
        fun addCenterAnim(giftMsgJson: GiftMsgJson) {
            if (!isAdd) {
                return
            }
            if (RoomInstance.getInstance().isGameOpen) {
                //在游戏中
                return
            }
            if (HiyaConstants.IS_STOP_EFFECT) {
                return
            }

            if(giftMsgJson.is_all){
                if(giftMsgJson.activity == true){
                    if(giftMsgJson.type == 0){
                        listCenterAnim.addLast(giftMsgJson)
                    }
                }else if(giftMsgJson.type == 0){
                    addListWithMe(listCenterAnim,giftMsgJson)
                }
            }else {
                if (!comboAnim(giftMsgJson)) {

                    if (listCenterAnim.contains(giftMsgJson)) {
                        val indexOf = listCenterAnim.indexOf(giftMsgJson)
                        val centerMsgJson = listCenterAnim[indexOf]
                        centerMsgJson.cnt = centerMsgJson.cnt + giftMsgJson.cnt
                    } else {
                        if (giftMsgJson.activity == true) {
                            if (giftMsgJson.type == 0) {
                                listCenterAnim.addLast(giftMsgJson)
                            }
                        } else if (giftMsgJson.type == 0) {
                            addListWithMe(listCenterAnim,giftMsgJson)
                        }

                    }
                }
            }

        }

        /**
         * 与自己有关的礼物排在他人礼物之后（队尾先播放），其余的加到队首
         */
        private fun addListWithMe(list: LinkedList<GiftMsgJson>,msgJson: GiftMsgJson) {
            if (checkIsMeSend(msgJson)||checkIsMe(msgJson)) {
                //是我送的、或者是自己的
                var indexOfFirst = list.indexOfFirst { json -> checkIsMeSend(json) && json.lucky != true }
                if(indexOfFirst != -1){
                    list.add(indexOfFirst,msgJson)
                    return;
                }

                if(checkIsMeSend(msgJson)){
                    list.addLast(msgJson)
                    return
                }

                indexOfFirst = list.indexOfFirst { json -> checkIsMe(json) && json.lucky != true }

                if(indexOfFirst != -1){
                    list.add(indexOfFirst,msgJson)
                    return;
                }

                if(checkIsMe(msgJson)){
                    list.addLast(msgJson)
                }
            } else {
                list.addFirst(msgJson)
            }
        }

        /**
         * 是发给我的
         */
        private fun checkIsMe(msgJson: GiftMsgJson): Boolean {
            // A broadcast (is_all) always counts as addressed to the current user.
            if(msgJson.is_all){
                return true
            }
            return msgJson.to_members?.contains(HiyaBase.getUser()) ?: false;
        }

        /**
         * 是我送的
         */
        private fun checkIsMeSend(msgJson: GiftMsgJson): Boolean {
            return msgJson.member == HiyaBase.getUser();
        }

        /**
         * 检查连送功能
         */
        private fun comboAnim(msgJson: GiftMsgJson) : Boolean{
            XLLog.d("LiveGiftNewView", "${checkIsCanCombo(msgJson,gift_center_view.curMsgJson)}--${gift_center_view.curMsgJson !=null}--${gift_center_view.flGift.visibility == View.VISIBLE}")
            if(checkIsCanCombo(msgJson,gift_center_view.curMsgJson) && gift_center_view.curMsgJson !=null&&
                gift_center_view.flGift.visibility == View.VISIBLE){
                gift_center_view.curMsgJson?.apply {
                    gift_center_view.curMsgJson?.cnt?.let {
                        gift_center_view.curMsgJson?.cnt = it+msgJson.cnt
                    }
                }
                XLLog.d("LiveGiftNewView", "combo")
                gift_center_view.combo(msgJson)
                return true
            }

            return false;
        }

        /**
         * 检查两条礼物消息能否连送
         */
        private fun checkIsCanCombo(msgJson: GiftMsgJson,otherGiftMsg:GiftMsgJson?) : Boolean{
            // Broadcasts never combine; otherwise two messages combine exactly when they are equal
            // under GiftMsgJson's equality.
            if(msgJson.is_all || otherGiftMsg?.is_all == true){
                XLLog.d("LiveGiftNewView", "is_all--${msgJson.is_all}")
                return false
            }
            if(otherGiftMsg != msgJson){
                return false
            }
            return true
        }

        /**
         * Releases the animated child views and cancels every pending cache-expiry runnable; it
         * does nothing if initView never ran.
         */
        fun release() {
            if (!isAdd) {
                return
            }
            gift_big_anim_view.release()
            gift_center_view.release()

            gift_one.release()
            gift_two.release()

            runnableList.forEach {
                this.removeCallbacks(it)
            }
        }

        /**
         * Searches only listAll, in queue order, for the first message with the given
         * union_msg_id; returns null when nothing matches or the view is not ready.
         */
        fun getGfitRecv(union_msg_id: Long?): GiftMsgJson? {
            if (!isAdd) {
                return null
            }
            if(union_msg_id == null){
                return null
            }
            listAll.forEach {
                if (union_msg_id == it.union_msg_id) {
                    return it;
                }
            }
            return null;
        }


        /**
         * Expiry task for one listCache entry. giftMsgJson is mutable so delayRemove can reuse the
         * task for a newer equal message, and on running it unregisters itself from runnableList.
         */
        inner class RemoveRunnable(var giftMsgJson: GiftMsgJson) :
            Runnable {
            override fun run() {
                runnableList.remove(this)
                listCache.remove(giftMsgJson)
            }
        }
    }
