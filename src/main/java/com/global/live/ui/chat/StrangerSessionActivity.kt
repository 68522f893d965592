/*
 * Shows the stranger chat sessions stored in the local message database, and reloads them on open,
 * on resume, on pull-to-refresh and on SessionUpdateEvent. Every reload goes through refresh(). It
 * sets the adapter's data and decides whether a ChatDisturbLayout header sits above the rows,
 * based on the isShowSwitch flag taken from the launching intent. Clearing unread marks each
 * session read in the database first, then sends one bulk read request and reloads when the
 * response arrives. The EventBus handlers run on the main thread and either repaint rows, reload
 * them or drop the header.
 */
package com.global.live.ui.chat

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.push.MsgSyncManager
import com.global.live.push.api.ChatSyncService
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.push.event.MessageCrumbEvent
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.ui.live.event.ChangeStrangerDisturbEvent
import com.global.live.ui.live.widget.ChatDisturbLayout
import com.global.live.widget.GLAlertDialog
import com.solvevio.network.HttpEngine2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class StrangerSessionActivity : BaseActivity() {

    /**
     * Built by refresh() the first time the header is needed and reused after that, so each
     * remove/add call refers to the same view.
     */
    var chatDisturbLayout: ChatDisturbLayout? = null
    private val liveApi: LiveApi by lazy { LiveApi() }
    var adapter: StrangerSessionAdapter? = null
    /**
     * Read from the intent at the end of initView. It is cleared when the user closes the header,
     * so later refreshes stop adding it.
     */
    var isShowSwitch: Boolean = false
    override fun getLayoutResId(): Int {
        return R.layout.activity_stranger_session
    }

    override fun initView() {
        adapter = StrangerSessionAdapter(this)
        // Requests a session sync. The rows themselves come only from XMessageDB through
        // refresh().
        MsgSyncManager.getInstance().syncSession(1)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(
            object :
                OnBHRefreshListener {
                override fun onRefresh() {
                    MsgSyncManager.getInstance().syncSession(1)
                    refresh()
                    // Ends the refresh indicator at once, because refresh() reads the local
                    // database synchronously.
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                }

                override fun onLoadMore() {
                    // Every stranger session is loaded in one go, so load-more only stops its
                    // spinner.
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                }
            },
        )
        // Posted instead of called directly, so it runs after initView returns and isShowSwitch
        // has already been read from the intent.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).post { refresh() }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_clean).setOnClickListener {
            GLAlertDialog.Builder(this@StrangerSessionActivity)
                .setMessage(R.string.Whether_to_read)
                .setCancel(R.string.No, null)
                .setConfirm(R.string.Yes) { cleanUnread() }
                .show()
        }
        // Analytics "show" event for the message screen, tagged with page "strange".
        val map = HashMap<String, String>()
        map["page"] = "strange"
        liveEvent(this, "show", "message", map)
        isShowSwitch = intent.getBooleanExtra("isShowSwitch", false)
    }

    // Marks every stranger session as read locally, then reports them to the server in one request.
    private fun cleanUnread() {
        val list: MutableList<XSession>? = XMessageDB.loadStrangerSessions()
        val array = JSONArray()
        if (list != null) {
            // Each session is added to the request and marked read in the database in the same
            // pass, so the local read state changes whatever the request later returns.
            for (item: XSession in list) {
                val session = JSONObject()
                session.put("session_id", item.session_id)
                session.put("session_type", item.session_type)
                session.put("msgid", item.x_last_msg_id)
                array.put(session)
                XMessageDB.readSession(item)
            }
        }
        val data = JSONObject()
        // If the put throws, the request still goes out with an empty data object.
        try {
            data.put("data", array)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The request runs on the io scheduler and its result is handled on the main thread. Only
        // onNext triggers refresh(); completion and errors do nothing.
        HttpEngine2.createAPI(ChatSyncService::class.java).readBulk(data).subscribeOn(
            Schedulers.io(),
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any?> {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onNext(t: Any?) {
                refresh()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A logged-out user gets an empty list instead of a database load.
        if (AccountManager.getInstance().isLogin) {
            MsgSyncManager.getInstance().syncSession(1)
            refresh()
        } else {
            adapter?.clear()
        }
    }

    /**
     * Redraws the existing rows without reloading data from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun message(event: MessageCrumbEvent) {
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeStrangerDisturb(event: ChangeStrangerDisturbEvent) {
        // This event only ever removes the header. A non-shut event leaves it as it is.
        if (event.isShut) {
            adapter?.removeHeaderView(chatDisturbLayout)
        }
    }

    fun refresh() {
        val list: MutableList<XSession>? = XMessageDB.loadStrangerSessions()
        // A null list from the database is handed to the adapter unchanged.
        adapter?.setData(list)
        if (isShowSwitch) {
            if (chatDisturbLayout == null) {
                chatDisturbLayout = ChatDisturbLayout(this, null, 0, 1)
                // Closing clears the flag, removes the header and calls misCloseDisturb(2) with
                // empty success and error handlers.
                chatDisturbLayout!!.onClickClose = {
                    isShowSwitch = false
                    adapter?.removeHeaderView(chatDisturbLayout)
                    liveApi.misCloseDisturb(2).subscribe(
                        {},
                        {},
                    )
                }
            }
            // Removing before adding keeps repeated refreshes from stacking the same header twice.
            adapter?.removeHeaderView(chatDisturbLayout)
            adapter?.addHeaderView(chatDisturbLayout)
        } else {
            adapter?.removeHeaderView(chatDisturbLayout)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sessionUpdate(event: SessionUpdateEvent?) {
        refresh()
    }

    companion object {
        /**
         * isShowSwitch defaults to false, so callers that omit it get a list with no disturb
         * header.
         */
        fun open(context: Context, isShowSwitch: Boolean = false) {
            val intent = Intent(context, StrangerSessionActivity::class.java)
            intent.putExtra("isShowSwitch", isShowSwitch)

            context.startActivity(intent)
        }
    }
}
