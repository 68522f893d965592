/*
 * A view listing the PK invitations for the current room and offering two actions: start a random
 * PK match, or switch automatic acceptance of invitations on or off. The constructor inflates the
 * layout, wires the adapter and click handlers, then loads the list once. Each network call
 * delivers on the main thread and is bound to the host context's lifecycle through
 * RxLifecycleUtil. The `function` callback goes to the adapter and also runs after a random match
 * starts. `setAcceptPk` receives the accept state after each list load and after each successful
 * toggle.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.RxLifecycleUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomPKInviteAdapter
import com.global.live.widget.EmptyView
import com.global.live.widget.fillet.FilletLabelLinearLayout
import com.global.live.widget.fillet.FilletTextView

class RoomRandomPkView: FrameLayout, View.OnClickListener {
    private val roomApi by lazy { RoomApi() }

    var adapter: RoomPKInviteAdapter? = null
    val setAcceptPk :(Boolean)->Unit
    val function: ()->Unit
    /**
     * The context must be an Activity, because it is cast for the adapter; any other context
     * throws ClassCastException here.
     */
    constructor(context: Context,function: ()->Unit,setAcceptPk :(Boolean)->Unit) : super(context) {
        this.function = function
        this.setAcceptPk = setAcceptPk
        View.inflate(context, R.layout.sheet_live_pk, this)
        findViewById<EmptyView>(R.id.emptyView)?.setOnRefreshClick {
            getList(true)
        }
        adapter = RoomPKInviteAdapter(context as Activity,{
            function.invoke()
        })
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        // With pull-to-refresh and load-more both off, the list reloads only through getList,
        // either from this constructor or from the empty view's retry click.
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        setViewClick()

        getList(true)
        // The three colors are handed to the match button's fillet model as its color list.
        var nav = intArrayOf(Color.parseColor("#FA3E62"), Color.parseColor("#9B3DF9"), Color.parseColor("#3E7EE2"))
        findViewById<FilletLabelLinearLayout>(R.id.ll_match).filletViewModel.setColors(nav)
    }

    private fun setViewClick() {
        findViewById<FilletTextView>(R.id.speed_dating).setOnClickListener(this)
        findViewById<ImageView>(R.id.im_accept_invite).setOnClickListener(this)
    }

    /**
     * With isRefresh true, the response list replaces the adapter data. With false, only items not
     * already present (by equals) are appended. For example, existing [a, b] plus response [b, c]
     * gives [a, b, c]. The empty view is shown before the request whenever the adapter holds no
     * items. It is hidden only once a response carries a non-null list.
     */
    fun getList(isRefresh:Boolean){
        if (adapter != null && adapter?.data != null && adapter!!.data.isEmpty()){
            findViewById<EmptyView>(R.id.emptyView)?.showEmpty1(resources.getString(R.string.No_friend_invite))
        }
        roomApi.getInvitePkList(RoomInstance.getInstance().roomId)
            .mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .progressSubscribe({
                if (isRefresh){
                    adapter?.data = it!!.list
                }else{
                    if (it?.list != null){
                        for (item in it.list!!) {
                            var isContains = (adapter?.data != null && adapter!!.data.contains(item))
                            if (!isContains) {
                                adapter?.addData(item)
                            }
                        }
                    }
                }
                // accept_pk == 0 means invitations are accepted automatically
                findViewById<ImageView>(R.id.im_accept_invite).isSelected = it.accept_pk ?.let { it == 0 } ?: false
                setAcceptPk?.invoke(findViewById<ImageView>(R.id.im_accept_invite).isSelected)

                if (it.list != null){
                    findViewById<EmptyView>(R.id.emptyView)?.hideEmpty()
                }
            })
    }

    override fun onClick(v: View?) {
        // Views are compared by identity against freshly found views, so the ids must stay unique
        // within the inflated layout.
        if (v == findViewById<FilletTextView>(R.id.speed_dating)){
            val hashMap =  HashMap<String,Any>()
            context.liveEvent("click","cross_match_pk",hashMap)
            roomApi.startRandomPk(RoomInstance.getInstance().roomId,0,0)
                .mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .progressSubscribe({
                    function?.invoke()
                })
        }else if (v == findViewById<ImageView>(R.id.im_accept_invite)){
            // The toggle flips at once, before the server answers; `requested` keeps that new
            // state so the error handler can put the previous state back.
            findViewById<ImageView>(R.id.im_accept_invite).isSelected = !findViewById<ImageView>(R.id.im_accept_invite).isSelected
            val requested = findViewById<ImageView>(R.id.im_accept_invite).isSelected

            val hashMap =  HashMap<String,Any>()
            hashMap["status"] = if(findViewById<ImageView>(R.id.im_accept_invite).isSelected) "open" else "close"
            context.liveEvent("click","accept_all_invitation",hashMap)

            // The value sent follows the accept_pk convention read in getList: 0 when selected,
            // meaning accept automatically, otherwise 1.
            roomApi.updateOkSetting(if(findViewById<ImageView>(R.id.im_accept_invite).isSelected) 0L else 1L).mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .doOnError {
                    findViewById<ImageView>(R.id.im_accept_invite).isSelected = !requested
                }
                .progressSubscribe({
                    // The callback runs only on success, so a failed update never reports the
                    // optimistic state to the listener.
                    setAcceptPk?.invoke(findViewById<ImageView>(R.id.im_accept_invite).isSelected)
                })
        }
    }

}
