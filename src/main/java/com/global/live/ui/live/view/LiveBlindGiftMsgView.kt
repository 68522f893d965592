/*
 * Queues live-room gift messages and plays each one as a blind-box opening. onGiftMsg stores
 * messages, and each checkQueue call hands queued revealed gifts to two item rows, a center view
 * and a big-animation view; then, if the big animation is idle, it opens the next box. When the
 * box animation ends, one bullet message is posted per recipient, and addOpenGift expands the box
 * into per-recipient gift entries that feed those display queues. The field last holds the box
 * being opened and is shared by the listener, the board runnables and the expansion methods. Until
 * initView runs, the public methods return early.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.MsgJson
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.widget.BaseAsynFrameLayout
import com.xl.basic.coreutils.log.XLLog
import java.util.LinkedList

class LiveBlindGiftMsgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseAsynFrameLayout(
    context, attrs
) {

    /**
     * Pending blind-box messages. onGiftMsg adds activity messages at the tail and others at the
     * head, and checkQueue takes from the tail, so activity messages open first (newest of them
     * first) and the rest open in arrival order.
     */
    private val msgList: LinkedList<GiftMsgJson?> = LinkedList()
    /**
     * Revealed gifts whose type is not 0, waiting for the big-animation view; each entry is also
     * put in giftListItem.
     */
    private val giftList: LinkedList<GiftMsgJson?> = LinkedList()
    /**
     * Revealed type-0 gifts waiting for the center view; each entry is also put in listLeftItem.
     */
    private val listLeft: LinkedList<GiftMsgJson?> = LinkedList()

    /**
     * Type-0 entries waiting for an item row; gift_one takes them first, and gift_two takes them
     * only when giftListItem is empty.
     */
    private val listLeftItem: LinkedList<GiftMsgJson?> = LinkedList()
    /**
     * Non-type-0 entries waiting for an item row; gift_two takes them first, and gift_one takes
     * them only when listLeftItem is empty.
     */
    private val giftListItem: LinkedList<GiftMsgJson?> = LinkedList()
    /**
     * Box currently being opened. It is set by checkQueue and read later by the animation
     * callbacks, the board runnables and addOpenGift.
     */
    var last: GiftMsgJson? = null
    /**
     * False from the start of a box animation until onAnimEnd or onError; while it is false,
     * checkQueue does nothing.
     */
    var blindAnimationDone = true
    var animAlphaInBoard: ObjectAnimator? = null
    var animAlphaOutBoard: ObjectAnimator? = null

    /**
     * Adds the root view. gift_one reuses the supplied item view, while each other child gets a
     * freshly inflated layout.
     */
    fun initView(view: View, view_gift_msg_item: View) {
        initView(view)

        findViewById<LiveGiftNewItemView>(R.id.gift_one).initView(view_gift_msg_item)
        var item = View.inflate(context, R.layout.view_gift_msg_new_item, null)
        findViewById<LiveGiftNewItemView>(R.id.gift_two).initView(item)


        item = View.inflate(context, R.layout.view_live_anim, null)
        findViewById<LiveAnimView>(R.id.live_anim_view).initView(item)

        item = View.inflate(context, R.layout.view_blind_open_gift, null)
        findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).initView(item)

        item = View.inflate(context, R.layout.view_gift_msg_big_anim, null)
        findViewById<LiveGiftBigAnimView>(R.id.gift_big_anim_view).initView(item)
        item = View.inflate(context, R.layout.view_gift_msg_center_anim, null)
        findViewById<LiveGiftNewCenterView>(R.id.gift_center_view).initView(item)

        // Runs after layout so that width and height are known, then sets the open-gift board's
        // top margin to 0.688 of a height-scaled region.
        post {//计算中间盒子区域的中心点的位置,等比计算
            // Views taller than 2.165333 times their width scale from height; for example,
            // 1000x2400 gives 2400 / 2.165333 * 0.688 ≈ 762 px.
            if (height.toFloat() / width > 2.165333f) {//全面屏
                val left = height / 2.165333f * 0.688
                val params =
                    findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).layoutParams as FrameLayout.LayoutParams
                params.topMargin = left.toInt()

            } else {
                // Otherwise a region of height width * 2.165333 is assumed, cropped evenly at top
                // and bottom, so half the overflow is subtracted: 1000x2000 gives a region 2165.3
                // tall and 688 - 165.3 / 2 ≈ 605 px.
                val bottom = width * 2.165333f//下部的矩形高度
                val left = bottom / 2.165333f * 0.688 - (bottom - height) / 2
                val params =
                    findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).layoutParams as FrameLayout.LayoutParams
                params.topMargin = left.toInt()
            }

        }

    }

    /**
     * Adds the view and calls setAdd(true); the other methods return early while isAdd() is false.
     */
    override fun initView(view: View) {
        addView(view)
        setAdd(true)
    }


    /**
     * Takes at most one entry from each display queue per call and then opens the next box if
     * nothing blocks it, so the queues drain only over repeated calls.
     */
    fun checkQueue() {
        if (!isAdd()) {
            return
        }
        if (!blindAnimationDone) { //盲盒动画没完成
            return
        }
        //开礼物的逻辑
        //保证两个gift one 和 gift two 都在显示
        val giftOne = findViewById<LiveGiftNewItemView>(R.id.gift_one)
        val giftTwo = findViewById<LiveGiftNewItemView>(R.id.gift_two)
        val giftCenter = findViewById<LiveGiftNewCenterView>(R.id.gift_center_view)
        val giftBigAnim = findViewById<LiveGiftBigAnimView>(R.id.gift_big_anim_view)
        // Each row prefers its own queue and borrows the other's only when that one is empty. For
        // example, with three non-type-0 entries and no type-0 entries, gift_two takes one and, on
        // a later call while it is busy, gift_one takes another.
        if (giftTwo.isAnimDone && giftListItem.peekFirst() != null) {
            giftTwo.setData(giftListItem.peekFirst()!!)
            giftListItem.pollFirst()
        } else if (listLeftItem.isEmpty() && giftOne.isAnimDone && giftListItem.peekFirst() != null) { //保证两个gift one 和 gift two 都在显示
            giftOne.setData(giftListItem.peekFirst()!!)
            giftListItem.pollFirst()
        }
        if (giftOne.isAnimDone && listLeftItem.peekFirst() != null) {
            giftOne.setData(listLeftItem.peekFirst()!!)
            listLeftItem.pollFirst()
        } else if (giftListItem.isEmpty() && giftTwo.isAnimDone && listLeftItem.peekFirst() != null) { //保证两个gift one 和 gift two 都在显示
            giftTwo.setData(listLeftItem.peekFirst()!!)
            listLeftItem.pollFirst()
        }
        if (giftCenter.isAnimDone && listLeft.peekFirst() != null) {
            giftCenter.anim(listLeft.peekFirst()!!)
            listLeft.pollFirst()
        }
        if (!giftBigAnim.isStart && giftList.peekFirst() != null) {
            XLLog.d("onGiftMsg", "2222")
            giftBigAnim.anim(giftList.peekFirst()!!)
            giftList.pollFirst()
        }
        // While the big animation runs, this flag makes isOverBlindAni report busy, and no new box
        // is opened.
        if (giftBigAnim.isStart) {
            isOpenGiftAni = true
            return
        }
        isOpenGiftAni = false
        // Takes from the tail, following the ordering described at msgList; an empty queue leaves
        // last null and the method ends here.
        last = msgList.pollLast()
        if (last == null) {
            return
        }

        // Set before starting, so later calls return early until the listener resets it.
        blindAnimationDone = false
        startBlindAnimation()
    }

    /**
     * Registers callbacks on the box animation view and plays it once with isRepeat false; the
     * board's timing comes from blind_ani_times.
     */
    private fun startBlindAnimation() {
        findViewById<LiveAnimView>(R.id.live_anim_view).onAnimListener = object :
            LiveAnimView.OnAnimListener {
            override fun onAnimStart() {

                findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).setGiftData(
                    last
                )
                // blind_ani_times is read as show delay, fade-in duration, hide delay and fade-out
                // duration, in milliseconds, each defaulting to 100 when the list is null.
                findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).postDelayed(
                    showBoardRunnable,
                    last?.blind_ani_times?.get(0) ?: 100L
                )
                findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).postDelayed(
                    missBoardRunnable,
                    last?.blind_ani_times?.get(2) ?: 100L
                )
            }

            override fun onDownload() {
            }

            override fun onDownloadEnd() {
            }

            // Clears the gate first, then posts bullets, then addOpenGift queues the revealed
            // gifts for the next checkQueue.
            override fun onAnimEnd() {
                blindAnimationDone = true
                if (context is LiveRoomActivity) {
                    // 每个收礼人生成一条弹幕
                    val toMembers = last?.to_members
                    val blind_gift_with_member = last?.blind_gift_with_member

                    // Each recipient gets a copy whose to_members holds only that recipient and
                    // whose blind_gift_list is that recipient's entry at the same index of
                    // blind_gift_with_member.
                    toMembers?.forEachIndexed { index, memberJson ->
                        val bean  = last?.deepCopy()
                        val member = arrayListOf(MemberJson(memberJson.id, memberJson.name ?: ""))
                        val gift = MsgJson()
                        gift.giftMsgJson = bean?.apply {
                            this.to_members = member
                            this.blind_gift_list = blind_gift_with_member?.get(index)

                            //critical_blind_gift_list
                            this.critical_blind_gift_list = last?.critical_blind_gift_list
                            // Critical entries that match both the gift id and this recipient add
                            // to the shown count. For example, an entry for gift 7 with count 2
                            // plus a critical entry for gift 7 for this member with count 3 shows
                            // 5.
                            this.critical_blind_gift_list?.forEach { critical ->
                                this.blind_gift_list?.forEach { list ->
                                    if (critical.gift_id == list.gift_id && critical.to_mid == memberJson.id) {
                                        list.gift_cnt = list.gift_cnt?.plus(critical.gift_cnt ?: 0L)
                                    }

                                }

                            }
                        }
                        gift.member = bean?.member
                        gift.type = LiveAction.ACTION_GIFT_BOX_BULLET
                        (context as LiveRoomActivity).liveContentView?.liveBulletView?.addMsg(
                            gift
                        )
                    }
                }
                addOpenGift()
            }

            // Only the gate is reset; no bullets or revealed gifts are queued for this box.
            override fun onError() {

                blindAnimationDone = true
            }
        }
        findViewById<LiveAnimView>(R.id.live_anim_view).isRepeat = false
        findViewById<LiveAnimView>(R.id.live_anim_view).anim(
            last?.type, last?.blind_ani, last?.sound, 1, false
        )

    }

    /**
     * Scheduled from onAnimStart; it makes the board visible and fades it in over
     * blind_ani_times[1].
     */
    val showBoardRunnable = Runnable {
        findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).visibility =
            View.VISIBLE
        animAlphaInBoard = ObjectAnimator.ofFloat(
            findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container), "alpha", 0f, 1f
        );
        animAlphaInBoard?.duration = last?.blind_ani_times?.get(1) ?: 100L
        animAlphaInBoard?.start()
    }

    /**
     * Fades the board out over blind_ani_times[3] and sets it to GONE once the fade ends.
     */
    var missBoardRunnable = Runnable {
        animAlphaOutBoard = ObjectAnimator.ofFloat(
            findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container), "alpha", 1f, 0f
        );
        animAlphaOutBoard?.duration = last?.blind_ani_times?.get(3) ?: 100L
        animAlphaOutBoard?.start()
        animAlphaOutBoard?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).visibility =
                    View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

    }

    /**
     * Expands the opened box: each index of blind_gift_with_member matches the same index in
     * to_members, and each gift at that index becomes one or more queue entries.
     */
    fun addOpenGift() {
        if (!isAdd()) {
            return
        }
        val last = last

        last?.blind_gift_with_member?.forEachIndexed { index, item ->
            item.forEach { itemGift ->
                val giftTemp = last.gift_map?.get(itemGift.gift_id)
                // A type-0 gift becomes one entry carrying the whole count. Other or unknown gifts
                // become one entry per unit, so count 3 gives three entries of count 1, and a null
                // count gives none.
                if (giftTemp != null && giftTemp.type == 0) {
                    insertListToShow(giftTemp, itemGift.gift_cnt, index)
                } else {
                    for (i in 0 until (itemGift.gift_cnt ?: 0L)) {
                        insertListToShow(giftTemp, 1, index)
                    }

                }
            }

        }

    }

    /**
     * Requires last to be non-null. Builds a copy of the box message rewritten as the revealed
     * gift for one recipient and adds it to two queues chosen by type.
     */
    fun insertListToShow(giftTemp: GiftJson?, giftCnt: Long?, memberInex: Int) {
        val last = last!!
        val data = last.deepCopy()

        // With a null gift, the copy keeps the box's own fields and type and is queued by that
        // type.
        giftTemp?.let {
            data.gift_id = it.id
            data.gift_map = last.gift_map
            data.thumbUrl = it.thumb_url
            data.to_members_num = 1
            data.to_members = arrayListOf(last.to_members?.get(memberInex)!!)
            data.name = it.name
            data.show_url = it.show_url
            data.type = it.type
            data.show_type = 1
            data.sound = it.sound
            data.svga_avatar_key = it.svga_avatar_key
            data.avatar_location = it.avatar_location
            data.show_effect_avatar = it.show_effect_avatar
            data.activity = it.activity
            data.type = it.type
            data.cnt = giftCnt?.toInt() ?: 1
            // blind_gift_id keeps the box's gift id, while the key joins the gift id, sender id,
            // recipient id and the box count.
            data.blind_gift_id = last.gift_id
            data.blind_level = it.blind_level
            data.key = "" + data.gift_id + last.member?.id + data.to_members?.get(0)?.id + last.cnt
        }

        // Each entry goes into both an item-row queue and a center or big-animation queue, so it
        // is shown in both places.
        if (data.type == 0) {
            listLeft.add(data)
            listLeftItem.add(data)
        } else {
            giftList.add(data)
            giftListItem.add(data)
        }
    }

    /**
     * True while the big animation was running at the last checkQueue call.
     */
    private var isOpenGiftAni = false

    /**
     * Only enqueues; nothing plays until checkQueue runs. Messages that arrive while effects are
     * stopped are dropped rather than kept.
     */
    fun onGiftMsg(giftMsgJson: GiftMsgJson) {
        if (!isAdd()) {
            return
        }
        if (HiyaConstants.IS_STOP_EFFECT) { //无效模式，直接过
            return
        }
        if (giftMsgJson.activity == true) {
            msgList.addLast(giftMsgJson)
        } else {
            msgList.addFirst(giftMsgJson)
        }
    }

    /**
     * Reports idle when no box is opening, the big animation was idle at the last check, and
     * msgList, giftList and listLeft are empty. The item-row queues are not checked, and it
     * returns false before initView.
     */
    fun isOverBlindAni(): Boolean {
        if (!isAdd()) {
            return false
        }
        return (!isOpenGiftAni && blindAnimationDone && msgList.size < 1 && giftList.size < 1 && listLeft.size < 1)

    }


    /**
     * Releases every child view, removes any pending board runnables and cancels both fades.
     */
    fun release() {
        if (!isAdd()) {
            return
        }
        findViewById<LiveAnimView>(R.id.live_anim_view).release()
        findViewById<LiveGiftNewItemView>(R.id.gift_one).release()
        findViewById<LiveGiftNewItemView>(R.id.gift_two).release()
        findViewById<LiveGiftNewCenterView>(R.id.gift_center_view).release()
        findViewById<LiveGiftBigAnimView>(R.id.gift_big_anim_view).release()
        findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).removeCallbacks(showBoardRunnable)
        findViewById<LiveBlindOpenGiftView>(R.id.fl_blind_open_gift_container).removeCallbacks(missBoardRunnable)
        animAlphaInBoard?.cancel()
        animAlphaOutBoard?.cancel()
    }
}
