/*
 * Routes incoming live-room messages into the bullet list of a room content view that subclasses
 * provide by layout. Raw JSON goes through onMsg and parsed messages through onNewMsg; by action
 * type they become bullets, system notices, game results, welcomes or a clear. addInitMsg controls
 * the initial load: it builds announcement items, fetches the chat history, and until that request
 * ends it holds back the user's own join messages in initHistoryMsg. Once history has loaded,
 * loadHistoryMsg replays them after the history and announcements. isHistoryInit is the shared
 * flag that makes addBulletMsg buffer or show these messages.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.DmkDataJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.width.InputBulletView
import com.solvevio.json.JSON
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

abstract class AppBaseLiveContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    View.OnClickListener,
    InputBulletView.OnActionListener {

    var roomDetailJson: RoomDetailJson? = null

    var roomJson: RoomJson? = null

    abstract fun getLayoutResId(): Int

    var isExit = false

    init {
        // Runs before the liveBulletView initializer below, because Kotlin runs property
        // initializers and init blocks in declaration order; the layout must already be inflated
        // for findViewById to find the bullet view.
        inflate(context, getLayoutResId(), this)
    }

    var liveBulletView: LiveBulletView = findViewById(R.id.live_bullet_view)

    var isForbid = false

    var roomId: Long = 0
        set(value) {
            field = value
            // Keeps the bullet view's room id in step with this view's.
            liveBulletView.roomId = value
        }

    open fun setRoomData(roomDetailJson : RoomDetailJson?){
        this.roomDetailJson = roomDetailJson
        roomJson = roomDetailJson?.room_info
        // True only when the detail is non-null and self_is_speak_enable is exactly 1; a null
        // detail or any other value gives false.
        isForbid = roomDetailJson != null &&
                roomDetailJson.self_is_speak_enable != null &&
                roomDetailJson.self_is_speak_enable == 1
    }

    var isShowInitMsg = false
    var initMsg: MsgJson? = null
    var announcMsg: MsgJson? = null


    open fun onMsg(type: Int, data: String) {
        if (type == LiveAction.ACTION_FORBID) {
            // Parsed off the call path, so isForbid changes only when the parse callback runs. It
            // becomes true when the forbid message names the current user and false when it names
            // anyone else. The same data is also shown as a bullet by the when below.
            MoshiUtils.parseAsync(data, MsgJson::class.java) {
                isForbid = if (type == LiveAction.ACTION_FORBID) {
                    HiyaBase.isSelf(it.member?.id)
                } else {
                    false
                }
            }
        }

        when (type) {
            LiveAction.ACTION_BULLET_WELCOM_NEW -> {
                liveEvent(
                    context, "live_show", "welcome_new",
                    hashMapOf("room_id" to RoomInstance.getInstance().roomId)
                )
                addBulletMsg(type, data)
            }

            LiveAction.ACTION_ROOM_IN,
            LiveAction.ACTION_IMG_BULLET,
            LiveAction.ACTION_FOLLOW,
            LiveAction.ACTION_FORBID,
            LiveAction.ACTION_BULLET,
            LiveAction.ACTION_EMOJI,
            LiveAction.ACTION_BULLET_THANK_EMOJI,
            LiveAction.ACTION_JOIN_SUCCESS,
            LiveAction.ACTION_FOLLOW_IN_ROOM,
            LiveAction.ACTION_BULLET_LINK,
            LiveAction.ACTION_ROCKET_BULLET
            -> {
                addBulletMsg(type, data)
            }

            LiveAction.ACTION_EFFECT_SWITCH,
            LiveAction.ACTION_SYSTEM_MSG
            -> {
                addSysMsg(type, data)
            }

            LiveAction.ACTION_ROOM_INIT -> {
                addInitMsg(type)
            }

            LiveAction.ACTION_GAME_TOUZI,
            LiveAction.ACTION_GAME_SHUZI
            -> {
                onGame(type, data)
            }

            LiveAction.ACTION_CLEAR_BULLET -> {
                onClearBullet()
            }

            LiveAction.ACTION_BULLET_FOLLOW_SUCCESS,
            LiveAction.ACTION_FOLLOWED -> {
                MoshiUtils.parseAsync(data, MsgJson::class.java) {
                    it.type = type
                    liveBulletView.addMsg(it)
                }
            }

            LiveAction.ACTION_BULLET_WELCOME -> {
                onBulletWelcome(type, data)
            }
        }
    }

    /**
     * Same routing as onMsg for an already parsed message, but limited to the welcome and bullet
     * types; other types are ignored here.
     */
    open fun onNewMsg(type: Int, msgJson: MsgJson) {
        when (type) {
            LiveAction.ACTION_BULLET_WELCOM_NEW -> {
                liveEvent(
                    context, "live_show", "welcome_new",
                    hashMapOf("room_id" to RoomInstance.getInstance().roomId)
                )
                addBulletMsg(type, msgJson)
            }

            LiveAction.ACTION_ROOM_IN,
            LiveAction.ACTION_IMG_BULLET,
            LiveAction.ACTION_FOLLOW,
            LiveAction.ACTION_FORBID,
            LiveAction.ACTION_BULLET,
            LiveAction.ACTION_EMOJI,
            LiveAction.ACTION_BULLET_THANK_EMOJI,
            LiveAction.ACTION_JOIN_SUCCESS,
            LiveAction.ACTION_FOLLOW_IN_ROOM,
            LiveAction.ACTION_BULLET_LINK,
            LiveAction.ACTION_ROCKET_BULLET
            -> {
                addBulletMsg(type, msgJson)
            }
        }
    }

    fun addSysMsg(type: Int, data: String) {
        MoshiUtils.parseAsync(data, MsgJson::class.java) {
            it.type = type
            liveBulletView.addMsg(it)
        }
    }

    /**
     * Parses the raw JSON and hands the result to the MsgJson overload; onSuccess runs only after
     * a successful parse.
     */
    open fun addBulletMsg(type: Int, data: String, onSuccess: (msg: MsgJson) -> Unit = {}) {
        MoshiUtils.parseAsync(data, MsgJson::class.java) {
            addBulletMsg(type, it, onSuccess)
        }
    }

    open fun addBulletMsg(type: Int, msgJson: MsgJson, onSuccess: (msg: MsgJson) -> Unit = {}) {
        msgJson.type = type
        // The user's own join and follow-in-room messages need special handling, because they may
        // arrive before the history is shown.
        if (msgJson.type == LiveAction.ACTION_ROOM_IN || msgJson.type == LiveAction.ACTION_FOLLOW_IN_ROOM) {
            if (HiyaBase.isSelf(msgJson.member?.id)) {
                // While history is loading, the message is buffered rather than shown, so it
                // appears after the history. onSuccess still fires now, not when the message is
                // later displayed.
                if (!isHistoryInit) {
                    initHistoryMsg.add(msgJson)
                    onSuccess(msgJson)
                } else {
                    if (msgJson.type == LiveAction.ACTION_ROOM_IN) {
                        addBroadCastInRoom(msgJson)
                    } else {
                        liveBulletView.addMsg(msgJson)
                    }
                    onSuccess(msgJson)
                }
                return
            }
        }

        if (msgJson.type == LiveAction.ACTION_ROOM_IN) {
            addBroadCastInRoom(msgJson)
        } else {
            liveBulletView.addMsg(msgJson)
        }
        onSuccess(msgJson)
    }

    /**
     * Marks history as initialised in RoomInstance. On the first call with room info it builds the
     * announcement items and starts the history fetch. On later calls it flushes any buffered
     * messages instead. If room_info is null on the first call, nothing but the RoomInstance flag
     * changes, so a later call tries again.
     */
    fun addInitMsg(type: Int) {
        RoomInstance.getInstance().isInitHistory = true
        if (!isShowInitMsg) {
            if (roomDetailJson?.room_info != null) {
                MsgJson().apply {
                    this.type = type
                    // Only the first announcement is used; an empty or missing list gives an empty
                    // msg, and initMsg is then left as it was.
                    msg = roomDetailJson?.announcements?.takeIf { it.isNotEmpty() }?.let {
                        it[0]
                    } ?: ""

                    if (!msg.isNullOrEmpty()) {
                        initMsg = this
                    }
                }

                MsgJson().apply {
                    this.type = LiveAction.ACTION_AUTO_SYS_MSG
                    msg = roomDetailJson?.anchor_announcements?.content.takeIf { !it.isNullOrEmpty() }
                        ?: ""
                    if (!msg.isNullOrEmpty()) {
                        announcMsg = this
                    }
                }

                isShowInitMsg = true
                // From here until the history request ends, the user's own join messages are
                // buffered by addBulletMsg.
                isHistoryInit = false
                addHistory()
            }
        } else {
            isHistoryInit = true
            loadHistoryMsg()
        }
    }

    val roomApi by lazy { RoomApi() }

    /**
     * Starts true, so before addInitMsg runs, the user's join messages are shown at once.
     */
    var isHistoryInit = true
    val initHistoryMsg by lazy { arrayListOf<MsgJson>() }

    private var historySubscription: Subscription? = null

    private fun addHistory() {
        // Cancels any earlier history request, so a late result cannot add its items a second
        // time.
        historySubscription?.unsubscribe()
        historySubscription = roomApi.liveDmkHistory(roomDetailJson?.room_info?.room_id)
            .mainThread()
            .subscribe({ json: DmkDataJson ->
                isHistoryInit = true
                json.dmk_list?.let {
                    for (i in it) {
                        // Each history entry is shown as a plain ACTION_BULLET carrying its
                        // content, sender and mentioned member.
                        MsgJson().apply {
                            this.type = LiveAction.ACTION_BULLET
                            msg = i.content
                            this.member = i.member
                            at_member = i.at_member
                            liveBulletView.addMsg(this)
                        }
                    }
                }

                initMsg?.let { liveBulletView.addMsg(it) }
                announcMsg?.let { liveBulletView.addMsg(it) }
                loadHistoryMsg()
                RoomInstance.getInstance().activity_info?.let {
                    MsgJson().apply {
                        this.type = LiveAction.ACTION_ACTIVITY
                        ext = RoomInstance.getInstance().activity_info
                        liveBulletView.addMsg(this)
                    }
                }
            }, {
                // On failure the history and activity item are skipped, but the announcements and
                // buffered messages are still shown and buffering ends.
                isHistoryInit = true

                initMsg?.let { liveBulletView.addMsg(it) }
                announcMsg?.let { liveBulletView.addMsg(it) }
                loadHistoryMsg()
            })
    }

    fun loadHistoryMsg() {
        // Replays buffered messages in arrival order, with joins going through the broadcast
        // check, then empties the buffer so a later call cannot repeat them.
        initHistoryMsg.forEach {
            if (it.type == LiveAction.ACTION_ROOM_IN) {
                addBroadCastInRoom(it)
            } else {
                liveBulletView.addMsg(it)
            }
        }
        initHistoryMsg.clear()
    }

    fun addBroadCastInRoom(msgJsoin: MsgJson) {
        // Only onlookers_type 1, 2 or 3 gets the broadcast form; any other value, including null,
        // is shown as it arrived.
        if (msgJsoin.onlookers_type != 1 &&
            msgJsoin.onlookers_type != 2 &&
            msgJsoin.onlookers_type != 3
        ) {
            liveBulletView.addMsg(msgJsoin)
            return
        }

        if (!HiyaBase.isSelf(msgJsoin.member?.id)) {
            // Another user's broadcast entry is shown as a new ACTION_BROAD_CAST_IN_ROOM copy with
            // the fields that form needs, and is logged with its onlookers_type. The user's own
            // entry is shown unchanged.
            liveBulletView.addMsg(MsgJson().apply {
                member = msgJsoin.member
                onlookers_type = msgJsoin.onlookers_type
                msg = msgJsoin.msg
                msg_map = msgJsoin.msg_map
                type = LiveAction.ACTION_BROAD_CAST_IN_ROOM
            })

            liveEvent(
                context, "show", "broadcast_enter_msg",
                hashMapOf("from" to msgJsoin.onlookers_type)
            )
        } else {
            liveBulletView.addMsg(msgJsoin)
        }
    }

    private fun onClearBullet() {
        // Removes every existing bullet, then shows a single notice that the room was cleared.
        liveBulletView.clear()
        liveBulletView.addMsg(MsgJson().apply {
            type = LiveAction.ACTION_CLEAR_BULLET
            msg = resources.getString(R.string.room_has_clear)
        })
    }

    private fun onGame(type: Int, data: String) {
        MoshiUtils.parseAsync(data, MsgJson::class.java) {
            it.type = type
            liveBulletView.addMsg(it)
        }
    }

    private fun onBulletWelcome(type: Int, data: String) {
        MoshiUtils.parseAsync(data, MsgJson::class.java) {
            it.type = type
            // Welcomes about the current user are dropped.
            if (HiyaBase.isSelf(it.member?.id)) {
                return@parseAsync
            }
            liveBulletView.addMsg(it)
            if (RoomInstance.getInstance().isManager()) {
                // For managers, an invite item follows the welcome 2 seconds later. It is parsed
                // again from the raw data with a second JSON parser, so it is an object separate
                // from the one shown. The timer is tied to the context's lifecycle, not to
                // destroy, and its errors are ignored.
                Observable.timer(2, TimeUnit.SECONDS)
                    .compose(RxLifecycleUtil.bindUntilEvent(context))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        JSON.parseObject(data, MsgJson::class.java)?.apply {
                            this.type = LiveAction.ACTION_BULLET_WELCOME_INVITE
                            liveBulletView.addMsg(this)
                        }
                    }, {

                    })

            }
        }
    }

    open fun destroy() {
        // Stops a pending history request so its callbacks cannot add to the bullet view after
        // that view is destroyed.
        historySubscription?.unsubscribe()
        liveBulletView.destroy()
    }
}
