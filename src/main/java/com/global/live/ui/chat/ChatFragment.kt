/*
 * Shows the locally stored private chat sessions in a pull-to-refresh list. On each resume and
 * each pull it starts MsgSyncManager.syncSession(1), then at once reloads
 * XMessageDB.loadSessions(1) on an IO thread and hands the list to SessionAdapter on the main
 * thread. The sync is not awaited, so a reload shows what is stored at that moment. Newer rows
 * appear on the next reload, which a resume, a pull, a SessionUpdateEvent or a GroupMsgInsertEvent
 * starts.
 */
package com.global.live.ui.chat

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.ui.group.GroupMsgInsertEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The chat tab of the message page: the private chat sessions stored locally, synced with the
 * server on every resume and reloaded whenever the sessions change.
 */
class ChatFragment : BaseFragment() {
    private var adapter: SessionAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_me_see, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val refreshLayout = view.findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
        adapter = SessionAdapter(requireContext())
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // finishRefresh runs right after both calls are started, so the spinner stops
                // before the sync or the database read has finished.
                MsgSyncManager.getInstance().syncSession(1)
                refresh()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore() {
                refreshLayout.finishLoadMore()
            }
        })
        emptyView?.setBackgroundColor(Color.TRANSPARENT)
        // The empty view's retry reloads from the database only and starts no server sync.
        emptyView?.setOnRefreshClick { refresh() }
    }

    override fun isNeedLec(): View? {
        return view?.findViewById(R.id.fl_fresh)
    }

    override fun onResume() {
        super.onResume()
        MsgSyncManager.getInstance().syncSession(1)
        refresh()
    }

    private fun refresh() {
        // The database read runs on Schedulers.io(), and the result is delivered on the main
        // thread because setData and the empty view touch views.
        Observable.unsafeCreate<List<XSession>> { sub ->
            sub.onNext(XMessageDB.loadSessions(1))
            sub.onCompleted()
        }.subscribeOn(Schedulers.io())
            .compose(bindUntilEvent())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                adapter?.setData(list)
                // This checks the adapter's data after setData rather than the incoming list. A
                // null or empty result therefore shows the empty view.
                if (adapter?.data.isNullOrEmpty()) {
                    emptyView?.showEmpty(resources.getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
                } else {
                    emptyView?.hideEmpty()
                }
            }, { })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sessionUpdate(event: SessionUpdateEvent?) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupInsert(event: GroupMsgInsertEvent) {
        refresh()
    }

    companion object {
        fun newInstance(): ChatFragment = ChatFragment()
    }
}
