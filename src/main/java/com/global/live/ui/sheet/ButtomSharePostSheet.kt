/*
 * Shows a bottom sheet for sharing a post with selected friends or a group, with an optional
 * message. Setup adds a "Select friend" tile, loads the first page of share targets and shows
 * either the post's first image or its text. The adapter's selection callback replaces shareList
 * and swaps the tile area for the message box. Confirm splits shareList into friend ids and one
 * group id, calls shareFeed, then passes the new share count to notifyChange and dismisses.
 * Soft-input monitoring starts in init and stops in dismiss, so the two must stay paired.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.FriendOrGroupJson
import com.global.base.json.post.PostJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.group.GroupApi
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.post.adapter.PostSimpleFriendAdapter
import com.global.live.widget.FlowLayout
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.util.AndroidPlatformUtil

/**
 * notifyChange receives the post's updated share count, either from this sheet's share or from the
 * friend-picker sheet opened by the tile.
 */
class ButtomSharePostSheet(
    val activity: Activity,
    var data: PostJson,
    var notifyChange: (Long) -> Unit
) : BaseBottomSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {

    val groupApi: GroupApi by lazy {
        GroupApi()
    }

    val postApi: PostApi by lazy {
        PostApi()
    }
    /**
     * Paging cursor for atList; reset to 0 on refresh and replaced by the server's returned offset
     * after each successful load.
     */
    var offset = 0L


    var adapter: PostSimpleFriendAdapter? = null

    /**
     * Replaced as a whole by the adapter's selection callback, never edited in place; onClick
     * reads it on confirm.
     */
    var shareList = arrayListOf<FriendOrGroupJson>()

    init {
        setOtherWay()
        findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener(this)
        setFriendList()

        // A post with at least one image shows only the first image's originUrl; otherwise the
        // cover is hidden and the post text is shown instead.
        if ((data.image_urls?.size ?: 0) > 0) {
            findViewById<WebImageView>(R.id.wiv_cover).setImageURI(data.image_urls!![0].originUrl)
            findViewById<TextView>(R.id.tv_content).setVisibility(View.GONE)
        } else {
            findViewById<WebImageView>(R.id.wiv_cover).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_content).text = data.text
        }
        // Registers this sheet for keyboard callbacks; the matching stopMonitor is in dismiss,
        // without which the listener would stay registered after the sheet closes.
        SoftInputMonitor.from(activity).startMonitor(this)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_bottom_share_post
    }

    override fun onClick(v: View) {
        when (v) {
            findViewById<FilletTextView>(R.id.tv_confirm) -> {
                // Entries of type 1 are groups; only one group id is sent, so if several are
                // selected the last one in shareList wins, and with none it stays null.
                var s: Long? = null
                shareList.forEach {
                    if (it.type == 1) {
                        s = it.group?.group_id
                    }
                }
                // Entries of type 0 are friends, and each friend's id is narrowed to Int for the
                // request.
                val array = arrayListOf<Int>()
                shareList.forEach {
                    if (it.type == 0) {
                        it.friend?.let { it1 -> array.add(it1.id.toInt()) }
                    }
                }
                // The message is trimmed before sending. On success a missing share_cnt anywhere
                // along the response chain is reported as 0.
                mainThread(
                    groupApi.shareFeed(
                        data.fid,
                        array,
                        s,
                        findViewById<RtlEditText>(R.id.et_mes).text.toString()
                            .trim(), data.topic_list?.map { it.id })
                ).progressSubscribe({
                    ToastUtil.showLENGTH_LONG(context.getString(R.string.Share_successfully))
                    AndroidPlatformUtil.hideSoftInput(context as Activity)
                    notifyChange.invoke(it.feed?.post?.post_ext?.share_cnt ?: 0)
                    this.dismiss()
                }, context)
            }
            else -> {

            }
        }
    }


    fun setFriendList() {
        adapter = PostSimpleFriendAdapter(context)
        adapter?.selectChangeListener = object : PostSimpleFriendAdapter.SelectChangeListener {
            override fun change(newValue: java.util.ArrayList<FriendOrGroupJson>) {
                // Any selection hides the tile row and shows the message box; clearing the
                // selection reverses this.
                if (newValue.size > 0) {
                    findViewById<FlowLayout>(R.id.fl_container).setVisibility(View.GONE)
                    findViewById<FrameLayout>(R.id.fl_other_mes).setVisibility(View.VISIBLE)
                } else {
                    findViewById<FrameLayout>(R.id.fl_other_mes).setVisibility(View.GONE)
                    findViewById<FlowLayout>(R.id.fl_container).setVisibility(View.VISIBLE)
                }
                this@ButtomSharePostSheet.shareList = newValue
            }

        }
        // Pull-to-refresh is turned off, so the first page comes only from the direct
        // onFriendRefresh(true) call at the end of this method.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object :
            OnBHRefreshListener {
            override fun onRefresh() {
                onFriendRefresh(true)
            }

            override fun onLoadMore() {
                onFriendRefresh(false)
            }

        })
        onFriendRefresh(true)
    }


    fun onFriendRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
            // The loading view appears only when nothing is listed yet, so a refresh over existing
            // rows does not blank them.
            if (adapter == null || adapter?.data.isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }
        mainThread(postApi.atList(null, offset, "share")).subscribe({
            offset = it.offset ?: 0
            if (isRefresh) {
                val list = ArrayList<FriendOrGroupJson>()
                // Friends become type-0 entries, and a returned group is appended as a single
                // type-1 entry that carries the response's family. The load-more branch builds
                // entries the same way but appends them instead of replacing.
                it.list?.forEach { data ->
                    list.add(FriendOrGroupJson(data, null, null, 0))
                }
                it.group?.let { data ->
                    list.add(FriendOrGroupJson(null, data, it.family, 1))
                }
                adapter?.data = list
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                // When the response has neither friends nor a group, the list view is hidden.
                if (it.list.isNullOrEmpty() && it.group == null) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setVisibility(View.GONE)
                } else {
                    emptyView?.hideEmpty()
                }
                val ext = hashMapOf<String, Any>()
                // state is 1 when isNNNEmpty() returns true for the friend list, and 0 otherwise,
                // including when the list is null.
                ext["state"] = if (it.list?.isNNNEmpty() == true) 1 else 0
                context.liveEvent(
                    "show",
                    "share_edit",
                    hashMap = ext
                )
            } else {
                val list = ArrayList<FriendOrGroupJson>()
                it.list?.forEach { data ->
                    list.add(FriendOrGroupJson(data, null, null, 0))
                }
                it.group?.let { data ->
                    list.add(FriendOrGroupJson(null, data, it.family, 1))
                }
                adapter?.addData(list)
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
            }
            // The list is capped at 30 entries. For example, after pages of 20 and 12 the adapter
            // holds 32, so load-more is disabled even if more is true. Below 30 it follows more,
            // and a null more counts as false.
            if ((adapter?.data?.size ?: 0) >= 30) {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            } else {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(it.more == true)
            }
        }, {
            // A failed load-more keeps the rows already shown; the error view appears only when
            // nothing has loaded.
            ToastUtil.showLENGTH_SHORT(it)
            if (adapter == null || adapter?.data.isNullOrEmpty()) {
                emptyView?.showError()
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setVisibility(View.GONE)
            }
        })
    }


    fun setOtherWay() {
        // The tile is inflated without a parent and added to fl_container. A tap opens
        // ChooseShareFriendSheet for the same post and forwards its share count to notifyChange,
        // while this sheet stays open.
        val layout = FrameLayout.inflate(context, R.layout.item_share, null)

        layout.findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(R.drawable.ic_share_friend)
        layout.findViewById<TextView>(R.id.tv_name)
            .setText(resources.getString(R.string.Select_friend))
        layout.setOnClickListener {
            ChooseShareFriendSheet(context as Activity, data, notifyChange = {
                notifyChange.invoke(it)
            }).showOption()
        }
        findViewById<FlowLayout>(R.id.fl_container).addView(layout)
    }


    /**
     * Stops keyboard monitoring after the base dismissal.
     */
    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
        SoftInputMonitor.from(activity).stopMonitor(this)
    }

    /**
     * visible and softInputHeight cache the last keyboard state, so repeated callbacks with the
     * same visibility do nothing.
     */
    var visible = false
    var softInputHeight = 0 //获取键盘实际高度
    override fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int) {
        if (this.visible != visible) {
            if (visible) {
                //获取键盘实际高度
                if (this.softInputHeight != softInputHeight) {
                    this.softInputHeight = softInputHeight
                    findViewById<View>(R.id.view_bottom).layoutParams.height = softInputHeight
                    findViewById<View>(R.id.view_bottom).requestLayout()
                }
                findViewById<View>(R.id.view_bottom).setVisibility(View.VISIBLE)
            } else {
                findViewById<View>(R.id.view_bottom).setVisibility(View.GONE)
            }
            this.visible = visible
        }
    }
}
