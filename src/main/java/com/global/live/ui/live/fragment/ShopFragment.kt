/*
 * Shows a paged list of shop equipment for one of four categories and handles buying an item.
 * onViewCreated selects the relation tab and links pull-to-refresh, load-more and the four tab
 * frames to refresh(). refresh() keeps a server offset cursor between calls: a full refresh clears
 * the cursor and replaces the adapter data, while load-more appends. Each ShopHolder reads the
 * fragment's current tab_name to choose its layout, and a tap asks for storage permission before
 * posting a ClickShopEvent on EventBus. buy() sends a purchase and, when funds are short, sends
 * the user to a mission page or the wallet.
 */
package com.global.live.ui.live.fragment

import android.Manifest
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.json.live.ShopDataJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.MainActivity
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.event.ClickShopEvent
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import kotlinx.android.synthetic.main.fragment_habi_list.*
import kotlinx.android.synthetic.main.fragment_habi_list.view.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class ShopFragment : BaseFragment() {
    var adapter: ShopAdapter? = null
    var member: MemberJson? = null
    var shopDataJson : ShopDataJson? = null
    val liveApi = LiveApi()
    /**
     * Paging cursor sent to liveShopList. An empty value requests the first page, a full refresh
     * resets it, and each successful response overwrites it.
     */
    var offset = ""
    /**
     * Category key sent as the tab of each request. ShopHolder.bind also reads it, so it must be
     * set before the list is reloaded.
     */
    var tab_name = ""
    var from: String? = ""
    val dp31 by lazy { (31 * Resources.getSystem().displayMetrics.density).toInt() }
    val dp6 by lazy { (6 * Resources.getSystem().displayMetrics.density).toInt() }
    /**
     * These four keys are the tab values sent to the server. TYPE_BUBBLE is also compared with
     * each item's dataType to pick the bubble image view.
     */
    var TYPE_CP = "relation"
    var TYPE_CAR = "car"
    var TYPE_AVATAR = "pendant"
    var TYPE_BUBBLE = "dmk_bubble"

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_habi_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The value can end up null when no arguments are set, and it is passed to liveShopList
        // unchanged.
        from = arguments?.getString("from", "")
        tab_name = TYPE_CP
        adapter = ShopAdapter(requireContext())
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                refresh(true)
            }

            override fun onLoadMore() {
                refresh(false)
            }
        })
        emptyView?.setOnRefreshClick { refresh(true) }
        refresh(true)
        // Logs the first tab impression only if the fragment is already visible here, with tab
        // "relation". setUserVisibleHint covers the fragment becoming visible later.
        if (userVisibleHint && context != null) {
            val params: MutableMap<String, Any> = HashMap()
            params["tab"] = tab_name
            liveEvent(requireContext(), "equip_tab_show", "dress_page", params)
        }
        // Every tab click follows the same order: cover all tabs, uncover the chosen one, switch
        // tab_name, then reload from the first page so the previous tab's offset is not reused.
        requireView().fl_cp_tab.setOnClickListener {
            resetTab()
            requireView().view_cover_cp.visibility = View.GONE
            tab_name = TYPE_CP
            refresh(true)
        }
        requireView().fl_avatar_tab.setOnClickListener {
            resetTab()
            requireView().view_cover_avatar.visibility = View.GONE
            tab_name = TYPE_AVATAR
            refresh(true)
        }
        requireView().fl_car_tab.setOnClickListener {
            resetTab()
            requireView().view_cover_car.visibility = View.GONE
            tab_name = TYPE_CAR
            refresh(true)
        }
        requireView().fl_bubble_tab.setOnClickListener {
            resetTab()
            requireView().view_cover_bubble.visibility = View.GONE
            tab_name = TYPE_BUBBLE
            refresh(true)
        }
    }

    /**
     * Covers all four tabs and turns load-more back on, so a new tab can page again after the
     * previous tab ended with no more data.
     */
    fun resetTab() {
        requireView().view_cover_avatar.visibility = View.VISIBLE
        requireView().view_cover_car.visibility = View.VISIBLE
        requireView().view_cover_bubble.visibility = View.VISIBLE
        requireView().view_cover_cp.visibility = View.VISIBLE
        refreshLayout.setEnableLoadMore(true)
    }

    /**
     * With isRefresh true, the offset is cleared and the result replaces the list; with false, the
     * stored offset is sent and the result is appended. For example, a first page returning offset
     * "20" with more=true makes the next load-more send "20".
     */
    fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            offset = ""
        }
        liveApi.liveShopList(from, tab_name, offset)
                .mainThread()
                .compose(bindUntilEvent())
                .subscribe({
                    // The response can arrive after the view is gone, and synthetic view access
                    // would then fail, so the result is dropped.
                    if (view?.findViewById<View>(R.id.refreshLayout) == null) return@subscribe
                    offset = it.offset
                    if (isRefresh) {
                        // shopDataJson is kept only from a full refresh; load-more pages do not
                        // replace it.
                        shopDataJson = it
                        adapter?.data = it.equipments
                        refreshLayout.finishRefresh()
                    } else {
                        adapter?.addData(it.equipments)
                    }
                    // showEmpty also calls finishRefresh, so the load-more path ends any running
                    // refresh indicator too.
                    showEmpty()
                    // The server's more flag decides whether the layout keeps offering load-more
                    // for this tab.
                    if (it.more) {
                        refreshLayout.finishLoadMore()
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }

                }, {
                    // The toast comes before the view check, so the error is reported even when
                    // the view is gone.
                    ToastUtil.showLENGTH_SHORT (it)
                    if (view?.findViewById<View>(R.id.refreshLayout) == null) return@subscribe
                    showError()
                })
    }

    /**
     * The empty state depends on the whole adapter, not on the last page. An empty load-more page
     * after earlier items keeps the list visible.
     */
    fun showEmpty() {
        requireView().refreshLayout.finishRefresh()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty()
        }
    }

    /**
     * Items already shown stay visible after a failed request; the error view appears only when
     * nothing has loaded.
     */
    fun showError() {
        if (view?.findViewById<View>(R.id.refreshLayout) == null) return
        requireView().refreshLayout.finishRefresh()
        requireView().refreshLayout.finishLoadmoreWithError()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    override fun isNeedLec(): View {
        return requireView().refreshLayout
    }

    /**
     * Logs the tab impression when the fragment becomes visible while resumed. The tab parameter
     * is set only for car ("car") and pendant ("frame"), so relation and bubble tabs send empty
     * params.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed && context != null) {
            val params: MutableMap<String, Any> = HashMap()
            if (TextUtils.equals(tab_name, "car")) {
                params["tab"] = "car"
            } else if (TextUtils.equals(tab_name, "pendant")) {
                params["tab"] = "frame"
            }
            liveEvent(requireContext(), "equip_tab_show", "dress_page", params)
        }
    }

    /**
     * currency_type comes from the caller. Status 1 hides the preview and refreshes
     * RoomHeartManager's detail. Status 2 is handled as insufficient funds, and any other status
     * is ignored.
     */
    fun buy(item:PrivilegeJson,currency_type:Int){
        liveApi.liveEquipBuy(item.privilege_id, currency_type).compose(bindUntilEvent()).mainThread().progressSubscribe({
            if (it.status == 1) {
                requireView().fl_preview.visibility = View.GONE
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Success))
                RoomHeartManager.instance.refreshDetail()
            } else if (it.status == 2) {
                // Currency type 1 opens a gem dialog whose confirm button opens the mission URL
                // from LiveConfig. Any other currency type shows a balance toast and opens the
                // wallet with the server's recharge_num.
                if (currency_type == 1) {
                    GLAlertDialog.Builder(requireActivity())
                            .setCancelable(false)
                            .setMessage(R.string.Insufficient_gems)
                            .setConfirm(R.string.Go_to) {
                                MainActivity.open(
                                        requireContext(),
                                        LiveConfig.liveConfig?.web_url_config?.user_mission_url,
                                        false
                                )
                            }.show()
                }
                else {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Insufficient_balance))
                    // A null vfx or id counts as 0. For example, an item without vfx opens the
                    // wallet with "store_buy_frame", and one with vfx id 5 uses "store_buy_car".
                    if (item.vfx?.id?:0L != 0L) {
                        OpenWalletUtils.openWallet(requireContext(),"store_buy_car",it.recharge_num)
                    } else {
                        OpenWalletUtils.openWallet(requireContext(),"store_buy_frame",it.recharge_num)
                    }
                }
            }
        },activity)
    }

    /**
     * The adapter is an inner class so its holders can read the fragment's tab_name and resources.
     * It has a single view type built from item_shop.
     */
    inner class ShopAdapter(context: Context) : HeaderAdapter<PrivilegeJson>(context) {

        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int):BaseViewHolder<PrivilegeJson> {
            return ShopHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop, parent, false))
        }

        override fun onBindAdapterViewHolder(holder: BaseViewHolder<PrivilegeJson>?, position: Int) {
            holder?.bind(mDataList[position], position)
        }

        override fun getViewType(position: Int): Int {
            return super.getViewType(position)
        }
    }

    /**
     * mItem holds the item last bound to this holder. The click listener is set once in init and
     * reads whatever the holder currently shows.
     */
    inner class ShopHolder(view: View) : BaseViewHolder<PrivilegeJson>(view) {
        val tv_time = view.findViewById<TextView>(R.id.tv_time)!!
        val tv_time_line = view.findViewById<TextView>(R.id.tv_time_line)!!
        val wiv_cover = view.findViewById<WebImageView>(R.id.wiv_cover)!!
        val tv_price = view.findViewById<TextView>(R.id.tv_price)
        var mItem: PrivilegeJson? = null
        val tv_cp_name = view.findViewById<TextView>(R.id.tv_cp_name)!!
        val win_live_bullet = view.findViewById<WebImageView>(R.id.win_live_bullet)!!


        init {
            view.setOnClickListener {
                // Items without a privilege id are not opened
                if (mItem?.privilege_id == 0L)
                    return@setOnClickListener
                // The ClickShopEvent is posted only after both storage permissions are granted.
                // Denial shows a toast, and returning from settings does nothing.
                PermissionProxy.with(activity, object : PermissionProxyListener {
                    override fun onGranted() {
                        EventBus.getDefault().post(ClickShopEvent(mItem!!))
                    }

                    override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                        ToastUtil.showLENGTH_SHORT (R.string.turn_on_storage_to_preview_images)
                    }

                    override fun onSettingBack() {

                    }
                })
                        .title(getString(R.string.turn_on_storage_to_preview_images))
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .needGoSetting(true)
                        .start()
            }
        }

        /**
         * The relation tab shows the relation name instead of a duration. Other tabs show
         * expire_duration in whole days by integer division, so 604800 gives "7", 100000 gives
         * "1", and null gives "0". A null cost shows "0".
         */
        override fun bind(item: PrivilegeJson?, position: Int) {
            mItem = item
            if (tab_name == TYPE_CP) {
                tv_time_line.visibility = View.GONE
                tv_time.visibility = View.GONE
                tv_cp_name.visibility = View.VISIBLE
                tv_cp_name.text = item?.relation?.name
            } else {
                tv_cp_name.visibility = View.GONE
                tv_time_line.visibility = View.VISIBLE
                tv_time.visibility = View.VISIBLE
                tv_time.text = resources.getString(R.string.days, "${(item?.expire_duration?:0L)/86400}")
            }
            tv_price.text = "${item?.cost?:0L}"
            // The bubble view is chosen by the item's own dataType, not by tab_name. Other items
            // use the cover view scaled CENTER_INSIDE.
            if (item?.dataType == TYPE_BUBBLE) {
                wiv_cover.visibility = View.GONE
                win_live_bullet.visibility = View.VISIBLE
                win_live_bullet.setImageURI(item?.equip_url)
            } else {
                wiv_cover.visibility = View.VISIBLE
                win_live_bullet.visibility = View.GONE
                wiv_cover.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                wiv_cover.setImageURI(item?.equip_url)
            }
        }
    }

    companion object {
        const val INTENT_MEMBER_JSON = "memberJson"

        /**
         * Stores from and the optional member in the arguments under "from" and
         * INTENT_MEMBER_JSON. onViewCreated reads back only "from".
         */
        fun newInstance(from: String, member: MemberJson? = null): ShopFragment {
            val fragment = ShopFragment()
            val bundle = Bundle()
            bundle.putString("from", from)
            bundle.putParcelable(INTENT_MEMBER_JSON, member)
            fragment.arguments = bundle
            return fragment
        }
    }
}
