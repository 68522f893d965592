/*
 * Shows a one-to-one private chat screen built on an XSession read from the launching Intent.
 * Cached chats are loaded from XMessageDB into a ChatAdapter, and EventBus events for inserts,
 * updates and refreshes keep that list in step. Every outgoing text, voice, image, gift or invite
 * message goes through say and then realSay. realSay writes a local message and session row, shows
 * the row at once, hands it to MsgSyncManager, and replaces it by local id when the send succeeds
 * or fails. Pull-to-refresh reads older chats from the database or the server. On each resume the
 * other member's profile is fetched again, and it drives the header, block state, live-room card,
 * photo strip and a delayed placeholder card.
 */
package com.global.live.ui.chat

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.compat.statusbar.StatusBarCompat
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.json.EmptyJson
import com.global.base.json.account.MemberJson
import com.global.base.json.account.SocializeImageJson
import com.global.base.json.chat.Chat
import com.global.base.json.family.FamilyInviteJson
import com.global.base.json.live.ChatTaskDataJson
import com.global.base.json.live.ChatTaskEnterJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.IconJson
import com.global.base.json.live.QuickMsgListJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.utils.ColorUtils
import com.global.base.utils.FlowUtils
import com.global.base.utils.OfficialUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.api.family.FamilyApi
import com.global.live.api.game.GameApi
import com.global.live.api.live.LiveApi
import com.global.live.api.user.UserApi
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.common.AppController
import com.global.live.push.MsgSyncManager
import com.global.live.push.api.ChatSyncService
import com.global.live.push.callback.OnChatSyncListener
import com.global.live.push.data.XMessage
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.push.event.ChatInsertEvent
import com.global.live.push.event.ChatRefreshEvent
import com.global.live.push.event.ChatSpRefreshEvent
import com.global.live.push.event.ChatTaskEvent
import com.global.live.push.event.ChatUpdateEvent
import com.global.live.push.event.ClickQaEvent
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.TaskGetEvent
import com.global.live.ui.live.sheet.IdentifyTipSheet
import com.global.live.ui.live.view.ChatGiftMsgView
import com.global.live.ui.live.widget.InputChatView
import com.global.live.ui.live.widget.RippleBackground
import com.global.live.ui.live.widget.record.ChatRecordLayout
import com.global.live.ui.live.widget.record.OnRecordListener
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.ui.user.view.FeelingLayout
import com.global.live.utils.LiveConfig
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.RtlUtils
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.RearFirstLinearlayout
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.StretchedImageView
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.TaskBottomSheet
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import com.solvevio.components.log.ZLog
import com.solvevio.json.JSON
import com.solvevio.media.FFmpeg
import com.solvevio.network.ClientErrorException
import com.solvevio.network.HttpEngine2
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.global.live.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGFile
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

/**
 * Screen for one conversation; it also acts as the input view's action listener and the gift
 * sheet's success callback, and overrides chatInsert from BaseActivity to catch new messages for
 * this conversation first.
 */
class ChatActivity : BaseActivity(), View.OnClickListener, InputChatView.OnActionListener,
    LiveGiftSheet.OnSendGiftSuccess {
    /**
     * Cache behind getSession; after the first read every method works on this same object, so
     * changes made to it (session_id, time, last message id) are seen everywhere in the activity.
     */
    var mSession: XSession? = null
    /**
     * Read from the "ext" JSON extra in initView; showGiftRunnable maps 1, 2 and 3 to input
     * panels, and 0 (the default when ext is missing or unparseable) opens nothing.
     */
    var operationtType = 0

    /**
     * Set once reportShowCard has logged its event, so that event fires at most once per activity
     * instance however often the list reloads.
     */
    var isReportShowCard = false

    //插图展示开关
    var isImgExpand = true
    /**
     * Holds the pending addMatchCard coroutine; it is cancelled before each relaunch and in
     * onDestroy, so at most one delayed card check runs at a time.
     */
    private var job: Job? = null
    /**
     * Only cancelled in onDestroy and exposed through getJob1 and setJob1.
     */
    private var job1: Job? = null

    //通过ext控制InputView显示特定UI
    private val showGiftRunnable = Runnable {
        // 1 opens the plain input, 2 opens the gift panel, 3 opens the gift panel with the
        // argument 20000; any other value leaves the input unchanged.
        when (operationtType){
            1-> findViewById<InputChatView>(R.id.input_chat_view).show()
            2->findViewById<InputChatView>(R.id.input_chat_view).showGift()
            3-> findViewById<InputChatView>(R.id.input_chat_view).showGift(20000)
        }
    }

    val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
            }
        }
    }

    /**
     * Asks MsgSyncManager for a session sync; callers use it while the cached session still has no
     * session_id, and sessionUpdate then copies the id in.
     */
    private fun loadSession() {
        MsgSyncManager.getInstance().syncSession(1)
    }

    /**
     * Runs on the main thread after a session sync. Only a cached session whose session_id is null
     * or 0 is changed: the stored session is looked up by x_sid (0 when absent) and its session_id
     * is copied onto the cached object, so later sends and server fetches carry the server id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sessionUpdate(event: SessionUpdateEvent?) {
        if ((getSession()?.session_id ?: 0L) == 0L) {
            getSession()?.session_id =
                XMessageDB.getSessionBySid(1, getSession()?.x_sid ?: 0).session_id
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_chat

    /**
     * Only the first say while opened from "match" or "user_guide_beckoning" goes through
     * beckoningHelper; say sets this false before that call, so later messages are sent directly.
     */
    var isFirstSay = true

    /**
     * Written on an io thread in loadChatData and on the main thread in chatUpdate, then handed to
     * adapter.resetData; it is the most recent full snapshot of the conversation.
     */
    private var tempChats: List<Chat>? = null
    /**
     * Setup order matters here: intent extras are read first, the adapter is created before
     * loadChatData and initVoice use it, and the input view gets its ids and listeners before the
     * user can type.
     */
    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        if (RtlUtils.isRtl()) {
            findViewById<ImageView>(R.id.iv_back).rotationY = 180f
        }
        //获取数据
        from = intent.getStringExtra("from")
        // content and type describe a message waiting to be sent; chatUpdate sends it once through
        // say and then clears it.
        content = intent.getStringExtra("content")
        type = intent.getIntExtra("type", 0)
        //ext
        val stringExtra = intent.getStringExtra("ext")
        // If ext is absent or not valid JSON the exception is swallowed and operationtType stays
        // 0, so no panel is opened automatically.
        try {
            val operations =JSONObject(stringExtra)
            operationtType = operations.optInt("operationtType")
        } catch (e: Exception) {}

        initGiftData()
        initAnimView()
        // The adapter must exist before loadChatData runs, because its result callback calls
        // resetData through a null-safe call and would otherwise drop the first load.
        adapter = ChatAdapter()
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(ChatItemDecoration())
        loadChatData()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }

        unreadCount = getSession()?.unread ?: 0
        // For official accounts the title comes from OfficialUtils by id, falling back to the
        // session's name when that is empty; the profile menu, online badge and follow button are
        // hidden.
        if (OfficialUtils.isOffice(getSession()?.x_other?.id)) {
            var name = OfficialUtils.getStringById(
                this,
                getSession()?.x_other?.id ?: 0
            )
            if (name.isEmpty()) {
                name = getSession()?.x_other?.name ?: ""
            }
            findViewById<FakeBoldTextView>(R.id.tv_username).text = name
            findViewById<ImageView>(R.id.iv_user).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_online).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_username).text = getSession()?.x_other?.name
        }
        unreadCount = getSession()?.unread ?: 0

        // Opening from "member" counts one extra unread chat, so chatUpdate replays one more
        // trailing chat as a gift: with 2 unread the last 3 chats are replayed.
        if (from == "member") {
            unreadCount++
        }

        // Wires the input view to the other member and to this activity; onSend, onPhoto,
        // onHeightChange and onSendSuccess are called back through these listeners.
        findViewById<InputChatView>(R.id.input_chat_view).setToUserId(getSession()?.x_other?.id)
        findViewById<InputChatView>(R.id.input_chat_view).setRefreshLayout(findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout))
        findViewById<InputChatView>(R.id.input_chat_view).setFl_refreshLayout(findViewById<FrameLayout>(R.id.fl_refreshLayout))
        findViewById<InputChatView>(R.id.input_chat_view).setListener(this)
        findViewById<InputChatView>(R.id.input_chat_view).setTo_memberId(getSession()?.x_other?.id)
        findViewById<InputChatView>(R.id.input_chat_view).setOnSendGiftSuccess(this)

        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Pull-down loads older history. Example: with a sync begin id of 500 and the oldest shown
        // chat at id 620, fetchMoreLocalData reads ids between 500 and 620 from the database; when
        // the oldest id is 500 or less, or the list is empty, fetchDataFromServer is used instead.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // 本地有更早的消息时从本地拉取
                val session = getSession()
                // Without a session there is nothing to load, so the spinner is stopped right away
                // instead of waiting forever.
                if (session == null) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                    return
                }

                val beginId = XMessageDB.getSyncBegin(session)
                val first = adapter?.first
                if (first != null && first.id > beginId) {
                    fetchMoreLocalData(first.id)
                } else {
                    // 本地无缓存，从云端获取。
                    fetchDataFromServer()
                }

            }

            override fun onLoadMore() {}
        })

        SoftInputMonitor.from(this).startMonitor(findViewById<InputChatView>(R.id.input_chat_view))
        // Touching the message list closes the input panel; returning false leaves the touch to
        // the list so it still scrolls.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.setOnTouchListener { v: View?, event: MotionEvent? ->
            findViewById<InputChatView>(
                R.id.input_chat_view
            ).hide()
            false
        }

        setUserClick()
        findViewById<ImageView>(R.id.iv_follow).setOnClickListener {
            // On success the follow icon is hidden, the notification permission dialog is offered,
            // and initFollow re-reads the follow state; errors only show a toast.
            userApi.attentionAdd(getSession()?.x_other?.id ?: 0, "message_detail")
                .mainThread()
                .compose(bindUntilEvent())
                .subscribe({ obj: JSONObject? ->
                    NotificationDialogUtils.openNotificationPermissionDialog(this)
                    findViewById<ImageView>(R.id.iv_follow).visibility = View.INVISIBLE
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.followed_successfully)
                    AdjustEventUtils.sendFollow()
                    initFollow()
                }, { t: Throwable ->
                    ToastUtil.showLENGTH_LONG(t)
                })
        }
        findViewById<LinearLayout>(R.id.ll_in_room).setOnClickListener {
            // With no show_room on the loaded member the click returns early and nothing opens.
            OpenRoomUtils.openRoom(
                this, memberJson?.show_room
                    ?.room_id ?: return@setOnClickListener, "chat_room_card"
            )
        }
        // Posted with a 100 ms delay and removed again in onDestroy.
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).postDelayed(runnable, 100)
        // Task badge, voice recorder and quick replies are started after the list is set up; each
        // of them reads the other member's id from the session.
        checkTask()
        initVoice()
        quickMsgList()
        findViewById<AutoResizeTextView>(R.id.tv_weatherglass_level).setNeedThinkHeight(false)
        findViewById<AutoResizeTextView>(R.id.tv_weatherglass_level).setMinTextSize(3f)

        //通过ext控制InputView显示特定UI
        if (operationtType > 0){
            // Delayed by 100 ms; onDestroy removes this callback so it cannot run on a destroyed
            // screen.
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).postDelayed(showGiftRunnable, 100)
        }

        // Runs on every layout pass. It keeps ll_cover's bottom margin equal to the input view's
        // height, so the cover tracks the panel as it grows and shrinks. Only a change asks for a
        // new layout, else every layout pass would start the next one.
        findViewById<InputChatView>(R.id.input_chat_view).viewTreeObserver.addOnGlobalLayoutListener {
            val layoutParams = findViewById<LinearLayout>(R.id.ll_cover).layoutParams as ViewGroup.MarginLayoutParams
            if (layoutParams.bottomMargin != findViewById<InputChatView>(R.id.input_chat_view).measuredHeight) {
                layoutParams.bottomMargin = findViewById<InputChatView>(R.id.input_chat_view).measuredHeight
                findViewById<LinearLayout>(R.id.ll_cover).requestLayout()
            }
        }
        //邀请好友加入家族
        findViewById<InputChatView>(R.id.input_chat_view).setInviteChatGroupClick {
            // A member of a family with a role of 0 or less (null counts as 0) and type 1 must
            // confirm a non-cancelable dialog before the invite is sent; everyone else, including
            // users without a family, invites at once.
            val familyBaseInfoJson =
                AccountManager.getInstance().userInfo?.family
            if (familyBaseInfoJson != null
                && (familyBaseInfoJson.role ?: 0) <= 0
                && (familyBaseInfoJson.type ?: 0) == 1
            ) {
                GLAlertDialog.Builder(this).setCancelable(false)
                    .setMessage(getString(R.string.The_vertification_request_has_been_activited))
                    .setConfirm(R.string.Confirm) {
                        inviteChatGroup()
                    }.show()
                return@setInviteChatGroupClick
            }
            inviteChatGroup()
        }

        //插图
        imgAdapter = ImgAdapter(this)
        // Horizontal strip for the other member's social photos; setUserData fills it and the
        // arrow button toggles it.
        val layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL,
            false
        )
        findViewById<RecyclerView>(R.id.rv_img_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_img_list).adapter = imgAdapter
        findViewById<ImageView>(R.id.iv_arrow_down_white).setOnClickListener(this)


    }

    /**
     * Builds the header menu. Profile is always offered; for a member who is neither official nor
     * the current user, Block or Unblock is added once memberJson has loaded (based on
     * is_blocked), then Report. The choice is handled by ChatActivitySheetClickListener.
     */
    private fun setUserClick() {
        findViewById<ImageView>(R.id.iv_user).setOnClickListener {
            val data = ArrayList<BaseSelectBottomSheet.OptionItem>()
            data.add(
                BaseSelectBottomSheet.OptionItem(
                    AppController.instance
                        ?.getString(R.string.Profile), R.string.Profile
                )
            )
            if (!OfficialUtils.isOffice(getSession()?.x_other?.id ?: 0)) {
                if (!AccountManager.getInstance().isSelf(getSession()?.x_other?.id ?: 0)) {
                    memberJson?.let {
                        if (it.is_blocked != true) {
                            data.add(
                                BaseSelectBottomSheet.OptionItem(
                                    AppController.instance
                                        ?.getString(R.string.Block), R.string.Block
                                )
                            )
                        } else {
                            data.add(
                                BaseSelectBottomSheet.OptionItem(
                                    AppController.instance
                                        ?.getString(R.string.Unblock), R.string.Unblock
                                )
                            )
                        }
                    }
                    data.add(
                        BaseSelectBottomSheet.OptionItem(
                            AppController.instance
                                ?.getString(R.string.Report), R.string.Report
                        )
                    )
                }
            }
            SelectBottomSheet(this, ChatActivitySheetClickListener(this)).apply {
                addItems(data)
                showOption()
            }
        }
    }

    /**
     * The same chatVoiceProxy is bound to the adapter for playback and to the recorder, and
     * onPause stops it. Recording start mutes the live room through RoomInstance; stop and cancel
     * restore it, and only stop with a non-empty path goes on to send the file.
     */
    private fun initVoice() {
        adapter?.bindChatVoiceProxy(chatVoiceProxy)
        findViewById<ChatRecordLayout>(R.id.record_status_layout).registerVoiceControl(findViewById<ImageView>(R.id.start_voice))
        findViewById<ChatRecordLayout>(R.id.record_status_layout).bindChatVoiceProxy(chatVoiceProxy)
        findViewById<ChatRecordLayout>(R.id.record_status_layout).setOnOnRecordListener(object : OnRecordListener {
            override fun start() {
                RoomInstance.getInstance().shieldRoomMute()
                findViewById<AppCompatTextView>(R.id.voice_notify_msg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.voice_touch_notify).visibility = View.INVISIBLE
                findViewById<RippleBackground>(R.id.ripple_background).startRippleAnimation()
            }

            override fun stop(filePath: String?) {
                RoomInstance.getInstance().resetshieldRoomMute()
                findViewById<AppCompatTextView>(R.id.voice_notify_msg).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.voice_touch_notify).visibility = View.VISIBLE
                findViewById<RippleBackground>(R.id.ripple_background).stopRippleAnimation()
                if (!TextUtils.isEmpty(filePath)) {
                    preVoiceFile(File(filePath))
                }
            }

            override fun cancel() {
                RoomInstance.getInstance().resetshieldRoomMute()
                findViewById<AppCompatTextView>(R.id.voice_notify_msg).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.voice_touch_notify).visibility = View.VISIBLE
                findViewById<RippleBackground>(R.id.ripple_background).stopRippleAnimation()
            }
        })
    }

    /**
     * Checks and packages a recorded file on an io thread, then sends it on the main thread.
     * Durations under 1000 delete the file, show too_short and yield null, which the filter drops;
     * durations over 60000 are clamped, so 75000 becomes 60000. A missing file shows "error" and
     * also yields null.
     */
    private fun preVoiceFile(file: File) {
        Observable.just(file).map { f: File ->
            var voice: JSONObject? = null
            if (f.exists()) {
                var duration = FFmpeg.getVideoDuration(f.absolutePath)
                if (duration < 1000 * 1) {
                    f.delete()
                    runOnUiThread(Runnable { ToastUtil.showLENGTH_SHORT(resources.getString(R.string.too_short)) })
                    return@map null
                }
                if (duration > 1000 * 60) {
                    duration = 1000 * 60L
                }
                voice = JSONObject()
                try {
                    voice.put("path", f.absolutePath)
                    voice.put("duration", duration)
                    // The format is always written as "wav", whatever the file holds.
                    voice.put("fmt", "wav")
                    voice.put("name", f.name)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                runOnUiThread { ToastUtil.showLENGTH_SHORT("error") }
            }
            voice
        }
            .filter { t: JSONObject? -> t != null }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JSONObject?> {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    ToastUtil.showLENGTH_SHORT(e)
                }

                override fun onNext(voice: JSONObject?) {
                    val content = JSON.toJSONString(voice)
                    // The voice JSON is sent as message type 1012 and marked as not a system
                    // message.
                    say(content, 1012, false)
                }
            })
    }

    private val accountApi by lazy { AccountApi() }
    private val familyApi by lazy { FamilyApi() }
    private val gameApi by lazy { GameApi() }


    /**
     * Full-window overlay added in initAnimView; taskGet plays text on it.
     */
    var animSheet: ChatTaskAnimSheet? = null
    /**
     * True while the task badge is shown, as set by the last setTaskData call.
     */
    var isTaskShow = false
    /**
     * Last task state applied; chatTaskDone compares its current_times with the next state to
     * decide whether to play the done animation.
     */
    var chatTaskEnterJson: ChatTaskEnterJson? = null
    val userApi = UserApi()
    /**
     * Adds the overlay to the window's decor view at full size so it can cover the whole screen,
     * and keeps it invisible until showAnim is called.
     */
    private fun initAnimView() {
        animSheet = ChatTaskAnimSheet(this)
        val dv = window.decorView as ViewGroup
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        animSheet?.layoutParams = layoutParams
        dv.addView(animSheet)
        animSheet?.visibility = View.INVISIBLE
    }

    // 任务状态 根据状态展示不同样式
    private fun checkTask() {
        liveApi.liveTaskEnter(getSession()?.x_other?.id)
            .mainThread()
            .subscribe({ json: ChatTaskEnterJson? ->
                setTaskData(json)
            }) { obj: Throwable? -> }
    }

    /**
     * Applies a task state. Status 0 shows progress as "current/need", for example "3/10", status
     * 1 shows Get and status 2 shows End in grey; other statuses keep the previous text. A state
     * that is not displayed hides the badge.
     */
    private fun setTaskData(json: ChatTaskEnterJson?) {
        chatTaskEnterJson = json
        if (json?.is_display == true) {
            isTaskShow = true
            findViewById<LinearLayout>(R.id.fl_task).visibility = View.VISIBLE
            when (json.status) {
                0 -> {
                    findViewById<FilletTextView>(R.id.tv_get).text = java.lang.String.format(
                        "%s/%s",
                        json.current_times,
                        json.need_times
                    )
                    findViewById<FilletTextView>(R.id.tv_get).filletViewModel
                        .setFillColor(ColorUtils.parseColor("#F56728"))
                    findViewById<FilletTextView>(R.id.tv_get).setTextColor(ColorUtils.parseColor("#FFFC9B"))
                }

                1 -> {
                    findViewById<FilletTextView>(R.id.tv_get).text = resources.getString(R.string.Get)
                    findViewById<FilletTextView>(R.id.tv_get).filletViewModel
                        .setFillColor(ColorUtils.parseColor("#F56728"))
                    findViewById<FilletTextView>(R.id.tv_get).setTextColor(ColorUtils.parseColor("#FFFC9B"))
                }

                2 -> {
                    findViewById<FilletTextView>(R.id.tv_get).text = resources.getString(R.string.End)
                    findViewById<FilletTextView>(R.id.tv_get).setTextColorRes(R.color.CB)
                    findViewById<FilletTextView>(R.id.tv_get).filletViewModel
                        .setFillColor(ColorUtils.parseColor("#D0D0D0"))
                }
            }
            // A click closes the input and opens the mission sheet with isFirstToast false.
            findViewById<LinearLayout>(R.id.fl_task).setOnClickListener {
                findViewById<InputChatView>(R.id.input_chat_view).hide()
                showChatMission(false)
            }
            // May open the mission sheet once per member; see checkNeedShowTaskList.
            checkNeedShowTaskList()
        } else {
            isTaskShow = false
            findViewById<LinearLayout>(R.id.fl_task).visibility = View.GONE
        }
    }

    /**
     * Fetches mission details and shows them in a TaskBottomSheet; a null result shows nothing,
     * and only a shown sheet logs the popup event.
     */
    private fun showChatMission(isFirstToast: Boolean?) {
        liveApi.liveChatMission(getSession()?.x_other?.id, isFirstToast)
            .mainThread()
            .subscribe({ chatTaskDataJson: ChatTaskDataJson? ->
                if (chatTaskDataJson != null) {
                    TaskBottomSheet(
                        this,
                        getSession()?.x_other?.id ?: 0
                    ).apply {
                        setData(chatTaskDataJson)
                        showOption()
                    }
                    liveEvent(
                        this, "show", "chathost_test_popup",
                        HashMap()
                    )
                }
            }) { t: Throwable ->
                ToastUtil.showLENGTH_SHORT(
                    t
                )
            }
    }

    // 存储已经展示过任务界面的主播
    private fun checkNeedShowTaskList() {
        // 复制一份，直接修改 SharedPreferences 返回的集合不会被写入
        val mids = HashSet<String?>(
            AppInstances.getCommonPreference().getStringSet("key_task_mids", HashSet()) ?: HashSet()
        )
        // The member id is stored as a string, so the sheet opens only the first time a given
        // member's badge is displayed; afterwards the id is in the stored set.
        if (!mids.contains(getSession()?.x_other?.id?.toString())) {
            showChatMission(true)
            mids.add(getSession()?.x_other?.id?.toString())
            AppInstances.getCommonPreference().edit()
                .putStringSet("key_task_mids", mids).apply()
        }
    }

    // 获取礼物列表
    private fun initGiftData() {
        // Loads the shared gift list only while it is empty, so later chat screens reuse it;
        // errors are ignored and the list stays empty.
        if (LiveConfig.giftConfig.isNullOrEmpty()) {
            LiveApi().giftList(AccountManager.getInstance().id, 0L)
                .mainThread()
                .subscribe({ gifts: GiftUserJson? ->
                    LiveConfig.giftConfig = gifts!!.gifts
                }) { t: Throwable? -> }
        }
    }

    /**
     * Ignores events from other members. The done animation plays only when a previous state
     * exists, the count changed (for example 2 to 3) and the new state is displayed; the new state
     * is applied in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatTaskDone( event: ChatTaskEvent?) {
        if (event?.fromuser == getSession()?.x_other?.id) {
            val json =
                JSON.parseObject(event?.content, ChatTaskEnterJson::class.java)
            if (chatTaskEnterJson != null && json.current_times != chatTaskEnterJson!!.current_times
                && json?.is_display == true
            ) {
                findViewById<ChatTaskDoneView>(R.id.task_done_view).showAnim(findViewById<LinearLayout>(R.id.fl_task))
            }
            setTaskData(json)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskGet( event: TaskGetEvent?) {
        // Plays the text from the event on the full-window overlay.
        animSheet?.showAnim(event?.text)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userFollow(userFollowEvent: UserFollowEvent?) {
        if (getSession()?.x_other?.id == userFollowEvent?.mid) {
            if (userFollowEvent?.isFollow == 1) {
                findViewById<ImageView>(R.id.iv_follow).visibility = View.INVISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_follow).visibility = View.VISIBLE
                if (OfficialUtils.isOffice(getSession()?.x_other?.id)) {
                    findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Unread badge, follow state and member profile are fetched again on every resume, so changes
     * made on other screens show up when returning.
     */
    override fun onResume() {
        super.onResume()

        refreshUnread()
        initFollow()
        getUserData()
        findViewById<InputChatView>(R.id.input_chat_view).onResume()
    }

    private fun refreshUnread() {
        // Total unread count across chats: 42 shows "42", 150 shows "99+", and 0 or less hides the
        // badge.
        val un = BadgeManager.getAllChatCount()
        if (un in 1..99) {
            findViewById<TextView>(R.id.tv_unread).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unread).text = "" + un
        } else if (un > 99) {
            findViewById<TextView>(R.id.tv_unread).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unread).text = "99+"
        } else {
            findViewById<TextView>(R.id.tv_unread).visibility = View.INVISIBLE
        }
    }

    private fun initFollow() {
        // Only shows the button when isFollow is 0 and never hides it here, except for official
        // accounts; optLong yields 0 for a missing key, so a reply without isFollow also shows the
        // button.
        userApi.attentionHad(getSession()?.x_other?.id ?: 0L)
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({ obj: JSONObject? ->
                val isFollow = obj?.optLong("isFollow")
                if (isFollow != null && isFollow == 0L) {
                    findViewById<ImageView>(R.id.iv_follow).visibility = View.VISIBLE
                }
                if (OfficialUtils.isOffice(getSession()?.x_other?.id)) {
                    findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
                }
            }) { _ ->
            }
    }


    /**
     * The arrow toggles the photo strip: expanded shows it with the arrow turned 180 degrees,
     * collapsed hides it with the arrow at 0.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_send) {

        } else if (v?.id == R.id.iv_arrow_down_white) {
            if (isImgExpand) {
                isImgExpand = false
                findViewById<ImageView>(R.id.iv_arrow_down_white).rotation = 0f
                findViewById<RecyclerView>(R.id.rv_img_list).visibility = View.GONE
            } else {
                isImgExpand = true
                findViewById<ImageView>(R.id.iv_arrow_down_white).rotation = 180f
                findViewById<RecyclerView>(R.id.rv_img_list).visibility = View.VISIBLE
            }
        }
    }

    // 用户未读的消息数
    var unreadCount = 0
    /**
     * Leaving the screen marks the whole session read through MsgSyncManager.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        findViewById<InputChatView>(R.id.input_chat_view).hide()
        if (getSession() != null) {
            // session 会话全部已读
            MsgSyncManager.getInstance().sessionAllRead(getSession())
        }
    }

    /**
     * Keeps the most recently posted refresh runnable so onDestroy can remove it from the refresh
     * layout.
     */
    var refershRunnable: Runnable? = null


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatSpRefresh( event: ChatSpRefreshEvent) {
        loadChatData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatRefreshEvent( event: ChatRefreshEvent) {
        // The reload runs after 500 ms and only when the event's uid matches the other member of
        // this session.
        refershRunnable = Runnable refresh@{
            if (getSession()?.x_other?.id != event.uid) {
                return@refresh
            }
            loadChatData()
        }
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).postDelayed(refershRunnable, 500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clickQaEvent( event: ClickQaEvent) {
        // Only a resumed screen reacts, so a chat left in the background does not open its input;
        // the text defaults to empty.
        if (isResume) {
            findViewById<InputChatView>(R.id.input_chat_view).show(event.text ?: "")
        }
    }

    /**
     * Stops gift playback, closes the input, removes any guide views and stops voice playback, so
     * nothing keeps playing while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).release()
        findViewById<InputChatView>(R.id.input_chat_view).hide()
        if (findViewById<FrameLayout>(R.id.fl_content_guide).childCount > 0) {
            findViewById<FrameLayout>(R.id.fl_content_guide).removeAllViews()
        }
        chatVoiceProxy.onStop()
        findViewById<InputChatView>(R.id.input_chat_view).onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Handles new-message events. A chat from this session's x_sid is appended unless the adapter
     * already holds its id, the list scrolls after 120 ms and the session is marked read. A type
     * 1005 chat from this x_sid is replayed as a gift even when it was already listed. Chats for
     * other conversations refresh the unread badge and go to the base class.
     */
    override fun chatInsert( chatInsertEvent: ChatInsertEvent) {
        if (isFinishing) return
        if (chatInsertEvent.chat == null) {
            return
        }
        // While the session still has no server id a session sync is requested; sessionUpdate
        // fills it in when that sync reports back.
        if ((getSession()?.session_id ?: 0L) == 0L) {
            loadSession()
        }
        val session = getSession()
        if (session != null && session.x_sid == chatInsertEvent.chat.from) {
            if (adapter != null && !adapter!!.contains(chatInsertEvent.chat.id)) {
                chatInsertEvent.chat.isPlayTouzi = true
                adapter!!.addItem(chatInsertEvent.chat)
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).postDelayed(safeScroll, 120)
                // 更新会话状态
                MsgSyncManager.getInstance().sessionAllRead(session)
            }
            if (chatInsertEvent.chat != null && chatInsertEvent.chat.type == 1005) {
                playChatGift(chatInsertEvent.chat)
            }
        } else {
            refreshUnread()
            super.chatInsert(chatInsertEvent)
        }
    }

    /**
     * Plays a gift found in a chat's content. Only content that parses into a JSONObject is used:
     * "count" is the amount (0 when missing) and "gift" is converted to GiftJson. The default time
     * is the current time in milliseconds; chatUpdate passes increasing times instead.
     */
    fun playChatGift(chat: Chat, time: Double = System.currentTimeMillis().toDouble()) {
        val content = getChatContent(chat.content)
        if (content is JSONObject) {
            val count = content.optInt("count")
            val gift = content.optJSONObject("gift")
            val giftJson =
                JSON.toJavaObject(gift, GiftJson::class.java)
            addGiftMsg(giftJson, count, time)
        }
    }

    /**
     * Only gift types 1, 2 and 3 are played; null or other types return early. The chosen fields
     * are copied into a new GiftJson with this count and time, so the view gets its own instance
     * rather than the caller's.
     */
    fun addGiftMsg(gift: GiftJson?, cnt: Int, time: Double = System.currentTimeMillis().toDouble()) {
        if (gift == null ||
            gift.type != 1 && gift.type != 2
            && gift.type != 3
        ) {
            return
        }
        val localGift = GiftJson()
        localGift.type = gift.type
        localGift.show_url = gift.show_url
        localGift.sound = gift.sound
        localGift.show_effect_avatar = gift.show_effect_avatar
        localGift.avatar_location = gift.avatar_location
        localGift.svga_avatar_key = gift.svga_avatar_key
        localGift.cnt = cnt
        localGift.time = time
        localGift.is_star_gift = gift.is_star_gift
        localGift.pag_url = gift.pag_url
        localGift.pag_info = gift.pag_info
        localGift.thumb_url = gift.thumb_url
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).onGiftMsg(localGift)
    }

    // 无法解析为json时返回原字符串
    fun getChatContent(content: String?): Any? {
        // playChatGift acts only when the result is a JSONObject, so a returned string leads to no
        // gift.
        var result: Any? = content
        try {
            result = JSON.parseObject(content)
        } catch (e: Exception) {
            ZLog.i(content)
            e.printStackTrace()
        }
        return result
    }

    /**
     * Pending message text from the Intent's "content" extra; from and type are also read from the
     * Intent in initView.
     */
    var content: String? = null
    var from: String? = null
    var type: Int? = 0
    /**
     * Entry point for every outgoing message. The first message while opened from "match" or
     * "user_guide_beckoning" waits for beckoningHelper and passes its icon url to realSay; if that
     * call fails a toast is shown and the message is not sent. All other messages go straight to
     * realSay with an empty icon.
     */
    fun say(content: String, type: Int, isSystem: Boolean = true) {
        if ((from == "match" || from == "user_guide_beckoning") && isFirstSay) {
            isFirstSay = false
            liveApi.beckoningHelper(getSession()?.x_other?.id ?: 0)
                .mainThread()
                .subscribe({ s: IconJson? -> realSay(content, type, s?.icon_url, isSystem) },
                    { t: Throwable? ->
                        ToastUtil.showLENGTH_SHORT(t)

                    })
        } else {
            realSay(content, type, "", isSystem)
        }
    }

    /**
     * Sends one message. A block_relation of 1, 2 or 3 stops the send with a toast (1 uses block
     * text 1, 2 and 3 use block text 2). Otherwise a local message and session row are written,
     * the chat is shown at once and MsgSyncManager sends it; both callbacks replace the shown row
     * by its local id.
     */
    private fun realSay(
        content: String,
        msgType: Int,
        iconUrl: String? = "",
        isSystem: Boolean = true
    ) {
        if (memberJson != null && memberJson?.block_relation == 2) {
            ToastUtil.showLENGTH_SHORT(R.string.Hiya_block_text_2)
            return
        }
        if (memberJson != null && memberJson?.block_relation == 3) {
            ToastUtil.showLENGTH_SHORT(R.string.Hiya_block_text_2)
            return
        }
        if (memberJson != null && memberJson?.block_relation == 1) {
            ToastUtil.showLENGTH_SHORT(R.string.Hiya_block_text_1)
            return
        }
        val session = getSession()
        // Text equal to this exact command clears the whole local message database and closes the
        // screen instead of sending anything.
        if (TextUtils.equals(content, "//我要重新获取私信")) {
            XMessageDB.cleanDatabase()
            finish()
            return
        }
        // The local id links the database row, the adapter row and the later updateItem call in
        // the send callbacks.
        val msgId = XMessageDB.generateLocalId()
        val msg = XMessage()
        msg.msg_id = msgId
        msg.content = content
        msg.msg_type = msgType
        msg.msg_uid = session!!.x_mask.id
        // Message time is stored in seconds, unlike the millisecond times used for gift playback.
        msg.time = System.currentTimeMillis() / 1000
        // The session is pointed at this message, so it becomes the session's latest message and
        // time before the server answers.
        session.session_local_id = msgId
        session.time = msg.time
        session.x_last_msg_id = msg.msg_id
        session.icon_url = iconUrl

        // 更新session
        XMessageDB.updateLocalSession(session)

        // 存储 msg
        val chat = ChatProxy.generateChat(session, msg)
        // Sender fields come from x_mask, the current user's identity in this session.
        chat.avatar = session.x_mask.avatar
        chat.avatar_urls = session.x_mask.avatar_urls
        chat.name = session.x_mask.name
        chat.gender = session.x_mask.gender
        chat.system = isSystem

        XMessageDB.updateLocalChat(session, chat, msgId)
        adapter?.addItem(chat)
        // safeScroll runs 120 ms later, after the added row has reached the list.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).postDelayed(safeScroll, 120)

        // 网络请求
        MsgSyncManager.getInstance().sendChat(
            session, chat, object : OnChatSyncListener {
                override fun onSuccess(localId: Long, chat: Chat?) {
                    if (adapter != null) {
                        // Replaces the optimistic row with the server's chat by local id.
                        adapter?.updateItem(localId, chat!!)
                    }
                    //ADJust事件
                    AdjustEventUtils.sendMessageSend()
                    // The first message of a new conversation may create the session on the
                    // server, so a session sync is requested while session_id is still 0.
                    if ((getSession()?.session_id ?: 0L) == 0L) {
                        loadSession()
                    }
                    // The server time of the sent chat is passed on as the base time for the
                    // possible receive prompt.
                    checkIfNeedRecive(chat?.time)
                }

                override fun onFailed(
                    localId: Long, chat: Chat?,
                    e: Throwable?, status: Int, costCoins: Int
                ) {
                    // Status 1 offers to open the wallet; the message shows costCoins, the cost
                    // reported by the failure.
                    if (status == 1) {
                        GLAlertDialog.Builder(this@ChatActivity)
                            .setMessage(
                                resources.getString(
                                    R.string.mes_need_memoy,
                                    costCoins.toString()
                                )
                            )
                            .setConfirm(R.string.Yes) {
                                OpenWalletUtils.openWallet(
                                    this@ChatActivity,
                                    "ChatActivity"
                                )
                            }
                            .setCancel(R.string.No) { }
                            .setCancelable(false)
                            .show()
                    }
                    if (e is ClientErrorException) {
                        // Error code -1106 shows the server's own message; every other failure
                        // shows the generic fail_send text.
                        if (e.errCode() == -1106) {
                            //服务端错误码-1106 直接提示服务端文案
                            ToastUtil.showLENGTH_SHORT(e.message)
                        } else {
                            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.fail_send))
                        }
                    } else {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.fail_send))
                    }
                    if (adapter != null) {
                        // The row is updated on failure too, so it shows whatever state the failed
                        // chat carries.
                        adapter?.updateItem(localId, chat!!)
                    }
                }
            },
            from
        )
    }

    /**
     * Runs only when the current user's user_receive_permission is 2. It writes a local system
     * chat of type 20000 whose time is one after the sent chat's time, so a send at 5000 gives
     * 5001 and the prompt sorts right after it; a null time gives 1.
     */
    private fun checkIfNeedRecive(beforeTime: Long?) {
        if (AccountManager.getInstance().userInfo.user_receive_permission != null
            && AccountManager.getInstance().userInfo.user_receive_permission == 2
        ) {
            val session = getSession()
            // 接收按钮的消息时间戳紧跟在已发送消息之后
            val msgId = XMessageDB.generateLocalId()
            val msg = XMessage()
            msg.msg_id = msgId
            msg.content = content
            msg.msg_type = 20000
            msg.msg_uid = session!!.x_mask.id
            msg.time = (beforeTime ?: 0L) + 1
            session.session_local_id = msgId
            session.time = msg.time
            session.x_last_msg_id = msg.msg_id
            session.icon_url = ""
            session.status = 0

            // 更新session
            XMessageDB.updateLocalSession(session)

            // 存储 msg
            val chat = ChatProxy.generateChat(session, msg)
            chat.avatar = session.x_mask.avatar
            chat.avatar_urls = session.x_mask.avatar_urls
            chat.name = session.x_mask.name
            chat.gender = session.x_mask.gender
            chat.status = 0
            chat.system = true

            XMessageDB.updateLocalChat(session, chat, msgId)
            adapter?.addItem(chat)
            val layoutManager = findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager
            // Scrolls to the last row right away, clamped at 0 for an empty list.
            layoutManager.scrollToPosition(Math.max(0, (adapter?.itemCount ?: 0) - 1))
        }
    }

    /**
     * Reads chats from the sync begin id up to end, the oldest shown id, on an io thread and
     * prepends them. An empty result shows no_more_message; success and error both stop the
     * refresh spinner.
     */
    private fun fetchMoreLocalData(end: Long) {
        val session = getSession()
        if (session == null) {
            return
        }
        Observable.just(session)
            .map { _: XSession? ->
                XMessageDB.fetchChat(
                    session,
                    XMessageDB.getSyncBegin(session), end
                ) as ArrayList<Chat>
            }
            .subscribeOn(Schedulers.io())
            .mainThread()
            .subscribe({ data: ArrayList<Chat>? ->
                if (adapter == null) {
                    return@subscribe
                }
                if (data!!.isEmpty()) {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
                } else {
                    adapter?.insertBefore(data)
                }
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
            }) { t: Throwable? ->
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
            }
    }

    private fun fetchDataFromServer() {
        // Fetches older history from the server starting at the local sync begin id, stores it,
        // then reads the stored range back from the database and prepends it.
        val session = getSession()!!
        val sid = session.x_sid
        val beginId = XMessageDB.getSyncBegin(session)
        var fromMid: Long = -1
        // For session types 2 and 8 the request carries the current user's mask id as fromMid;
        // every other type sends -1.
        if (session.session_type == 2 || session.session_type == 8) {
            fromMid = session.x_mask.id
        }
        HttpEngine2.createAPI(ChatSyncService::class.java)
            .message(
                MsgSyncManager.createMessageRequest(
                    sid,
                    0L,
                    beginId,
                    session.session_id,
                    session.session_type,
                    fromMid
                )
            )
            .map { json: JSONObject ->
                val array = json.optJSONArray("messages")
                // A state of "CONTINUE" is passed to saveChats as true; an empty or missing
                // messages array stores nothing.
                val state = json.optString("state")
                if (array == null || array.length() == 0) {
                    false
                } else XMessageDB.saveChats(session, 0L, beginId, array, "CONTINUE" == state)
            }
            .map {
                // The read-back stops at the oldest shown chat so nothing already listed is added
                // twice; with an empty list end is 0.
                var end: Long = 0
                if (adapter != null && adapter!!.getItemList() != null && !adapter!!.getItemList().isEmpty()) {
                    end = adapter!!.first?.id ?: 0
                }
                XMessageDB.fetchChat(
                    session,
                    XMessageDB.getSyncBegin(session), end
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<Chat>> {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
                    if (findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout) != null) {
                        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }

                override fun onNext(result: List<Chat>) {
                    if (adapter == null) {
                        return
                    }
                    if (result.isEmpty()) {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
                    } else {
                        adapter?.insertBefore(ArrayList(result))
                    }
                    if (findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout) != null) {
                        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }
            })
    }

    /**
     * Created in initView; every use goes through a null check, so callbacks that arrive without
     * it do nothing.
     */
    private var adapter: ChatAdapter? = null
    /**
     * Set after the first local load; addMatchCard needs both this and memberJson, which arrive
     * separately, so it is called from both loadChatData and setUserData and only the later of the
     * two passes its check.
     */
    var isLoadData = false
    /**
     * Loads the stored chats on an io thread, then on the main thread resets the list, scrolls to
     * the end, asks for the latest chats from the server and runs the report and card checks.
     * Marking the session read and binding it to the adapter happen right away, before the load
     * finishes; load errors are ignored.
     */
    private fun loadChatData() {
        val session = getSession()
        if (session == null) {
            ToastUtil.showLENGTH_LONG("chat session error")
            return
        }
        Observable.just(true)
            .map<Void?> { aBoolean: Boolean? ->
                tempChats = XMessageDB.loadChats(session)
                null
            }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Void?> {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {}


                override fun onNext(t: Void?) {
                    adapter?.resetData(tempChats)
                    isLoadData = true
                    val layoutManager = findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPosition(Math.max(0, (adapter?.itemCount ?: 0) - 1))
                    // 获取通过接口 返回的最新数据
                    MsgSyncManager.getInstance()
                        .syncLastChat(getSession())
                    reportCelueEvent()
                    reportShowCard()
                    addMatchCard()
                }
            })
        // session 会话全部已读
        MsgSyncManager.getInstance().sessionAllRead(session)

        adapter?.bindSession(session)
        BadgeManager.reload()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatUpdate(chatUpdateEvent: ChatUpdateEvent) {
        val session = getSession()
        // 拉取所有的消息
        if (adapter == null) {
            return
        }
        // A null session throws here; it is only reached when the adapter exists.
        if (session!!.x_sid == chatUpdateEvent.other_uid) {
            tempChats = MsgSyncManager.getInstance()
                .loadChats(session)
            // A finishing screen only swaps the data, with no gift replay or scroll.
            if (!isFinishing) {
                var time = System.currentTimeMillis()
                if (unreadCount != 0) {
                    if (tempChats != null && tempChats!!.size >= unreadCount) {
                        val index = tempChats!!.size - unreadCount
                        var count = 0
                        var i = index
                        val len = tempChats!!.size
                        while (i < len) {
                            val chatGift = tempChats!![i]
                            time++
                            count++
                            playChatGift(chatGift, time.toDouble())
                            if (count == unreadCount) {
                                break
                            }
                            i++
                        }
                    }
                }
                // 会话ID相同，重新拉取数据
                adapter!!.resetData(tempChats)
                val layoutManager = findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPosition(Math.max(0, (adapter?.itemCount ?: 0) - 1))
            } else {
                adapter?.resetData(tempChats)
            }
        }

        // 把待发送的消息发送出去
        if (content != null && content!!.isNotEmpty()) {
            say(content!!, if (type != null) type!! else 0)
            content = null
        }
        reportCelueEvent()
        reportShowCard()
    }

    // 最后一条消息为发给自己的1011类型消息时上报
    fun reportCelueEvent() {
        // Logs only when the last item has type 1011 and is addressed to the current user; any
        // exception, such as a null adapter, is swallowed.
        try {
            if (adapter!!.mData.size > 0) {
                if (adapter!!.mData[adapter!!.mData.size - 1].type == 1011) {
                    if (adapter!!.mData[adapter!!.mData.size - 1].to == AccountManager.getInstance().id) {
                        liveEvent(this, "chat_enter", "message_page")
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Logs the card shown event for the first item of type 1013 found in the list;
     * isReportShowCard stops it from firing again.
     */
    public fun reportShowCard() {
        if (!isReportShowCard) {
            for (data in adapter!!.mData) {
                if (data.type == 1013) {
                    //会话为空 弹窗引导sayHi的会话上报
                    isReportShowCard = true
                    liveEvent(this, "show", "msg_information_card")
                    break
                }
            }
        }
    }



    /**
     * Only successful results of the picture request are handled, and only the first selected item
     * is sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == reqCodeSelectPicture) {
            val result = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia?>
            if (result.isNotEmpty()) {
                sendImageChat(result[0])
            }
        }
    }

    /**
     * Sends a picked image: a null item, an empty path or a file that no longer exists stops here
     * with no message. The content comes from ChatMessageCreator and is sent as type 2.
     */
    private fun sendImageChat(media: LocalMedia?) {
        if (media == null || TextUtils.isEmpty(media.path)) return
        if (!File(media.path!!).exists()) {
            ToastUtil.showLENGTH_SHORT("图片文件不存在")
            return
        }
        val content: Any = ChatMessageCreator.createImageMessage(
            media
        )
        val json = JSON.toJSONString(content)
        say(json, 2, false)
    }

    var memberJson: MemberJson? = null
    /**
     * Reads the session from the Intent once and caches it; it stays null only when the Intent has
     * no KEY_SESSION extra, and the methods that need a session then show an error or do nothing.
     */
    public fun getSession(): XSession? {
        if (this.mSession != null) return mSession
        mSession = intent.getParcelableExtra<XSession>(KEY_SESSION)
        return mSession
    }

    /**
     * Releases what initView and later calls started: the input view, both coroutine jobs, the
     * soft input monitor, the gift view and the delayed runnables on the refresh layout.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<InputChatView>(R.id.input_chat_view).destroy()
        job?.cancel()
        job1?.cancel()
        SoftInputMonitor.from(this).stopMonitor(findViewById<InputChatView>(R.id.input_chat_view))
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).removeCallbacks(runnable)
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).release()
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).removeCallbacks(showGiftRunnable)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).removeCallbacks(refershRunnable)
    }


    /**
     * Scrolls to the last row, clamped at 0: 5 items scroll to index 4 and an empty list to 0.
     */
    private val safeScroll =
        Runnable {
            FlowUtils.safeScrollPosition(
                findViewById<BaseSmartRefreshLoadLayout>(
                    R.id.refreshLayout
                ).recyclerView, ((adapter?.itemCount ?: 0) - 1).coerceAtLeast(0), true
            )
        }

    override fun onSend(content: String?, mids: List<Long>?) {
        // Text that is empty after trimming is rejected with a toast; otherwise the untrimmed text
        // is sent as type 1.
        if (TextUtils.isEmpty(content?.trim())) {
            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.chat_no_empty))
        } else {
            say(content ?: "", 1, false)
        }
    }


    override fun onHeightChange(visible: Boolean, softInputHeight: Int) {
        // When the keyboard appears the list jumps to its last row so the newest message stays
        // visible.
        if (visible) {
            val layoutManager = findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPosition(((adapter?.itemCount ?: 0) - 1).coerceAtLeast(0))
        }

        // Any open panel (voice, emoji, keyboard or games) hides the cover and the guide and
        // removes the guide's views; with all of them closed both are shown again.
        if (findViewById<InputChatView>(R.id.input_chat_view).isVoice() || findViewById<InputChatView>(R.id.input_chat_view).isEmoji()
            || findViewById<InputChatView>(R.id.input_chat_view).getSoftVisible() || findViewById<InputChatView>(R.id.input_chat_view).isMoreGame()
        ) {
            findViewById<LinearLayout>(R.id.ll_cover).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.fl_content_guide).visibility = View.INVISIBLE
            if (findViewById<FrameLayout>(R.id.fl_content_guide).childCount > 0) {
                findViewById<FrameLayout>(R.id.fl_content_guide).removeAllViews()
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_content_guide).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_cover).visibility = View.VISIBLE
        }
    }

    /**
     * Request code passed to the picker and matched in onActivityResult.
     */
    private val reqCodeSelectPicture = 100

    override fun onPhoto() {
        // Asks for storage and camera permission before opening the single still-image picker; a
        // denial shows a toast and reports the denied permissions with code 3.
        PermissionProxy.with(this, object : PermissionProxyListener {
            override fun onGranted() {
                MatisseHelper.openForSingleStaticImageSelect(
                    this@ChatActivity,
                    reqCodeSelectPicture,
                    false,
                    MatisseActivity::class.java
                )
            }

            override fun onDenied(permissions: MutableList<String>, cancelAction: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                PermissionEvent.report(3, permissions)
            }

            override fun onSettingBack() {
            }
        })
            .title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
            .needGoSetting(true)
            .start()
    }

    val dp44 by lazy { UIUtils.dpToPx(44f) }
    val dp80 by lazy { UIUtils.dpToPx(80f) }
    val dp75 by lazy { UIUtils.dpToPx(75f) }
    val dp10 by lazy { UIUtils.dpToPx(10f) }
    /**
     * Sends the gift's chat content as type 1005 when there is any, then after 200 ms plays the
     * gift locally and hides the loading view; a screen that is finishing by then skips both.
     */
    override fun onSendSuccess(giftJson: GiftJson?, cnt: Int, content: String?) {
        Loading.showLoading(this)
        if (content != null && content.isNotEmpty()) {
            say(content, 1005, false)
        }
        // 延迟播放礼物动画
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).postDelayed({
            if (isFinishing) return@postDelayed
            addGiftMsg(giftJson, cnt)
            Loading.dismiss(this@ChatActivity)
        }, 200)
    }

    var isAddMatchCardSuccess = false
    /**
     * Fetches the other member's profile when the session has a member id and passes it to
     * setUserData.
     */
    fun getUserData() {
        if (getSession()?.x_other?.id != null) {
            accountApi.accountInit(getSession()?.x_other?.id!!, "chat")
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({ memberJson: MemberJson? ->
                    setUserData(memberJson)
                }, false)
        }
    }


    /**
     * Applies the member profile to the screen. The profile card adds 130 dp of top padding to the
     * list and scrolls to the end after layout. The adapter gets the member and redraws, and the
     * first identity icon, if any, is shown.
     */
    fun setUserData(memberJson: MemberJson?) {
        this.memberJson = memberJson
        if (memberJson?.show_chat_card == true) {
            findViewById<LinearLayout>(R.id.fl_user_card).visibility = View.VISIBLE
            findViewById<AvatarView>(R.id.avatar_view_card).setAvatar(memberJson)
            findViewById<TextView>(R.id.tv_card_nick).text = memberJson.name
            findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setGender(memberJson)
            findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setCountry(memberJson.flag)
            findViewById<TextView>(R.id.tv_card_user_desc).text = memberJson.sign
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setPadding(0, UIUtils.dpToPx(130f), 0, 0)
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).post(Runnable {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.scrollToPosition(Math.max(0, (adapter?.itemCount ?: 0) - 1))
            })
        }

        adapter?.chatMember = memberJson
        adapter?.notifyDataSetChanged()

        if (isNNNEmpty(memberJson?.special_identity)) {
            if (isNNNEmpty(memberJson?.special_identity?.get(0)?.icon)) {
                findViewById<StretchedImageView>(R.id.iv_user_official).visibility = View.VISIBLE
                memberJson?.special_identity
                    ?.get(0)?.icon?.let { findViewById<StretchedImageView>(R.id.iv_user_official).glideLoad(it) }

                findViewById<RearFirstLinearlayout>(R.id.rfll_username).setOnClickListener {
                    IdentifyTipSheet(this).showOption()
                }

                // The identity tip opens on its own only once per install; the stored
                // "key_identify_tip" flag stops later openings, while a tap on the name still
                // opens it.
                if (!AppInstances.getCommonPreference()
                        .getBoolean("key_identify_tip", false)
                ) {
                    IdentifyTipSheet(this).showOption()
                    AppInstances.getCommonPreference()
                        .edit()
                        .putBoolean("key_identify_tip", true)
                        .apply()
                }


            } else {
                findViewById<StretchedImageView>(R.id.iv_user_official).visibility = View.GONE
            }
        } else {
            findViewById<StretchedImageView>(R.id.iv_user_official).visibility = View.GONE
        }


        // 已被对方屏蔽
        if (memberJson?.block_relation == 2) {
            findViewById<LinearLayout>(R.id.ll_online).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_in_room).visibility = View.GONE
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).stop()
        } else if (memberJson?.block_relation == 3) {
            // 已被对方系统屏蔽
            findViewById<LinearLayout>(R.id.ll_online).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_in_room).visibility = View.GONE
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).stop()
        } else {
            if (OfficialUtils.isOffice(getSession()?.x_other?.id)) {
                findViewById<LinearLayout>(R.id.ll_online).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_online).visibility = View.VISIBLE
                // online_status 1 uses colour CT_15; any other value, including null, uses CT_4.
                if (memberJson?.online_status != 1) {
                    findViewById<FilletLayout>(R.id.fl_online).filletViewModel
                        .setFillColor(resources.getColor(R.color.CT_4))
                } else {
                    findViewById<FilletLayout>(R.id.fl_online).filletViewModel
                        .setFillColor(resources.getColor(R.color.CT_15))
                }
                findViewById<TextView>(R.id.tv_online).text = memberJson?.online_desc

                if (memberJson?.show_room != null) {
                    // Gender 1 picks the She text and every other value the He text.
                    if (memberJson.gender == 1) {
                        findViewById<FakeBoldTextView>(R.id.tv_playing_in).text = resources.getString(R.string.She_playing_in)
                    } else {
                        findViewById<FakeBoldTextView>(R.id.tv_playing_in).text = resources.getString(R.string.He_playing_in)
                    }
                    findViewById<FakeBoldTextView>(R.id.tv_room_name).text = memberJson.show_room?.title ?: ""
                    findViewById<LinearLayout>(R.id.ll_in_room).visibility = View.VISIBLE
                    // Loads the bundled room animation and starts it after the view has been laid
                    // out.
                    val pagFile = PAGFile.Load(assets, "anim/live/voice.pag")
                    findViewById<MyPAGView>(R.id.iv_lottie_liveroom).setComposition(pagFile)
                    findViewById<MyPAGView>(R.id.iv_lottie_liveroom).setRepeatCount(0)
                    findViewById<MyPAGView>(R.id.iv_lottie_liveroom).post {
                        findViewById<MyPAGView>(
                            R.id.iv_lottie_liveroom
                        ).play()
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_in_room).visibility = View.GONE
                    findViewById<MyPAGView>(R.id.iv_lottie_liveroom).stop()
                }
                // This is one of the two callers of addMatchCard; see isLoadData.
                addMatchCard()
                findViewById<FeelingLayout>(R.id.feelingLayout).setData(memberJson?.feeling)
            }
        }
        // With photos the strip, arrow and data are shown and the spacer is hidden; without photos
        // the spacer takes their place.
        if (isNNNEmpty(memberJson?.socialize_photos)) {
            findViewById<RecyclerView>(R.id.rv_img_list).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_arrow_down_white).visibility = View.VISIBLE
            findViewById<View>(R.id.view_margin_card).visibility = View.GONE
            imgAdapter?.setData(memberJson?.socialize_photos)
        } else {
            findViewById<RecyclerView>(R.id.rv_img_list).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_arrow_down_white).visibility = View.GONE
            findViewById<View>(R.id.view_margin_card).visibility = View.VISIBLE
        }
    }

    /**
     * Invites the other member (0 when unknown) to the current user's family; on success a
     * non-empty invite_card is also sent into the chat as type 1017.
     */
    fun inviteChatGroup() {
        val arrayList = ArrayList<Long>()
        arrayList.add(getSession()?.x_other?.id ?: 0L)
        familyApi
            .invite(AccountManager.getInstance().userInfo?.family?.family_id, arrayList, 1)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({ familyInviteJson: FamilyInviteJson? ->
                ToastUtil.showLENGTH_LONG_CENTER(R.string.The_invitation_has_been_sent_successfully)
                if (familyInviteJson?.invite_card != null && familyInviteJson.invite_card?.length!! > 0) {
                    say(familyInviteJson.invite_card ?: "", 1017, false)
                }
            }, this)
    }

    /**
     * The quick message list is given to the input view only when switch_status is 0 and the list
     * is not empty.
     */
    fun quickMsgList() {
        liveApi.quickMsgList(getSession()?.x_other?.id ?: 0)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({ quickMsgListJson: QuickMsgListJson? ->
                if (quickMsgListJson != null && quickMsgListJson.switch_status != null && quickMsgListJson.switch_status == 0 &&
                     quickMsgListJson.list != null && !quickMsgListJson.list?.isEmpty()!!)
                findViewById<InputChatView>(R.id.input_chat_view).setQuickMsgList(quickMsgListJson.list!!)
            }, false)
    }

    fun onBlock() {
        // After blocking, a member who was followed (atted above 0) is unfollowed locally:
        // fans_num drops by one, for example from 10 to 9, and the UserFollowEvent posted here
        // makes userFollow show the follow button again.
        userApi.block(getSession()?.x_other?.id ?: 0L)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({ baseResp: EmptyJson? ->
                memberJson?.is_blocked = true
                // 关注
                val att = memberJson?.atted ?: 0
                if (att > 0) {
                    memberJson?.atted = 0
                    if (memberJson != null) {
                        memberJson?.fans_num = (memberJson?.fans_num ?: 1) - 1
                    }
                    EventBus.getDefault()
                        .post(UserFollowEvent(memberJson?.id, 0))
                }
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Blocking_successful)
            }, this)
    }

    /**
     * Only the local is_blocked flag is changed; the header menu then offers Block again.
     */
    fun unblock() {
        userApi.unblock(getSession()?.x_other?.id ?: 0L)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({ _baseResp: EmptyJson? ->
                memberJson?.is_blocked = false
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Unblock_successful)
            }, this, true)
    }

    val liveApi = LiveApi()
    /**
     * Shared between the adapter's playback and the recorder, and stopped in onPause.
     */
    private val chatVoiceProxy = ChatVoiceProxy()

    /**
     * Adds 16 dp above the item at adapter position 0 only, so the first message does not touch
     * the top edge.
     */
    class ChatItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = UIUtils.dpToPx(16f)
            }
        }
    }

    /**
     * Created in initView and filled by setUserData.
     */
    var imgAdapter: ImgAdapter? = null

    // 相册
    inner class ImgAdapter(context: Context) : HeaderAdapter<SocializeImageJson>(
        context
    ) {
        /**
         * Binds the photo at this position from the adapter's data list.
         */
        override fun onBindAdapterViewHolder(
            baseHolder: BaseViewHolder<SocializeImageJson>?,
            position: Int
        ) {
            baseHolder?.bind(mDataList[position], position)
        }

        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SocializeImageJson> {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_chat_card_img, parent, false)
            return ImgHodler(view)
        }

        inner class ImgHodler(val view: View) : BaseViewHolder<SocializeImageJson>(view) {
            var mPosition: Int? = null
            val wiv_item: WebImageView = view.findViewById(R.id.wiv_item)

            init {
                view.setOnClickListener { }
            }

            /**
             * Keeps the position and loads the photo's low-resolution url.
             */
            override fun bind(item: SocializeImageJson?, position: Int) {
                mPosition = position
                wiv_item.setImageURI(item?.image?.lowResolution)
            }
        }
    }

    /**
     * Runs only when both the profile and the first local load are present. Any earlier check is
     * cancelled, then 2000 ms later on the main thread, if the list is still empty and relation is
     * 0, a local system chat of type 1013 is stored and shown. Its content is a JSON object with
     * the member and profile_guide set to false.
     */
    private fun addMatchCard() {
        // 2s钟，引导后台下发消息。如果后台数据返回。做下拦截。如果没有。站位一条引导消息
        if (memberJson != null && isLoadData) {
            val message = XMessage()
            val session = getSession()
            if (session == null) {
                ToastUtil.showLENGTH_LONG("chat session error")
                return
            }
            job?.cancel()
            job = GlobalScope.launch(Dispatchers.Main) {
                delay(2000)
                var size = 0
                val mData = adapter?.mData
                if (adapter != null && mData != null) {
                    size = mData.size
                }
                if (size < 1) {
                    if (memberJson?.relation == 0) {
                        //会话为空 弹窗引导sayHi的会话
                        val msgId = XMessageDB.generateLocalId()
                        message.msg_id = msgId
                        message.msg_uid = session.x_mask.id
                        message.content = content
                        message.msg_type = 1013

                        // 更新session
                        session.session_local_id = msgId
                        // message.time is not set before this point, so the session takes the new
                        // XMessage's default time.
                        session.time = message.time
                        session.x_last_msg_id = message.msg_id
                        XMessageDB.updateLocalSession(session)

                        // 存储 msg
                        val chat = ChatProxy.generateChat(session, message)
                        chat.avatar = session.x_mask.avatar
                        chat.avatar_urls = session.x_mask.avatar_urls
                        chat.name = session.x_mask.name
                        chat.gender = session.x_mask.gender
                        chat.system = true
                        val json = JSONObject()
                        json.put("member", memberJson)
                        json.put("profile_guide", false)
                        chat.content = JSON.toJSONString(json)
                        XMessageDB.updateLocalChat(session, chat, msgId)
                        adapter?.addItem(chat)
                    }

                }

            }
        }
    }

    fun getJob(): Job? {
        return job
    }

    fun setJob(job: Job?) {
        this.job = job
    }

    fun getJob1(): Job? {
        return job1
    }

    fun setJob1(job1: Job?) {
        this.job1 = job1
    }

    companion object {
        /**
         * Intent extra key that getSession reads; the launching code must put a parcelable
         * XSession under it.
         */
        const val KEY_SESSION = "session"
    }

}
