/*
 * Shows the user's backpack items across five tabs. Every tab sends the same backpack request, and
 * the matching items are picked out on the client by their numeric type. The selected key lives in
 * tab_name. Tab clicks, pull-to-refresh, the empty view's retry and successful item actions all go
 * through refresh. refresh replaces the adapter's data and then settles the refresh layout and
 * empty view through showEmpty or showError. Each row is bound by BagHolder, which derives an
 * expiry label and, depending on the type, offers a wear or remove dialog, a noble card activation
 * dialog, or an event posted on the EventBus.
 */
package com.global.live.ui.live.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.live.BackPackJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.live.event.ClickShopEvent
import com.global.live.widget.GLAlertDialog
import org.greenrobot.eventbus.EventBus

class BagFragment : BaseFragment() {

    val liveApi = LiveApi()

    var adapter: BagAdapter? = null

    var offset: String = ""

    var tab_name: String? = ""
    var from: String? = ""

    var member: MemberJson? = null

    /**
     * These keys are stored in tab_name and matched in refresh to item types: "relation" to 10,
     * "car" to 3, "pendant" to 4, "dmk_bubble" to 6, and "others" to every remaining type. The
     * starting key is also sent as the "tab" value of the show event.
     */
    var TYPE_CP: String = "relation"
    var TYPE_CAR: String = "car"
    var TYPE_AVATAR: String = "pendant"
    var TYPE_BUBBLE: String = "dmk_bubble"
    var TYPE_OTHERS: String = "others"

    val roomLiveApi = RoomLiveApi()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_habi_list_bag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only "from" is read back here; newInstance also stores the member under
        // INTENT_MEMBER_JSON.
        from = arguments?.getString("from", "")
        // The relation tab is the starting selection, so the first refresh below keeps only type
        // 10.
        tab_name = TYPE_CP
        adapter = BagAdapter(context!!)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        // refresh always sends the same fixed arguments with no offset, so onLoadMore would just
        // reload the full list.
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                refresh()
            }

            override fun onLoadMore() {
                refresh()
            }
        })
        emptyView?.setOnRefreshClick {
            refresh()
        }
        refresh()
        // The show event is logged once per view creation, and only when the fragment is marked
        // visible. Later tab clicks do not log it.
        if (userVisibleHint && context != null) {
            liveEvent(
                context!!,
                "equip_tab_show", "dress_page", hashMapOf(Pair("tab", tab_name))
            )
        }
        // Every tab handler follows the same order. resetTab covers all five tabs, the clicked
        // tab's cover is hidden to mark it selected, and tab_name is set before refresh so the
        // filter uses the new key.
        requireView().findViewById<FrameLayout>(R.id.fl_cp_tab).setOnClickListener {
            resetTab()
            requireView().findViewById<View>(R.id.view_cover_cp).visibility = View.GONE
            tab_name = TYPE_CP
            refresh()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_avatar_tab).setOnClickListener {
            resetTab()
            requireView().findViewById<View>(R.id.view_cover_avatar).visibility = View.GONE
            tab_name = TYPE_AVATAR
            refresh()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_car_tab).setOnClickListener {
            resetTab()
            requireView().findViewById<View>(R.id.view_cover_car).visibility = View.GONE

            tab_name = TYPE_CAR
            refresh()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_bubble_tab).setOnClickListener {
            resetTab()
            requireView().findViewById<View>(R.id.view_cover_bubble).visibility = View.GONE

            tab_name = TYPE_BUBBLE
            refresh()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_others).setOnClickListener {
            resetTab()
            requireView().findViewById<View>(R.id.view_cover_other).visibility = View.GONE
            tab_name = TYPE_OTHERS
            refresh()
        }
    }

    /**
     * Makes all five covers visible. Callers then hide one, so exactly one tab appears uncovered.
     */
    fun resetTab() {
        requireView().findViewById<View>(R.id.view_cover_avatar).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_cover_car).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_cover_bubble).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_cover_other).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_cover_cp).visibility = View.VISIBLE

    }


    /**
     * Requests the whole backpack and filters the returned list by type for the current tab.
     * tab_name is read when the response arrives, not when the request is sent, so the filter
     * always matches the tab selected at that moment.
     */
    fun refresh() {
        mainThread(
            roomLiveApi.liveBackPack(
                0,
                2,
                1,
            )
        )
            .subscribe({
                if (tab_name == TYPE_CAR) {
                    adapter?.setData(it.list?.filter {
                        it.type == 3
                    })
                }
                if (tab_name == TYPE_AVATAR) {
                    adapter?.setData(it.list?.filter {
                        it.type == 4
                    })
                }
                if (tab_name == TYPE_BUBBLE) {
                    adapter?.setData(it.list?.filter {
                        it.type == 6
                    })
                }
                // This tab is the complement of the four dedicated tabs, so types 5, 7, 8 and 9,
                // plus any unknown type, are listed here.
                if (tab_name == TYPE_OTHERS) {
                    adapter?.setData(it.list?.filter {
                        it.type != 3 && it.type != 4 && it.type != 6 && it.type != 10
                    })
                }
                if (tab_name == TYPE_CP) {
                    adapter?.setData(it.list?.filter { it.type == 10 })
                }
                // Runs after setData so the empty check sees the list just set.
                showEmpty()
            }, {
                // On failure the adapter keeps the data it already had.
                ToastUtil.showLENGTH_SHORT(it)
                showError()
            })
    }

    /**
     * Ends the pull-to-refresh animation and shows the empty view only when the adapter holds no
     * items. If the fragment has no view, the layout call is skipped.
     */
    fun showEmpty() {
        view?.findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter?.data?.isNotEmpty() == true) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty()
        }
    }

    /**
     * Ends both refresh and load more with an error but keeps a non-empty list on screen; the
     * error view appears only for an empty list. Nothing happens when the fragment has no view,
     * because every step runs inside let on the found layout.
     */
    fun showError() {
        view?.findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.let {
            it.finishRefresh()
            it.finishLoadmoreWithError()
            if (adapter?.data?.isNotEmpty() == true) {
                emptyView?.hideEmpty()
            } else {
                emptyView?.showError()
            }
        }
    }

    /**
     * Returns the refresh layout from the root view. requireView throws when the fragment has no
     * view.
     */
    override fun isNeedLec(): View {
        return requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
    }

    /**
     * Rows are inflated from item_bag into BagHolder; getViewType adds nothing to HeaderAdapter's
     * own result.
     */
    inner class BagAdapter(context: Context) : HeaderAdapter<BackPackJson?>(context) {
        override fun onBindAdapterViewHolder(holder: BaseViewHolder<BackPackJson?>?, position: Int) {
            // mDataList is indexed directly by the adapter position.
            holder?.bind(mDataList[position], position)
        }

        override fun getViewType(position: Int): Int {
            return super.getViewType(position);
        }

        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BackPackJson?> {
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_bag, parent, false)
            return BagHolder(view)
        }
    }

    inner class BagHolder constructor(view: View) : BaseViewHolder<BackPackJson?>(view) {
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val wiv_img: ImageView = view.findViewById(R.id.wiv_img)
        val tv_use_this: View = view.findViewById(R.id.tv_use_this)
        val ll_in_use: View = view.findViewById(R.id.ll_in_use)
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        /**
         * Set by bind and read by the click listener and dialogs, so every action applies to the
         * item this row was last bound to.
         */
        var mItem: BackPackJson? = null

        init {
            view.setOnClickListener {
                // Types 3, 4, 5, 6, 7 and 9 toggle wear state and type 8 is a noble card. Type 10
                // hands its privilege to an EventBus subscriber through ClickShopEvent. Any other
                // type ignores the click.
                when (mItem?.type) {
                    3 , 4, 5, 6, 7, 9->{
                        //是否是穿戴状态来显示 是否脱下 还是穿戴
                        if (mItem?.privilege?.wear_status == 1) {
                            // Wear status 1 means worn, so the prompt offers removal with action
                            // "cancel"; any other value offers wearing with "wear".
                            val resources = getResources().getString(com.global.live.room.R.string.do_you_remove)
                            showWearDialog(resources, "cancel")
                        } else {
                            val resources = getResources().getString(com.global.live.room.R.string.do_you_wear)
                            showWearDialog(resources, "wear")
                        }
                    }
                    8 -> {
                        //gift是 贵族卡 type = 8

                    var from_name = mItem?.let { it.gift?.name } ?: ""
                    // The card name falls back to an empty string when the item or its gift is
                    // null.
                    showGuizuDialog(from_name)
                    }
                    10 -> {
                        EventBus.getDefault().post(ClickShopEvent(mItem!!.privilege!!, true))
                    }
                }
            }
        }

        /**
         * The card name is filled into the activation message; cancel only closes the dialog, and
         * a failed request only shows a toast.
         */
        fun showGuizuDialog(text: String) {
            GLAlertDialog.Builder(this@BagFragment.context!!).setMessage(
                getResources().getString(
                    com.global.live.room.R.string.Hiya_noble_card_activate,
                    text
                )
            ).setCancel(com.global.live.room.R.string.cancel, null).setConfirm(com.global.live.room.R.string.Confirm) {
                // The success toast is shown and the list reloads only after openAristocracy
                // succeeds.
                mainThread(
                    roomLiveApi.openAristocracy(
                        mItem?.gift
                    )
                )
                    .subscribe({
                        ToastUtil.showLENGTH_SHORT(com.global.live.room.R.string.success)
                        refresh()
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)

                    })

            }.show()
        }


        /**
         * text is the prompt. action is passed unchanged to liveUpdateWear, and the click listener
         * supplies "wear" or "cancel".
         */
        fun showWearDialog(text: String, action: String) {
            GLAlertDialog.Builder(this@BagFragment.context!!).setMessage(text).setCancel(com.global.live.room.R.string.no, null)
                    .setConfirm(com.global.live.room.R.string.yes) {
                        // The flag and the two views are switched before the request is sent, so
                        // the row changes at once. On success the list is reloaded from the
                        // server. On failure a toast is shown and the local state is switched
                        // back.
                        if (mItem?.privilege?.wear_status==1) {
                            mItem?.privilege?.wear_status = 0; //脱掉
                        } else {
                            mItem?.privilege?.wear_status = 1; //穿戴
                        }
                        if (action == "wear") {
                            //如果是穿戴
                            ll_in_use.visibility = View.VISIBLE
                            tv_use_this.visibility = View.GONE
                        } else {
                            //如果是脱下
                            tv_use_this.visibility = View.VISIBLE
                            ll_in_use.visibility = View.GONE
                        }
                        mainThread(
                            roomLiveApi.liveUpdateWear(
                                0,
                                mItem?.privilege?.privilege_id,
                                action,
                                mItem?.privilege?.from_mid
                            )
                        )
                                .subscribe({
                                    refresh()
                                }, {
                                    // The rollback rebuilds state from action rather than from a
                                    // saved copy. For "wear", status returns to 0 and the use
                                    // button reappears; for "cancel", status returns to 1 and the
                                    // in-use marker reappears.
                                    mItem?.privilege?.wear_status = if (action == "wear") 0 else 1
                                    tv_use_this.visibility = if (action == "wear") View.VISIBLE else View.GONE
                                    ll_in_use.visibility = if (action == "wear") View.GONE else View.VISIBLE
                                    ToastUtil.showLENGTH_SHORT(it)
                                })
                    }.show()
        }

        /**
         * Fills the icon, the worn marker and a remaining-time label. deline holds an expiry time
         * in epoch seconds, taken from the part of the privilege that matches the type. It stays 0
         * when that field is null or the type is unknown.
         */
        override fun bind(item: BackPackJson?, position: Int) {
            mItem = item
            // Noble cards take their image from the gift; every other type uses the privilege's
            // backpack icon.
            if (item?.type == 8) {
                GlideLoader.loadWebP(wiv_img, item?.gift?.url)
            } else {
                GlideLoader.loadWebP(wiv_img, item?.privilege?.backpack_icon)
            }
            when {
                // Any status other than 1, including a missing privilege, shows the use button.
                item?.privilege?.wear_status==1-> {
                    ll_in_use.visibility = View.VISIBLE
                    tv_use_this.visibility = View.GONE
                }
                else-> {
                    tv_use_this.visibility = View.VISIBLE
                    ll_in_use.visibility = View.GONE
                }
            }
            var deline = 0L
            when (item?.type) {
                3 -> {
                    item?.privilege?.vfx?.et?.let {
                        deline = it.toLong()
                    }
                }
                4 -> {
                    item?.privilege?.avatar?.et?.let {
                        deline = it.toLong()
                    }
                }
                6 ->{
                    item?.privilege?.dmk_bubble?.et?.let {
                        deline = it
                    }
                }
                5 -> {
                    item?.privilege?.profile?.et?.let {
                        deline = it.toLong()
                    }
                }
                7 -> {
                    item?.privilege?.voice_print?.et?.let {
                        deline = it
                    }
                }
                10 -> {
                    // For relations this value is compared with the current time like an expiry
                    // timestamp, but the label it produces is overwritten at the end of bind by
                    // the item count.
                    item?.privilege?.relation?.expire_duration?.let {
                        deline = it
                    }
                }
                8 -> {
                    // Here expire_duration is used as a remaining number of seconds, not a
                    // timestamp, with the same formatting as below. For example, 200000 s gives
                    // 200000 / 86400 + 1 = 3 days, and 7200 s gives 2 hours.
                    val from = item?.gift?.expire_duration ?: 0L
                    if (from > 24 * 60 * 60) {
                        tv_time.text = getResources().getString(
                            com.global.live.room.R.string.days, (from / (3600 * 24) + 1).toString()
                        )
                    } else {
                        tv_time.text = (from / (60 * 60)).toString() + " " + getResources().getString(com.global.live.room.R.string.hours)
                    }

                }
                9 -> {
                    item?.privilege?.on_mic_vfx?.et?.let {
                        deline = it
                    }
                }
            }
            if (item?.type != 8) {
                // Remaining time is deline minus the current time, in seconds. Above one day, 1 is
                // added to the whole days, so 90000 s shows 1 + 1 = 2 days. At 86400 s or less it
                // switches to whole hours rounded down, so 1800 s shows 0 hours. A deline of 0 or
                // in the past shows the expire-soon text instead.
                if (deline > System.currentTimeMillis() / 1000) {
                    var from = (deline - System.currentTimeMillis() / 1000)
                    if (from > 24 * 60 * 60) {
                        tv_time.text = getResources().getString(
                            com.global.live.room.R.string.days, (from / (3600 * 24) + 1).toString()
                        )
                    } else {
                        tv_time.text = (from / (60 * 60)).toString() + " " + getResources().getString(com.global.live.room.R.string.hours)
                    }
                } else {
                    tv_time.text = getResources().getString(com.global.live.room.R.string.Will_expire_soon)
                }
            }
            // Relation rows show the relation name and replace the time label with the count, for
            // example "*3" for a count of 3.
            if (item?.type == 10) {
                tv_name.visibility = View.VISIBLE
                tv_name.text = item?.privilege?.relation?.name
                tv_time.text="*"+item?.cnt
            } else {
                tv_name.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * Key under which newInstance stores the member; null is stored when no member is given.
         */
        const val INTENT_MEMBER_JSON: String = "memberJson"
        /**
         * Arguments are set before the fragment is attached, so onViewCreated can read "from".
         */
        fun newInstance(from: String, member: MemberJson? = null): BagFragment = BagFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString("from", from)
                        putParcelable(INTENT_MEMBER_JSON, member)
                    }
                }
    }
}
