/*
 * A FrameLayout that shows the current room's PK contribution ranking: the top three entries go in
 * a header and the rest go in a paged list inside a refresh layout with an empty view. getData
 * drives the whole view. A refresh asks RoomApi.PkRich_rank for the first page, stores the
 * response, fills the viewer's own row and the header, and resets the adapter. A load-more sends
 * the stored offset and appends rows. Responses are handled on the main thread and bound to the
 * context's lifecycle. Paging ends when the server reports no more data or the adapter reaches 100
 * rows.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.PkVipPersonDataJson
import com.global.base.json.live.PkVipRankDataJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.PkVipRankAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.user.AvatarView
import kotlinx.android.synthetic.main.view_vip_rank.view.*

class PkVipRankView(context: Context) : FrameLayout(context) {

    // The setter gives the empty view this height, so the loading and error states fill at least
    // that much space.
    var minHeight = 0
        set(value) {
            field = value
            empty_view?.layoutParams?.height = value
            empty_view?.requestLayout()
        }
    private val roomApi by lazy {
        RoomApi()
    }
    // This holds the last refreshed response and is replaced only on refresh. Its list decides
    // whether getData shows the loading state, and it supplies the header count for the
    // end-of-list message.
    var pkVipRankDataJson: PkVipRankDataJson? = null
    // This is the paging cursor from the latest response, sent with load-more requests. It becomes
    // null whenever a response is null.
    var offset: Long? = null

    // The header is inflated once in init and re-attached to the adapter on every refresh.
    lateinit var headerView: View

    // Slot _1 shows list index 0, slot _2 shows index 1 and slot _3 shows index 2.
    lateinit var avatar_2: com.global.live.widget.user.AvatarView
    lateinit var tv_name_2: TextView
    lateinit var tv_coin_2: TextView
    lateinit var wiv_level_2: WebImageView

    lateinit var avatar_1: AvatarView
    lateinit var tv_name_1: TextView
    lateinit var tv_coin_1: TextView
    lateinit var wiv_level_1: WebImageView

    lateinit var avatar_3: AvatarView
    lateinit var tv_name_3: TextView
    lateinit var tv_coin_3: TextView
    lateinit var wiv_level_3: WebImageView


    // The adapter holds ranking entries from index 3 onward, after the header.
    var adapter: PkVipRankAdapter? = null

    init {
        inflate(context, R.layout.view_vip_rank, this)

        adapter = PkVipRankAdapter(context)
        // Only load-more shows a footer here. Pull-to-refresh still reaches getData(true) through
        // the listener.
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setNeedOnlyFooterView(true)
        refreshLayout?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        // Tapping retry on the empty view reloads from the first page.
        empty_view?.setOnRefreshClick {
            getData(true)
        }
        if (minHeight > 0) {
            empty_view?.layoutParams?.height = minHeight
            empty_view?.requestLayout()
        }
        // The header is inflated without a parent, so it has no layout params until a refresh
        // assigns them.
        val inflateView = LayoutInflater.from(context).inflate(R.layout.view_pk_vip_header, null, false)
        headerView = inflateView

        avatar_2 = inflateView.findViewById(R.id.avatar_2)
        tv_name_2 = inflateView.findViewById(R.id.tv_name_2)
        tv_coin_2 = inflateView.findViewById(R.id.tv_coin_2)
        wiv_level_2 = inflateView.findViewById(R.id.wiv_level_2)

        avatar_1 = inflateView.findViewById(R.id.avatar_1)
        tv_name_1 = inflateView.findViewById(R.id.tv_name_1)
        tv_coin_1 = inflateView.findViewById(R.id.tv_coin_1)
        wiv_level_1 = inflateView.findViewById(R.id.wiv_level_1)

        avatar_3 = inflateView.findViewById(R.id.avatar_3)
        tv_name_3 = inflateView.findViewById(R.id.tv_name_3)
        tv_coin_3 = inflateView.findViewById(R.id.tv_coin_3)
        wiv_level_3 = inflateView.findViewById(R.id.wiv_level_3)

        // Size the list to the measured height of the refresh layout once it is laid out
        refreshLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself, so the list is sized only on the first layout pass.
                // Later size changes of the refresh layout are not applied.
                refreshLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)
                refreshLayout.recyclerView.layoutParams.height = refreshLayout.measuredHeight
                refreshLayout.recyclerView.requestLayout()
            }
        })
        // The first page is requested as soon as the view is constructed.
        getData(true)
    }

    // Returns true when the first visible position is 0, or -1 when nothing is visible. The cast
    // requires a LinearLayoutManager and throws for any other kind.
    fun isRefresh(): Boolean {
        if (refreshLayout?.recyclerView?.layoutManager != null) {
            val layoutManager = refreshLayout?.recyclerView?.layoutManager as LinearLayoutManager
            if (layoutManager.findFirstVisibleItemPosition() < 1) {
                return true
            }
        }
        return false
    }

    fun getData(isRefresh: Boolean) {
        // The loading state covers the view only while no entries are stored, so refreshing a
        // filled list keeps it on screen.
        val hasData = pkVipRankDataJson?.list?.isNotEmpty() == true
        if (!hasData) {
            emptyViewScrollView?.visibility = View.VISIBLE
            empty_view?.showLoading()
        }
        // A refresh passes a null offset to get the first page. A load-more continues from the
        // stored cursor.
        roomApi.PkRich_rank(RoomInstance.getInstance().roomId, if (isRefresh) null else offset).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent<PkVipRankDataJson>(context))
            .subscribe({ result ->
                offset = result?.offset
                if (result != null) {
                    if (isRefresh) {
                        pkVipRankDataJson = result
                        // The viewer's own rank shows 0 when the response has no my_info.
                        own_pk_vip_rank.findViewById<FakeBoldTextView>(R.id.tv_index).text = (result.my_info?.rank
                            ?: 0).toString()
                        own_pk_vip_rank.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(result.my_info?.member)
                        own_pk_vip_rank.findViewById<FakeBoldTextView>(R.id.tv_name).text = result.my_info?.member?.name
                        own_pk_vip_rank.findViewById<WebImageView>(R.id.wiv_level).setImageURI(result.my_info?.level_icon)
                        own_pk_vip_rank.findViewById<FakeBoldTextView>(R.id.tv_coin).text = result.my_info?.pk_score.toString()
                        own_pk_vip_rank.setBackgroundColor(ColorUtils.parseColor("#47306B"))
                        val pkVipRankAdapterList: MutableList<PkVipPersonDataJson> = ArrayList()

                        // The first three entries go to the header, the rest to the list
                        if ((result.list?.size ?: 0) > 3) {
                            result.list?.forEachIndexed { index, pkVipPersonDataJson ->
                                if (index >= 3) {
                                    pkVipRankAdapterList.add(pkVipPersonDataJson)
                                }
                            }
                        }

                        if (!result.list.isNullOrEmpty()) {
                            avatar_1.setAvatar(result.list?.get(0)?.member)
                            tv_name_1.text = result.list?.get(0)?.member?.name
                            tv_coin_1.text = result.list?.get(0)?.pk_score.toString()
                            wiv_level_1.setImageURI(result.list?.get(0)?.level_icon)
                            // With exactly two entries, slot 3 is blanked, and its level icon gets
                            // null because getOrNull(2) finds nothing. With one entry, only the
                            // avatars of slots 2 and 3 are cleared.
                            if ((result.list?.size ?: 0) > 1) {
                                avatar_2.setAvatar(result.list?.get(1)?.member)
                                tv_name_2.text = result.list?.get(1)?.member?.name
                                tv_coin_2.text = result.list?.get(1)?.pk_score.toString()
                                wiv_level_2.setImageURI(result.list?.get(1)?.level_icon)
                                if ((result.list?.size ?: 0) > 2) {
                                    avatar_3.setAvatar(result.list?.get(2)?.member)
                                    tv_name_3.text = result.list?.get(2)?.member?.name
                                    tv_coin_3.text = result.list?.get(2)?.pk_score.toString()
                                    wiv_level_3.setImageURI(result.list?.get(2)?.level_icon)
                                } else {
                                    avatar_3.setAvatar("")
                                    tv_name_3.text = ""
                                    tv_coin_3.text = ""
                                    wiv_level_3.setImageURI(result.list?.getOrNull(2)?.level_icon)
                                }
                            } else {
                                avatar_2.setAvatar("")
                                avatar_3.setAvatar("")
                            }

                            // Each listener captures this response, so taps open the users from
                            // the last refresh even after later pages load. A missing member id
                            // falls back to 0.
                            avatar_1.setOnClickListener {
                                if ((result.list?.size ?: 0) > 0) {
                                    HiyaBase.openUserActivity(context!!, result.list?.get(0)?.member?.id ?: 0L, 22)
                                }
                            }
                            avatar_2.setOnClickListener {
                                if ((result.list?.size ?: 0) > 1) {
                                    HiyaBase.openUserActivity(context!!, result.list?.get(1)?.member?.id
                                            ?: 0L, 22)
                                }
                            }
                            avatar_3.setOnClickListener {
                                if ((result.list?.size ?: 0) > 2) {
                                    HiyaBase.openUserActivity(context!!, result.list?.get(2)?.member?.id
                                            ?: 0L, 22)
                                }
                            }
                        } else {
                            avatar_1.setAvatar("")
                            avatar_2.setAvatar("")
                            avatar_3.setAvatar("")
                        }

                        // Removing the header before adding it keeps repeated refreshes from
                        // stacking copies of it in the adapter.
                        adapter?.removeHeaderView(headerView)
                        if (headerView.layoutParams == null) {
                            headerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                        adapter?.addHeaderView(headerView)
                        adapter?.setData(pkVipRankAdapterList)
                        empty_view?.hideEmpty()
                        emptyViewScrollView?.visibility = View.GONE

                    } else {
                        // Load-more pages are appended only when the adapter already holds rows
                        // from an earlier page.
                        if (adapter?.data?.isNotEmpty() == true) {
                            adapter?.addData(result.list)
                        }
                    }
                }

                // Loading more stops once the list holds 100 entries
                if (result != null && result.more == true && (adapter?.data?.size ?: 0) < 100) {
                    // For example, with more true and 40 rows, paging continues. With more false,
                    // 97 rows and a stored list of 10, the count is 97 + min(10, 3) = 100, which
                    // shows No_more_data.
                    refreshLayout?.finishLoadMore()
                } else finishLoadMoreWithNoMoreData((adapter?.data?.size ?: 0) + minOf(pkVipRankDataJson?.list?.size ?: 0, 3))
            }, {
                // Any request error goes to showError, and the stored response and offset stay
                // unchanged.
                showError()
            })
    }

    // The refresh layout's load-more always ends in its error state. If the adapter has rows the
    // list stays visible; otherwise the empty view shows its error and retry state, even when the
    // header alone holds entries.
    fun showError() {
        refreshLayout?.finishLoadmoreWithError()
        if (adapter?.data?.isNotEmpty() == true) {
            emptyViewScrollView?.visibility = View.GONE
            empty_view?.hideEmpty()

        } else {
            empty_view?.showError()
        }
    }

    // num is the running total of entries shown, the header's entries included. Examples: 0 gives
    // No_one_on_list, 50 gives No_more_data, 102 or more
    // gives Only_hundred.
    fun finishLoadMoreWithNoMoreData(num: Int) {
        // Counts from 1 to 101 give No_more_data and 102 is the first count that gives
        // Only_hundred. The footer text is set before the refresh layout is told there is no more
        // data.
        when {
            num == 0 -> adapter?.setNo_more_data(resources.getString(R.string.No_one_on_list))
            num < 102 -> adapter?.setNo_more_data(resources.getString(R.string.No_more_data))
            else -> adapter?.setNo_more_data(resources.getString(R.string.Only_hundred))

        }
        refreshLayout?.finishLoadMoreWithNoMoreData()
    }

    fun showEmpty() {


    }

}
