/*
 * Shows one group's messages in a bottom sheet and sends text and pictures to that group. Setup in
 * init sizes the list, binds an XSession of type 999 to the adapter and wires the input view. The
 * first onResume loads the newest page. Each pull-down then loads the page before the oldest one
 * shown, with offset as the cursor shared by loadChatData and onChatData. While the sheet is
 * attached, EventBus delivers new messages, which are appended. Every successful send only scrolls
 * to the bottom through the shared safeScroll runnable.
 */
package com.global.live.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.mainThread
import com.global.base.json.chat.Chat
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.ChatGroupListJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.utils.FlowUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.PermissionEvent
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XSession
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.group.GroupMsgInsertEvent
import com.global.live.ui.live.widget.InputChatSheetView
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.solvevio.json.JSON
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import kotlinx.android.synthetic.main.sheet_chat.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import kotlin.math.max

/**
 * The family group chat shown as a sheet inside a room (outside rooms ChatGroupActivity is used):
 * the group's messages, newest at the bottom and older pages on pull, text and image sending,
 * and new messages as they arrive.
 */
class ChatGroupSheet(activity: Activity, groupEnterJson: ChatGroupEnterJson) : BaseBottomSheet(activity),
    InputChatSheetView.OnActionListener {

    /**
     * A plain property getter would compile to getGroupEnterJson(), which clashes with the
     * function of that name declared below, so the getter gets another JVM name.
     */
    @get:JvmName("groupEnterJsonValue")
    val groupEnterJson: ChatGroupEnterJson = groupEnterJson

    private val groupApi = GroupApi()
    private val adapter = ChatAdapter()
    private val chatVoiceProxy = ChatVoiceProxy()
    /**
     * Cursor for the next older page: the id of the first message of the last page received, and 0
     * for the newest page.
     */
    private var offset: Long = 0
    /**
     * Makes sure the first page is loaded only once, however often the sheet resumes.
     */
    private var isLoaded = false

    init {
        // The list takes 47.5% of the screen height, e.g. 950 px on a 2000 px screen.
        refreshLayout.layoutParams.height = (UIUtils.getScreenHeight() * 0.475f).toInt()
        refreshLayout.requestLayout()
        refreshLayout.setAdapter(adapter)
        refreshLayout.recyclerView.addItemDecoration(ChatActivity.ChatItemDecoration())
        // Only pulling down is enabled, and here it fetches older messages, not fresh ones.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // false keeps offset, so the request asks for messages before the oldest one
                // loaded.
                loadChatData(false)
            }

            override fun onLoadMore() {}
        })
        iv_back.setOnClickListener { dismiss() }
        tv_username.text = groupEnterJson.group_info?.name
        iv_follow.visibility = View.GONE
        val session = XSession()
        session.chatGroupEnterJson = groupEnterJson
        // Type 999 is what the holders check to show each sender's name, as in group chats.
        session.session_type = 999
        adapter.bindSession(session)
        adapter.bindChatVoiceProxy(chatVoiceProxy)
        input_chat_view.refreshLayout = refreshLayout
        input_chat_view.listener = this
        // Stopped in performDismiss with the same listener object.
        SoftInputMonitor.from(activity).startMonitor(input_chat_view as SoftInputMonitor.Listener)
        // Returning false lets the touch still scroll the list after the input is hidden.
        refreshLayout.recyclerView.setOnTouchListener { _, _ ->
            input_chat_view.hide()
            false
        }
    }

    fun getGroupEnterJson(): ChatGroupEnterJson = groupEnterJson

    override fun getLayoutResId(): Int? = R.layout.sheet_chat

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws when an object is registered twice, so a repeated attach is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The first resume loads the newest page; later messages come in through GroupMsgInsertEvent.
     */
    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            loadChatData(true)
        }
        input_chat_view.onResume()
        // Clears the unread count on the group entry kept by MsgSyncManager.
        MsgSyncManager.getInstance().chatGroupEnterJson?.unread_cnt = 0
    }

    override fun onPause() {
        super.onPause()
        input_chat_view.onPause()
        // Any voice clip still playing stops when the sheet pauses.
        chatVoiceProxy.onStop()
    }

    override fun performDismiss() {
        super.performDismiss()
        input_chat_view.hide()
        chatVoiceProxy.onStop()
        SoftInputMonitor.from(mActivity).stopMonitor(input_chat_view as SoftInputMonitor.Listener)
    }

    private fun loadChatData(isRefresh: Boolean) {
        if (isRefresh) offset = 0
        // On failure, the refresh indicator ends and the error is shown as a toast.
        groupApi.msgList(groupEnterJson.group_info?.group_id, 0, offset).mainThread()
            .subscribe({ json: ChatGroupListJson -> onChatData(isRefresh, json) }, { e ->
                refreshLayout.finishRefresh()
                ToastUtil.showLENGTH_SHORT(e)
            })
    }

    private fun onChatData(isRefresh: Boolean, json: ChatGroupListJson) {
        val list = ArrayList<Chat>()
        // Starts at 0, so the first item is compared with time 0. Each later item is compared with
        // the one before it: items with ct 100 and 105 call insertTimeLine(0, 100) and then (100,
        // 105).
        var lastTime = 0L
        json.list?.forEach { item ->
            MsgSyncManager.insertTimeLine(lastTime, item.ct ?: 0)?.let { list.add(it) }
            list.add(GroupUtils.msgToChat(item))
            lastTime = item.ct ?: 0
        }
        // An empty page leaves offset unchanged, so the next pull asks for the same page again.
        json.list?.firstOrNull()?.let { offset = it.id ?: 0 }
        if (isRefresh) {
            adapter.resetData(list)
            // max keeps the position at 0 when the page is empty.
            refreshLayout.recyclerView.scrollToPosition(max(0, list.size - 1))
        } else {
            // Only the pull path started the indicator, so only it ends it. Older messages go
            // above the ones shown.
            refreshLayout.finishRefresh()
            adapter.insertBefore(list)
        }
    }

    /**
     * Scrolls to the last item.
     */
    private val safeScroll = Runnable {
        FlowUtils.safeScrollPosition(refreshLayout.recyclerView, max(0, adapter.itemCount - 1), true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupInsert(event: GroupMsgInsertEvent) {
        // Messages for other groups are ignored.
        if (event.groupMsgJson.group_id != groupEnterJson.group_info?.group_id) return
        adapter.addGroupItem(GroupUtils.msgToChat(event.groupMsgJson))
        // The 50 ms delay lets the list lay out the new row before scrolling to it.
        refreshLayout.postDelayed(safeScroll, 50)
    }

    override fun onSend(content: String, mids: List<Long>?) {
        // Text that is blank after trimming is refused unless images are attached: "  " with null
        // mids shows a toast and sends nothing.
        if (TextUtils.isEmpty(content.trim()) && mids.isNullOrEmpty()) {
            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.chat_no_empty))
            return
        }
        groupApi.groupSay(groupEnterJson.group_info?.group_id, content, mids).mainThread()
            .subscribe({ refreshLayout.post(safeScroll) }, { e -> ToastUtil.showLENGTH_SHORT(e) })
    }

    override fun onPhoto() {
        PermissionProxy.with(mActivity, object : PermissionProxyListener {
            override fun onGranted() {
                // Request code 101. The picked image comes back through onPicResult.
                MatisseHelper.openForSingleStaticImageSelect(mActivity, 101, false, MatisseActivity::class.java)
            }

            override fun onDenied(permissions: List<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                PermissionEvent.report(3, permissions)
            }

            override fun onSettingBack() {}
        }).title(context.resources.getString(R.string.turn_on_storage_to_preview_images))
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .needGoSetting(true).start()
    }

    override fun onHeightChange(visible: Boolean, softInputHeight: Int) {
        if (visible) {
            // When the keyboard opens, the list jumps to the newest message so it stays visible.
            refreshLayout.recyclerView.scrollToPosition(max(0, adapter.itemCount - 1))
        }
    }

    /**
     * The picture picked after onPhoto (delivered by the hosting activity); only the first one is
     * sent, uploaded first.
     */
    fun onPicResult(data: Intent?) {
        // A result of any other type, or none, ends here silently.
        val result = MatisseHelper.obtainLocalResult(data) as? ArrayList<LocalMedia> ?: return
        val media = result.firstOrNull() ?: return
        // Nothing is sent when the path is empty or the file is gone.
        if (TextUtils.isEmpty(media.path) || !File(media.path).exists()) return
        val content = JSON.toJSONString(ChatMessageCreator.createImageMessage(media))
        GroupUtils.sendImg(mActivity, groupEnterJson.group_info?.group_id, content, object : OnSendMessageListener {
            override fun onSendSuccess() {
                refreshLayout.post(safeScroll)
            }

            // Failures are not reported to the user here.
            override fun onSendFailed() {}
        })
    }
}
