/*
 * Lists chat sessions that have no reply. Sessions are loaded from the local message database with
 * key 1001, and only those whose other party's id appears in the id list passed in the intent are
 * kept. They are shown in a SessionAdapter set to no-reply mode. The online status of up to 100
 * shown users is then requested. The list is rebuilt by refresh, which runs on every resume, on
 * each SessionUpdateEvent and from the empty view's retry.
 */
package com.global.live.ui.chat

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.live.api.account.AccountApi
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.widget.GLAlertDialog
import com.google.common.collect.Lists
import kotlinx.android.synthetic.main.activity_no_reply.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.Serializable

class NoReplyActivity : BaseActivity() {
    /**
     * When this is null, the filter in refresh keeps no session and the empty view is shown.
     */
    var noReplyData: ArrayList<Long>? = null

    var liveApi: LiveApi = LiveApi()

    val accountApi: AccountApi by lazy { AccountApi() }

    lateinit var adapter: SessionAdapter

    companion object {
        /**
         * The id list travels as a Serializable extra under "noReplyData". A null list is allowed.
         */
        fun open(context: Context, noReplyData: ArrayList<Long>?) {
            val intent = Intent(context, NoReplyActivity::class.java)
            intent.putExtra("noReplyData", noReplyData as Serializable?)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId() = R.layout.activity_no_reply

    override fun isNeedLec(): View = refreshLayout

    override fun initView() {
        // This must be read before the first refresh, because refresh filters against it.
        noReplyData = intent.getSerializableExtra("noReplyData") as ArrayList<Long>?
        adapter = SessionAdapter(this)
        adapter.setNoReply(true)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh only asks for page 1 to be synced and stops the spinner at once.
                // Load-more has no paging and just closes.
                MsgSyncManager.getInstance().syncNoReplySession(1)
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore() {
                refreshLayout.finishLoadMore()
            }
        })
        emptyView?.setOnRefreshClick(this::refresh)

        titleView.setLeftClickListener {
            finish()
        }
        // The right title button shows an explanation dialog with only a confirm button, which
        // does nothing more than close it.
        titleView.setRightClickListener {
            val builder = GLAlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.Hiya_no_reply_pop_txt, R.string.Hiya_Illustrate)
                    .setConfirm(R.string.Confirm) {
                    }
            builder.setCancelVisibility(View.GONE)
            builder.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen returns, it resyncs and reloads from the database.
        MsgSyncManager.getInstance().syncNoReplySession(1)
        refresh()
    }

    fun refresh() {
        // The database is read on the IO thread and the result is handled on the main thread.
        // bindUntilEvent ties the subscription to the activity lifecycle.
        Observable.unsafeCreate<MutableList<XSession>> {
            val sessions = XMessageDB.loadSessions(1001)
            it.onNext(sessions)
            it.onCompleted()
        }.subscribeOn(Schedulers.io()).compose(bindUntilEvent()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val list = it as ArrayList<XSession>
            val filterList = arrayListOf<XSession>()
            // For example, with noReplyData [5, 9] and sessions whose other parties are 5, 7 and
            // 9, only 5 and 9 are kept, in database order.
            for (item in list) {
                if (noReplyData?.contains(item.x_other?.id) == true) {
                    filterList.add(item)
                }
            }
            adapter.setData(filterList)
            if (adapter.data.isNotEmpty()) {
                emptyView?.hideEmpty()
                // The ids are taken in adapter order and used only to look up online status.
                val mids = adapter.data.map { item -> item?.x_other?.id }
                getOnlineMember(mids as ArrayList<Long>)
            } else {
                emptyView?.showEmpty()
            }
        }
    }

    private fun getOnlineMember(mids: ArrayList<Long>?) {
        var list = mids
        // With 150 sessions, only the first 100 ids are queried, and the other 50 get no status
        // request.
        if (list != null && list.size > 100) {
            // The slice is copied into a new list instead of passing the subList view.
            list = Lists.newArrayList(list.subList(0, 100))
        }
        val disposable = accountApi
                .getOnlineStatus(list)
                .mainThread()
                .progressSubscribe { json ->
                    adapter.setOnlineList(json?.online_mids)
                    // A full redraw is needed because the online set can change any row.
                    adapter.notifyDataSetChanged()
                }
    }

    /**
     * EventBus delivers this on the main thread, so the reload starts from the UI thread as in
     * onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sessionUpdate(event: SessionUpdateEvent) {
        refresh()
    }
}
