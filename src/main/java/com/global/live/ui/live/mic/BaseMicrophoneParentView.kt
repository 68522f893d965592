/*
 * Finds a live room's microphone seat views by member id or seat position and passes room events
 * to the matching seat: volume, dice, emoji, lucky gifts and avatar extensions. Ids map to a
 * position through getMicIndex, then getMicrophonePos turns it back into a view; 1000 means host
 * and 2000 means boss. setMicData calls initGod only while godViews is empty, so the gods list
 * stays empty unless an override or other code fills it. After that, each call syncs every seat
 * from a RoomMic snapshot and clears seats the snapshot omits.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.json.live.EmojiMsgJson
import com.global.base.json.live.MicJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.RoomMic
import com.global.base.utils.moshi.MoshiUtils
import rx.android.schedulers.AndroidSchedulers

abstract class BaseMicrophoneParentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    abstract fun getHost(): AppBaseMicrophoneView?
    abstract fun getBoss(): AppBaseMicrophoneView?
    abstract fun getHostAvatar(): View?
    abstract fun getBossAvatar(): View?
    var godViews = ArrayList<AppBaseMicrophoneView>()
    /**
     * Seats matched against special_mic_list, found only by scanning their micJson.pos.
     */
    var newViews = ArrayList<AppBaseMicrophoneView>()

    /**
     * Position 1 returns godViews[0]; 0 or a value above godViews.size throws
     * IndexOutOfBoundsException.
     */
    fun getGod(index: Int): AppBaseMicrophoneView {
        return godViews[index - 1]
    }

    //获取麦位view
    fun getMicrophone(uid: Long?): AppBaseMicrophoneView? {
        if (uid == null) return null
        val micPosition = getMicIndex(uid)
        if (micPosition <= 0) {
            // 不在麦上
            return null
        }
        return getMicrophonePos(micPosition)
    }

    /**
     * 获取用户麦上麦位
     */
    //获取麦上位置
    fun getMicIndex(mid: Long = HiyaBase.getMid() ?: 0L): Int {

        if (getHost()?.micJson?.member?.id == mid) {
            return 1000
        }
        if (getBoss()?.micJson?.member?.id == mid) {
            return 2000
        }
        for (i in godViews.indices) {
            if (godViews[i].micJson?.member?.id == mid) {
                return godViews[i].micJson?.pos ?: 0
            }
        }
        for (i in newViews.indices) {
            if (newViews[i].micJson?.member?.id == mid) {
                return newViews[i].micJson?.pos ?: 0
            }
        }
        return -1
    }

    /**
     * Order is host, gods, then new seats; the boss is never included, so the avatar-extension
     * calls below skip it.
     */
    fun getMics() : ArrayList<AppBaseMicrophoneView>{
        val mics = ArrayList<AppBaseMicrophoneView>()
        getHost()?.let { mics.add(it) }
        mics.addAll(godViews)
        mics.addAll(newViews)
        return mics
    }


    open fun onResume() {
    }

    /**
     * 初始化神视角
     */
    open fun initGod(mic_cnt: Int?) {}

    fun getMicrophonePos(pos: Int): AppBaseMicrophoneView? {
        // 1000 maps to the host, 2000 to the boss, 1..godViews.size maps to gods by index, and
        // anything else is looked up by pos among newViews.
        return if (pos == 1000) {//房主位置
            getHost()
        } else if (pos == 2000) {
            getBoss()
        } else if (pos in 1..godViews.size) {//神视角位置
            getGod(pos)
        } else {
            for (i in newViews.indices) {
                if (pos == newViews[i].micJson?.pos) {
                    return newViews[i]
                }
            }
            null
        }
    }

    /**
     * 从房间资料获取到麦上信息
     */
    open fun setMicData(micRoomInfo: RoomMic?): Boolean {
        // Only a god seat whose setData returns true sets this, so new seats and the host never
        // do.
        var isCalling = false
        // Seats are built once, and a later snapshot with a different max_mic_cnt does not rebuild
        // them.
        if (godViews.isEmpty()) {
            // A missing or non-positive count falls back to 8; for example, max_mic_cnt = 0 gives
            // initGod(8).
            val mic_cnt = if (micRoomInfo?.max_mic_cnt == null || micRoomInfo.max_mic_cnt!! <= 0) 8 else micRoomInfo.max_mic_cnt
            initGod(mic_cnt)
        }

        //set host
        if (micRoomInfo?.anchor_mic != null) {
            getHost()?.setData(micRoomInfo.anchor_mic!!)
        } else {
            // Clearing the host keeps its close_status, unlike the god and new seats below, which
            // reset it to -1.
            getHost()?.getData()?.apply {
                member = null
                mic_relation = null
                on_call = -1
            }
            getHost()?.updateData()
        }

        //set 神视角
        for (view in godViews) {
            val micI = view.getData()
            var isFound = false
            if (!micRoomInfo?.mic_list.isNullOrEmpty()) {
                // Matches by pos, and the first entry with the seat's pos wins.
                for (j in micRoomInfo?.mic_list!!) {
                    if (micI?.pos == j.pos) {
                        val visible = view.setData(j)
                        if (visible) isCalling = true
                        isFound = true
                        break
                    }

                }
            }

            // A seat absent from the snapshot is emptied and redrawn, so stale members do not
            // linger.
            if (!isFound) {
                view.getData()?.apply {
                    member = null
                    mic_relation = null
                    close_status = -1
                    on_call = -1
                }
                view.updateData()
            }
            view.getData()?.pos
        }
        //set 半神视角
        for (view in newViews) {
            val micI = view.getData()
            var isFound = false
            if (!micRoomInfo?.special_mic_list.isNullOrEmpty()) {
                for (j in micRoomInfo?.special_mic_list!!) {
                    if (micI?.pos == j.pos) {
                        // setData's return is ignored here, so new seats do not affect isCalling.
                        view.setData(j)
                        isFound = true
                        break
                    }
                }
            }

            if (!isFound) {
                view.getData()?.apply {
                    member = null
                    mic_relation = null
                    close_status = -1
                    on_call = -1
                }
                view.updateData()
            }

            view.getData()?.pos
        }

        // Hook for subclasses, run once after every seat has been updated.
        updateMicLis()
        return isCalling
    }

    open fun updateMicLis() {
    }

    /**
     * A null list does nothing; uids not on any seat are skipped, and animations run on the main
     * thread.
     */
    open fun onVolumeChanged(uids: List<Long>?) {
        uids?.let { list ->
            AndroidSchedulers.mainThread().createWorker().schedule {
                for (i in list) {
                    val id = i!!
                    val microphone = getMicrophone(id)
                    if (HiyaBase.isSelf(id)) {//本人
                        // When the user's own mic is closed, that user is skipped; later uids in
                        // this batch still get their animation.
                        if (microphone?.micJson?.close_status == 1) continue
                    }
                    microphone?.startAnim()
                }
            }
        }
    }

    /**
     * Routes a single seat update by pos; an unknown pos still triggers updateMicLis.
     */
    fun updateMic(micJson: MicJson) {
        getMicrophonePos(micJson.pos)?.setData(micJson)
        updateMicLis()
    }

    //静音切换
    fun voiceChange(micJson: MicJson) {
        getMicrophonePos(micJson.pos)?.apply {
            this.micJson?.close_status = micJson.close_status
            updateData()
        }
    }

    /**
     * Parses synchronously; unparseable data or a sender who is not on a seat is ignored.
     */
    fun onTouzi(data: String) {
        MoshiUtils.parseObject(data, MsgJson::class.java)?.let { json ->
            getMicrophone(json.member?.id)?.showTouzi(json)
        }
    }

    /**
     * Parses off the call path and shows the emoji in the callback; a null url becomes an empty
     * string.
     */
    open fun onEmoji(data: String) {
        MoshiUtils.parseAsync(data, EmojiMsgJson::class.java) { message ->
            getMicrophone(message.member?.id)?.addEmoji(message.url ?: "")
        }
    }

    open fun onEmoji(emojiMsgJson: EmojiMsgJson) {
        getMicrophone(emojiMsgJson.member?.id)?.addEmoji(emojiMsgJson.url ?: "")
    }

    /**
     * Each id is handled on its own, and ids not on a seat are skipped.
     */
    open fun startLuckAni(lucky_recv_mids: ArrayList<Long>?) {

        lucky_recv_mids?.let { list ->
            for (id in list) {
                getMicrophone(id)?.startLuckyGetAni()
            }
        }
    }

    fun stopAvatarExt() {
        getMics().forEach { microphone ->
            microphone.stopAvatarExt()
        }
    }

    fun startAvatarExt() {
        getMics().forEach { microphone ->
            microphone.startAvatarExt()
        }
    }
}
