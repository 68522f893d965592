/*
 * Shows one conversation (xSession) as a bottom sheet: a pull-to-refresh message list above an
 * input view, plus follow, user-menu, unread-badge and chat-task controls in the header. The first
 * onResume fills the list from the local database. Pull-to-refresh pages older messages, first
 * from the database and then from the server. Sent text and images go through realSay, which shows
 * a local row at once and replaces it by local id when the send callback fires. EventBus events,
 * received only while the sheet is attached, append incoming chats, reload the list and update the
 * task banner.
 */
package com.global.live.ui.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.json.account.MemberJson
import com.global.base.json.chat.Chat
import com.global.base.json.live.ChatTaskEnterJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.utils.ColorUtils
import com.global.base.utils.FlowUtils
import com.global.base.utils.OfficialUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.analytics.PermissionEvent
import com.global.live.api.account.AccountApi
import com.global.live.api.live.LiveApi
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.common.AppController
import com.global.live.push.MsgSyncManager
import com.global.live.push.api.ChatSyncService
import com.global.live.push.callback.OnChatSyncListener
import com.global.live.push.data.XMessage
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.push.event.ChatInsertEvent
import com.global.live.push.event.ChatTaskEvent
import com.global.live.push.event.ChatUpdateEvent
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.live.widget.InputChatSheetView
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.ReportUtils
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.TaskBottomSheet
import com.solvevio.json.JSON
import com.solvevio.network.ClientErrorException
import com.solvevio.network.HttpEngine2
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener

import java.io.File

import kotlin.math.max

import kotlinx.android.synthetic.main.sheet_chat.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Most header views are set up in showOption rather than the constructor, so the follow, menu,
 * unread and task state is refreshed each time the sheet is shown.
 */
@SuppressLint("ViewConstructor")
class ChatSheet(activity: Activity, x_session: XSession?) : BaseBottomSheet(activity), View.OnClickListener, InputChatSheetView.OnActionListener {

    val activity: Activity
    val xSession: XSession?
    var mSession: XSession? = null
    val userApi = UserApi()
    var memberJson: MemberJson? = null
    /**
     * Fraction of the screen height given to the message list; on a 2000 px screen the list is 950
     * px tall.
     */
    val layoutRatio = 0.475f
    private val chatVoiceProxy: ChatVoiceProxy = ChatVoiceProxy()
    /**
     * Carries chats read on a worker thread over to the main-thread callback in loadChatData;
     * chatUpdate also uses it.
     */
    private var tempChats: List<Chat>? = null
    private val accountApi: AccountApi by lazy { AccountApi() }
    val liveApi = LiveApi()
    var chatTaskEnterJson: ChatTaskEnterJson? = null
    /**
     * Passed to MsgSyncManager.sendChat with every outgoing message.
     */
    var from: String = "room_chat"
    val dp80 by lazy { UIUtils.dpToPx(80f) }
    val dp75 by lazy { UIUtils.dpToPx(75f) }
    var isTaskShow = false
    var isResume = false
    /**
     * While true, the next onResume reloads the list from the database and clears the flag, so
     * later resumes keep the list as it is unless something sets it back to true.
     */
    public var isRefresh = true
    private var adapter: ChatAdapter? = null
    var unreadCount = 0

    init {
        this.activity = activity
        this.xSession = x_session
        id = R.id.id_chat_sheet
        // The list height is fixed here from layoutRatio; onHeightChange may shrink it later while
        // the keyboard or emoji panel is open.
        refreshLayout.layoutParams.height = (UIUtils.getScreenHeight() * layoutRatio).toInt()
        refreshLayout.requestLayout()
        adapter = ChatAdapter()
        refreshLayout.setAdapter(adapter)
        refreshLayout.recyclerView.addItemDecoration(ChatActivity.ChatItemDecoration())
        iv_back.setOnClickListener { dismiss() }
        unreadCount = xSession?.unread ?: 0
        tv_username.text = xSession?.x_other?.name
        unreadCount = xSession?.unread ?: 0
        refreshLayout.setEnableLoadMore(false)
        // Load-more is disabled just above, so only pull-down (older messages) does any work.
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                if (xSession == null) {
                    refreshLayout.finishRefresh()
                    return
                }
                // Older messages come from the local database first, then from the server
                val sync_begin: Long = XMessageDB.getSyncBegin(xSession)
                val oldItem: Chat? = adapter?.first
                if (oldItem != null && oldItem.id > sync_begin) {
                    fetchMoreLocalData(oldItem.id)
                } else {
                    fetchDataFromServer()
                }
            }

            override fun onLoadMore() {
            }
        })
        // The input view gets the refresh layout and this sheet as its listener, so onSend,
        // onPhoto and onHeightChange are called from it.
        input_chat_view.refreshLayout = refreshLayout
        input_chat_view.listener = this
        // Started here and stopped in performDismiss; both calls must use the same input_chat_view
        // listener.
        SoftInputMonitor.from(activity).startMonitor(input_chat_view as SoftInputMonitor.Listener)
        // Touching the list closes the input panel; returning false lets the RecyclerView still
        // handle the touch and scroll.
        refreshLayout.recyclerView.setOnTouchListener { v, event ->
            input_chat_view.hide()
            false
        }
        adapter?.bindChatVoiceProxy(chatVoiceProxy)
        val l = xSession?.x_other?.id
        if (OfficialUtils.isOfficial(l)) {
            iv_user_official.visibility = View.VISIBLE
        }
        // After a successful follow the button is hidden and initFollow checks the follow state
        // again; a failure only shows the error as a toast.
        iv_follow.setOnClickListener {
            val uid = xSession?.x_other?.id ?: 0L
            userApi.attentionAdd(uid, "message_detail").mainThread().subscribe({
                NotificationDialogUtils.openNotificationPermissionDialog(activity)
                iv_follow.visibility = View.INVISIBLE
                ToastUtil.showLENGTH_LONG_CENTER(R.string.followed_successfully)
                AdjustEventUtils.sendFollow()
                initFollow()
            }, { e: Throwable? -> ToastUtil.showLENGTH_LONG(e) })
        }
        input_chat_view.refreshWeatherglass = { }
    }

    @SuppressLint("CheckResult")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val bus: EventBus = EventBus.getDefault()
        if (!bus.isRegistered(this)) {
            bus.register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val bus: EventBus = EventBus.getDefault()
        if (bus.isRegistered(this)) {
            bus.unregister(this)
        }
    }

    /**
     * input_chat_view.onResume runs on every resume, even when the list is not reloaded.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        if (isRefresh) {
            loadChatData()
            isRefresh = false
        }
        input_chat_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        input_chat_view.onPause()
    }

    /**
     * Blank or whitespace-only text is rejected with a toast; anything else is sent as message
     * type 1.
     */
    override fun onSend(content: String, mids: List<Long>?) {
        if (TextUtils.isEmpty(content?.trim())) {
            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.chat_no_empty))
            return
        }
        realSay(content!!, 1, system = false)
    }

    /**
     * The chat is stored and shown under a fresh local id before sending. Both send callbacks
     * replace the row by that same id, so it must stay unique per message. A null xSession sends
     * nothing.
     */
    private fun realSay(content: String, type: Int, iconUrl: String = "", system: Boolean = true) {
        // The sender id, avatar and name all come from x_mask, the user's own identity in this
        // session.
        val xSession = xSession ?: return
        val local_msg_id: Long = XMessageDB.generateLocalId()
        val message = XMessage()
        message.msg_id = local_msg_id
        message.content = content
        message.msg_type = type
        message.msg_uid = xSession!!.x_mask.id
        // Message time is in seconds, not milliseconds.
        message.time = System.currentTimeMillis() / 1000
        // The session row is updated before the send finishes, so it already points at the local
        // message and its time.
        xSession.session_local_id = local_msg_id
        xSession.time = message.time
        xSession.x_last_msg_id = message.msg_id
        xSession.icon_url = iconUrl
        XMessageDB.updateLocalSession(xSession)
        val chat = ChatProxy.generateChat(xSession, message)
        chat.avatar = xSession.x_mask.avatar
        chat.avatar_urls = xSession.x_mask.avatar_urls
        chat.name = xSession.x_mask.name
        chat.gender = xSession.x_mask.gender
        chat.system = system
        XMessageDB.updateLocalChat(xSession, chat, local_msg_id)
        adapter?.addItem(chat)
        // The scroll runs 120 ms later, after the new row has been added to the adapter.
        refreshLayout.postDelayed(safeScroll, 120)
        MsgSyncManager.getInstance().sendChat(xSession, chat, object : OnChatSyncListener {
            override fun onSuccess(local_msg_id: Long, new_chat: Chat?) {
                if (adapter != null) {
                    adapter!!.updateItem(local_msg_id, new_chat!!)
                }
                AdjustEventUtils.sendMessageSend()
                // A session_id of 0 (or a null session) means the server session is not known
                // locally yet, so a session sync follows the first successful send.
                if ((this@ChatSheet.xSession?.session_id ?: 0L) == 0L) {
                    loadSession()
                }
            }

            override fun onFailed(local_msg_id: Long, new_chat: Chat?, error: Throwable?, code: Int, coins: Int) {
                // Error code 1 opens a wallet dialog showing the coin amount from the callback;
                // the error toast below is shown as well.
                if (code == 1) {
                    GLAlertDialog.Builder(context).setMessage(resources.getString(R.string.mes_need_memoy, coins.toString())).setConfirm(R.string.Yes) { OpenWalletUtils.openWallet(context, "ChatSheet") }.setCancel(R.string.No) { }.setCancelable(false).show()
                }
                // For this server error code the server's own message is shown; every other
                // failure gets the generic send-failed text.
                if (error is ClientErrorException && error.errCode() == -1106) {
                    ToastUtil.showLENGTH_SHORT(error.message)
                } else {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.fail_send))
                }
                adapter?.updateItem(local_msg_id, new_chat!!)
            }
        }, from)
        input_chat_view.refreshWeatherglass = { }
    }

    @SuppressLint("CheckResult")
    private fun loadSession() {
        // Asks MsgSyncManager to sync sessions; chatInsert and the send success callback call it
        // while session_id is still 0.
        MsgSyncManager.getInstance().syncSession(1)
    }

    /**
     * Reads the input view's own state instead of the parameters. Example: screen 2000 px and 104
     * dp = 312 px gives panelHeight 1688; softInputHeight 1800 makes inputHeight 112, so the list
     * becomes 950 − 112 = 838 px.
     */
    override fun onHeightChange(visible: Boolean, softInputHeight: Int) {
        if (input_chat_view.softVisible || input_chat_view.isEmoji) {
            val panelHeight = UIUtils.getScreenHeight() - UIUtils.dpToPx(52f + 52f)
            if (panelHeight < input_chat_view.softInputHeight) {
                val inputHeight = input_chat_view.softInputHeight - panelHeight
                refreshLayout.layoutParams.height = (UIUtils.getScreenHeight() * layoutRatio).toInt() - inputHeight
            }
        } else {
            // With the keyboard and emoji panel both closed, only the sheet's vertical offset is
            // reset; the list height is not restored here.
            layout_sheet_dialog.translationY = 0f
        }
    }

    override fun onClick(v: View) {
    }

    /**
     * Scrolls to the last row; with an empty adapter the index is clamped to 0.
     */
    private val safeScroll = Runnable {
        val recyclerView = refreshLayout.recyclerView
        FlowUtils.safeScrollPosition(recyclerView, Math.max(0, (adapter?.itemCount ?: 0) - 1), true)
    }

    /**
     * Needs both storage and camera permission; on grant it opens a single static-image picker
     * with request code 101, and onPicResult reads the returned Intent.
     */
    override fun onPhoto() {
        PermissionProxy.with(activity, object : PermissionProxyListener {
            override fun onGranted() {
                MatisseHelper.openForSingleStaticImageSelect(activity, 101, false, MatisseActivity::class.java)
            }

            override fun onDenied(permissions: List<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                PermissionEvent.report(3, permissions)
            }

            override fun onSettingBack() {}
        }).title(context.resources.getString(R.string.turn_on_storage_to_preview_images)).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).needGoSetting(true).start()
    }

    /**
     * Only one sheet per conversation stays open: any other ChatSheet with the same x_sid is
     * dismissed before this one shows.
     */
    override fun showOption(rootView: ViewGroup, isTop: Boolean, needSetPeek: Boolean): Boolean {
        // Close any other sheet already showing the same conversation
        val sheetViews = getSheetViews(mActivity)
        for (sheetView in sheetViews) {
            if (sheetView is ChatSheet && sheetView.xSession?.x_sid == xSession?.x_sid) {
                sheetView.dismiss(false, null)
            }
        }
        setUserClick()
        refreshUnread()
        initFollow()
        checkTask()
        return super.showOption(rootView, isTop, needSetPeek)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_chat
    }

    /**
     * The button is only ever made visible here, when isFollow is 0; org.json optLong also returns
     * 0 for a missing key. Request errors are ignored.
     */
    private fun initFollow() {
        val uid = xSession?.x_other?.id ?: 0L
        userApi.attentionHad(uid).mainThread().subscribe({ jsonObject ->
            val isFollow = jsonObject?.optLong("isFollow")
            if (isFollow != null) {
                if (isFollow == 0L) {
                    iv_follow.visibility = View.VISIBLE
                }
            }
        }, { throwable: Throwable? -> })
    }

    /**
     * A chat whose sender matches this conversation is appended once, since rows already in the
     * adapter are checked by id, and the whole session is marked read; chats from other
     * conversations only refresh the unread badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatInsert(chatInsertEvent: ChatInsertEvent) {
        val chat = chatInsertEvent.chat
        if (chat != null) {
            if ((xSession?.session_id ?: 0L) == 0L) {
                loadSession()
            }
            val xSession = xSession
            if (xSession != null && xSession.x_sid == chat.from) {
                val adapter = adapter
                if (adapter != null && !adapter.contains(chat.id)) {
                    chat.isPlayTouzi = true
                    adapter.addItem(chat)
                    refreshLayout.postDelayed(safeScroll, 120)
                    MsgSyncManager.getInstance().sessionAllRead(xSession)
                }
            } else {
                refreshUnread()
            }
        }
    }

    /**
     * Any update for this conversation reloads the whole list from MsgSyncManager and jumps to the
     * newest row instead of patching a single item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatUpdate(chatUpdateEvent: ChatUpdateEvent) {
        val xSession = xSession ?: return
        val adapter = adapter ?: return
        // A null xSession ignores the event.
        if (xSession!!.x_sid == chatUpdateEvent.other_uid) {
            tempChats = MsgSyncManager.getInstance().loadChats(xSession)
            adapter.resetData(tempChats)
            val layoutManager = refreshLayout.recyclerView.layoutManager as LinearLayoutManager
            val bottom = adapter.itemCount - 1
            layoutManager.scrollToPosition(max(0, bottom))
        }
    }

    /**
     * Example: a total of 42 shows "42", 150 shows "99+", and 0 or less hides the badge.
     */
    private fun refreshUnread() {
        val total = BadgeManager.getAllChatCount()
        when {
            total in 1..99 -> {
                tv_unread.visibility = View.VISIBLE
                tv_unread.text = total.toString()
            }
            total > 99 -> {
                tv_unread.visibility = View.VISIBLE
                tv_unread.text = "99+"
            }
            else -> {
                tv_unread.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The menu is rebuilt on each tap. Profile is always listed. For a user who is neither
     * official nor yourself, Report is added, and Block or Unblock is added only when memberJson
     * has been loaded.
     */
    private fun setUserClick() {
        iv_user.setOnClickListener {
            val itemJsons: MutableList<BaseSelectBottomSheet.OptionItem> = ArrayList()
            itemJsons.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Profile), R.string.Profile))
            val uid = xSession?.x_other?.id ?: 0L
            if (!OfficialUtils.isOfficial(uid)) {
                val id = xSession?.x_other?.id ?: 0L
                if (!AccountManager.getInstance().isSelf(id)) {
                    if (memberJson != null) {
                        if (memberJson!!.is_blocked != true) {
                            itemJsons.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Block), R.string.Block))
                        } else {
                            itemJsons.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Unblock), R.string.Unblock))
                        }
                    }
                    itemJsons.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Report), R.string.Report))
                }
            }
            // Menu items are tagged with their string resource ids, and the click handler matches
            // on the same ids.
            val sheet = SelectBottomSheet(activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                override fun onSheetItemClicked(tag: Int, data: JSONObject?) {
                    if (tag == R.string.Profile) {
                        val id = xSession?.x_other?.id ?: 0L
                        UserDetails3Activity.open(activity, id, 2)
                    } else if (tag == R.string.Block) {
                        onBlock()
                    } else if (tag == R.string.Unblock) {
                        unblock()
                    } else if (tag == R.string.Report) {
                        val id = xSession?.x_other?.id ?: 0L
                        ReportUtils.report(activity, "user", id)
                    }
                }
            })
            sheet.addItems(itemJsons)
            sheet.showOption()
        }
    }

    /**
     * On success the member is marked blocked. If they were being followed, the follow is cleared
     * and fans_num drops by one (10 becomes 9), and a UserFollowEvent with state 0 is posted.
     */
    fun onBlock() {
        val uid = xSession?.x_other?.id ?: 0L
        userApi.block(uid).mainThread().progressSubscribe({ aVoid ->
            memberJson?.is_blocked = true
            val atted: Int = memberJson?.atted ?: 0
            if (atted > 0) {
                memberJson?.atted = 0
                memberJson?.fans_num = (memberJson?.fans_num ?: 1) - 1
                EventBus.getDefault().post(UserFollowEvent(memberJson?.id, 0))
            }
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Blocking_successful)
        }, activity)
    }

    /**
     * Only the local is_blocked flag and a toast change on success; the follow state is left as it
     * is.
     */
    fun unblock() {
        val uid = xSession?.x_other?.id ?: 0L
        userApi.unblock(uid).mainThread().progressSubscribe({ aVoid ->
            memberJson?.is_blocked = false
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Unblock_successful)
        }, activity, true)
    }

    /**
     * The database read runs on the io scheduler. On the main thread the result replaces the list,
     * scrolls to the bottom, and then syncs the latest chat from the server. Errors are dropped
     * silently.
     */
    private fun loadChatData() {
        if (xSession == null) {
            ToastUtil.showLENGTH_LONG("chat session error")
            return
        }
        val observable = Observable.just(true).map {
            tempChats = XMessageDB.loadChats(xSession)
            null
        }.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(object : Observer<Void?> {
            override fun onCompleted() {}
            override fun onError(e: Throwable) {}
            override fun onNext(aVoid: Void?) {
                adapter?.resetData(tempChats)
                val layoutManager = refreshLayout.recyclerView.layoutManager as LinearLayoutManager
                val bottom = (adapter?.itemCount ?: 0) - 1
                layoutManager.scrollToPosition(max(0, bottom))
                MsgSyncManager.getInstance().syncLastChat(xSession)
            }
        })
        // These three calls run right away, before the database read above has finished.
        MsgSyncManager.getInstance().sessionAllRead(xSession)
        adapter?.bindSession(xSession)
        BadgeManager.reload()
    }

    /**
     * Reads stored chats from the sync start up to the oldest shown id and prepends them; an empty
     * result shows a no-more-messages toast instead.
     */
    private fun fetchMoreLocalData(end: Long) {
        val xSession = xSession ?: return
        val observable: Observable<ArrayList<Chat>> = Observable.just(xSession).map<ArrayList<Chat>> { session: XSession ->
            val begin: Long = XMessageDB.getSyncBegin(session)
            XMessageDB.fetchChat(session, begin, end) as ArrayList<Chat>
        }.subscribeOn(Schedulers.io())
        observable.mainThread().subscribe({ chats: ArrayList<Chat> ->
            if (adapter == null) {
                return@subscribe
            }
            if (chats.isEmpty()) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
            } else {
                adapter!!.insertBefore(chats)
            }
            refreshLayout.finishRefresh()
        }, { throwable: Throwable? ->
            refreshLayout.finishRefresh()
            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
        })
    }

    /**
     * Requests messages from the current sync start. Session types 2 and 8 send the mask id as
     * client_uid; all other types send -1.
     */
    private fun fetchDataFromServer() {
        val xSession = xSession ?: return
        val sid = xSession.x_sid
        val sync_begin = XMessageDB.getSyncBegin(xSession)
        val client_uid = if (xSession.session_type == 2 || xSession.session_type == 8) xSession.x_mask.id else -1L
        val request = MsgSyncManager.createMessageRequest(sid, 0, sync_begin,
                xSession.session_id, xSession.session_type, client_uid)
        HttpEngine2.createAPI(ChatSyncService::class.java).message(request)
                .map { json ->
                    val messages = json.optJSONArray("messages")
                    val state = json.optString("state")
                    // An empty or missing message array skips the save; the next step still reads
                    // the database.
                    if (messages == null || messages.length() == 0) {
                        return@map false
                    }
                    val has_continue = "CONTINUE" == state
                    // Saves the page and, through has_continue, records whether the server
                    // reported more pages.
                    XMessageDB.saveChats(xSession, 0, sync_begin, messages, has_continue)
                }.map { has_continue ->
                    var end: Long = 0
                    val adapter = adapter
                    if (adapter != null && adapter.getItemList().isNotEmpty()) end = adapter.first?.id ?: 0L
                    XMessageDB.fetchChat(xSession, XMessageDB.getSyncBegin(xSession), end)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<Chat>?> {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
                        refreshLayout?.finishRefresh()
                    }

                    override fun onNext(chats: List<Chat>?) {
                        if (adapter == null) {
                            return
                        }
                        if (chats!!.isEmpty()) {
                            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.no_more_message))
                        } else {
                            adapter!!.insertBefore(chats as ArrayList<Chat>)
                        }
                        refreshLayout?.finishRefresh()
                    }
                })
    }

    /**
     * Hides the input and stops the soft-input monitor that init started.
     */
    override fun performDismiss() {
        super.performDismiss()
        input_chat_view.hide()
        SoftInputMonitor.from(activity).stopMonitor(input_chat_view as SoftInputMonitor.Listener)
    }

    /**
     * Only the first picked item is sent.
     */
    fun onPicResult(data: Intent?) {
        val result: ArrayList<LocalMedia> = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
        if (result.isNotEmpty()) {
            sendImageChat(result[0])
        }
    }

    /**
     * Nothing is sent when the path is empty, and a missing file only shows a toast; otherwise the
     * image is serialized to JSON and sent as message type 2.
     */
    private fun sendImageChat(media: LocalMedia?) {
        if (media == null || TextUtils.isEmpty(media.path)) {
            return
        }
        val msgImg = File(media.path)
        if (!msgImg.exists()) {
            ToastUtil.showLENGTH_SHORT("img null")
            return
        }
        val jsonObject = ChatMessageCreator.createImageMessage(media)
        val content = JSON.toJSONString(jsonObject)
        realSay(content, 2, system = false)
    }

    /**
     * Asks for the task state for the chat partner; request errors are ignored.
     */
    private fun checkTask() {
        val uid = xSession?.x_other?.id
        liveApi.liveTaskEnter(uid).mainThread().subscribe({
            json: ChatTaskEnterJson? ->
            setTaskData(json)
        }, { })
    }

    /**
     * Only task events from the current partner are used. The done animation plays only when
     * earlier task data exists, current_times has changed (for example 2 to 3), and the new data
     * is displayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatTaskDone(event: ChatTaskEvent?) {
        if (event?.fromuser == xSession?.x_other?.id) {
            val chatTaskEnterJson: ChatTaskEnterJson? = JSON.parseObject(event?.content, ChatTaskEnterJson::class.java)
            if (this.chatTaskEnterJson != null && this.chatTaskEnterJson?.current_times != chatTaskEnterJson?.current_times) {
                if (chatTaskEnterJson?.is_display == true) {
                    task_done_view.showAnim(fl_task)
                }
            }
            setTaskData(chatTaskEnterJson)
        }
    }

    /**
     * A null result or is_display not true hides the banner. Status 0 shows progress such as
     * "2/5", status 1 shows Get, status 2 shows End in grey, and any other status leaves the label
     * text unchanged.
     */
    private fun setTaskData(chatTaskEnterJson: ChatTaskEnterJson?) {
        this.chatTaskEnterJson = chatTaskEnterJson
        if (chatTaskEnterJson?.is_display == true) {
            isTaskShow = true
            fl_task.visibility = View.VISIBLE
            when (chatTaskEnterJson.status) {
                0 -> {
                    tv_get.text = "${chatTaskEnterJson.current_times}/${chatTaskEnterJson.need_times}"
                    tv_get.filletViewModel.setFillColor(ColorUtils.parseColor("#F56728"))
                    tv_get.setTextColor(ColorUtils.parseColor("#FFFC9B"))
                }
                1 -> {
                    tv_get.text = resources.getString(R.string.Get)
                    tv_get.filletViewModel.setFillColor(ColorUtils.parseColor("#F56728"))
                    tv_get.setTextColor(ColorUtils.parseColor("#FFFC9B"))
                }
                2 -> {
                    tv_get.text = resources.getString(R.string.End)
                    tv_get.setTextColorRes(R.color.CB)
                    tv_get.filletViewModel.setFillColor(ColorUtils.parseColor("#D0D0D0"))
                }
            }
            fl_task.setOnClickListener {
                input_chat_view.hide()
                showChatMission(false)
            }
            // Runs on every displayed update, but the check below pops the list only once per
            // partner.
            checkNeedShowTaskList()
        } else {
            isTaskShow = false
            fl_task.visibility = View.GONE
        }
    }

    /**
     * A null response shows nothing; a request error is shown as a toast.
     */
    private fun showChatMission(isFirstToast: Boolean?) {
        val uid = xSession?.x_other?.id
        liveApi.liveChatMission(uid, isFirstToast).mainThread().subscribe({
            data ->
            data?.also {
                TaskBottomSheet(mActivity, xSession?.x_other?.id ?: 0L).also {
                    it.setData(data)
                    it.showOption()
                    val agrs = HashMap<String, Any>()
                    liveEvent(mActivity, "show", "chathost_test_popup", agrs)
                }
            }
        }, {
            ToastUtil.showLENGTH_SHORT(it)
        })
    }

    private fun checkNeedShowTaskList() {
        // The task list pops up once per chat partner; the shown ids are kept in preferences
        val taskIds: MutableSet<String?> = HashSet(AppInstances.getCommonPreference().getStringSet("key_task_mids", HashSet()) ?: HashSet())
        val uidStr = xSession?.x_other?.id?.toString()
        if (!taskIds.contains(uidStr)) {
            showChatMission(true)
            taskIds.add(xSession?.x_other?.id?.toString())
            AppInstances.getCommonPreference().edit().putStringSet("key_task_mids", taskIds).apply()
        }
    }
}
