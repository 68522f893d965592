/*
 * Shows one page of the gift panel as a four-column grid of LiveGiftView cells. When tab_id is -1
 * (the backpack page), it loads the backpack from RoomLiveApi and puts a placeholder entry of type
 * -1 at the front. setBackPackData then filters the items, wraps them in GiftJson inside `list`,
 * and marks one as selected. The selected gift is shared through LiveGiftSheet.curGift and the
 * ClickGiftEvent handler. setBackPackGiftCnt keeps the remaining counts in step after a send and
 * reloads the backpack once the count reaches zero.
 */
package com.global.live.ui.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.ext.mainThread
import com.global.base.json.live.BackPackJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.GiftJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.base.BaseFragment
import com.global.live.event.ClickGiftEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.width.LiveGiftView
import kotlinx.android.synthetic.main.fragment_gift_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 礼物列表
 */
class GiftListFragment : BaseFragment() {

    /**
     * This is the backpack response as received, with the type -1 placeholder put at index 0 by
     * forceRefreshBackPack.
     */
    var backPackList: BackPackListJson? = null
    var isStarGift = false
    var curView: LiveGiftView? = null
    /**
     * A value of -1 marks the backpack page, and only that page loads data in onViewCreated.
     */
    var tab_id = 0

    private val roomLiveApi by lazy { RoomLiveApi() }

    var list: ArrayList<GiftJson>? = ArrayList()
    /**
     * When this is positive, the backpack entry with this gift id is preselected instead of the
     * first zero-cost item.
     */
    var freeGiftId: Long? = 0L
    var curPageIndex = -1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_gift_list, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gridLayoutManager = GridLayoutManager(context, 4)
        rv_gift_list.layoutManager = gridLayoutManager
        rv_gift_list.adapter = Panel2Adapter()
        if (tab_id == -1) {
            forceRefreshBackPack()
            // This is read when the response is applied in setBackPackData, which selects
            // list[selectIndex + 1]. For example, clickIndex 2 selects list[3], skipping the
            // placeholder at 0.
            selectIndex = RoomInstance.instance.clickIndex
        }
    }

    var selectIndex = -1

    /**
     * Moves the highlight from the old view to the clicked one, then redraws every cell against
     * LiveGiftSheet.curGift.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickGift(event: ClickGiftEvent) {
        if (null != curView) {
            curView?.isSelected = false
        }
        curView = event.view
        curView?.isSelected = true
        rv_gift_list.adapter?.notifyDataSetChanged()
    }

    /**
     * Acts only when the current gift is a backpack gift (gift_type -1). It writes the count into
     * the clicked view's item and into every backPackList entry with the same gift id.
     */
    fun setBackPackGiftCnt(cnt: Int = 0) {
        if (cnt < 0) return
        if (LiveGiftSheet.curGift?.gift_type == -1) {
            curView?.getMGiftJson()?.backPackJson?.gift?.remain_cnt = cnt
            curView?.refreshCnt()
            backPackList?.list?.let {
                for (json in it) {
                    if (curView?.getMGiftJson()?.backPackJson?.gift?.id == json?.gift?.id) {
                        json.gift?.remain_cnt = cnt;
                    }
                }
            }
            if (null != curView?.getMGiftJson()?.backPackJson?.gift) {
                if (curView?.getMGiftJson()?.backPackJson?.gift?.remain_cnt == 0) {
                    // Reloading here lets setBackPackData drop the used-up type-1 entry.
                    forceRefreshBackPack()
                }
            }
        }
    }

    private fun forceRefreshBackPack() {
        mainThread(roomLiveApi.liveBackPack(RoomInstance.instance.roomId, 1))
            .subscribe({ backPackJsonListDataJson: BackPackListJson? ->
                backPackList = backPackJsonListDataJson
                // A non-null response with a null list gets a new list. If the response itself is
                // null, the adds below do nothing, and showBackEmpty shows the empty state.
                if (backPackList == null || backPackList!!.list.isNullOrEmpty()) {
                    backPackList?.list = ArrayList()
                }
                // The placeholder always goes first, so a non-null response always yields a
                // non-empty list.
                val json = BackPackJson()
                json.type = -1
                if (backPackList?.list?.isEmpty() == true) {
                    backPackList?.list?.add(json)
                } else {
                    backPackList?.list?.add(0, json)
                }
                // The response can arrive when the fragment has no view, and setBackPackData
                // touches giftEmpty and rv_gift_list.
                if (view != null) setBackPackData()
            }) { throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
    }

    fun showBackEmpty() {
        if (!backPackList?.list.isNullOrEmpty()) {
            giftEmpty.hideEmpty()
        } else {
            giftEmpty.showEmpty1(resources.getString(R.string.No_gift_now))
        }
    }

    private fun setBackPackData(currentItem: Int = -1) {
        showBackEmpty()
        list?.clear()
        if (backPackList?.list != null) {
            var isGetFreeGift = false
            for (backPackJson in (backPackList?.list)!!) {
                // Type-1 entries with no remaining count are skipped. Entries of other types,
                // including the placeholder, are kept.
                if (backPackJson.type == 1) {
                    if (backPackJson.gift?.remain_cnt == 0) {
                        continue
                    }
                }
                // With freeGiftId set, every entry with that id is marked. Otherwise only the
                // first type-1 entry with cost 0 is marked. Both paths also set
                // LiveGiftSheet.curGift.
                if ((freeGiftId ?: 0L) > 0) {
                    if (backPackJson.gift?.id == freeGiftId) {
                        backPackJson.gift?.select = true
                        //选中的为免费礼物
                        LiveGiftSheet.curGift = backPackJson.gift
                    }
                } else {
                    if (backPackJson.type == 1 && backPackJson.gift?.cost == 0L) {
                        if (!isGetFreeGift) {
                            backPackJson.gift?.select = true
                            LiveGiftSheet.curGift = backPackJson.gift
                            isGetFreeGift = true
                        }
                    }
                }
                val giftJson = GiftJson()
                giftJson.backPackJson = backPackJson
                list?.add(giftJson)
            }
        }

        // The default of 0 selects list[1], the first entry after the placeholder. selectIndex is
        // reset only when that index is in range; for example, with a list of size 1, nothing
        // changes.
        if (selectIndex < 0) selectIndex = 0
        if (selectIndex >= 0) {
            if (selectIndex + 1 >= 0 && (selectIndex + 1) < list!!.size) {
                list?.get(selectIndex + 1)?.backPackJson?.gift?.select = true
                LiveGiftSheet.curGift = list?.get(selectIndex + 1)?.backPackJson?.gift
                selectIndex = -1
            }
        }
        rv_gift_list.adapter?.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(): GiftListFragment {
            return GiftListFragment()
        }
    }

    inner class Panel2Adapter : RecyclerView.Adapter<Panel2Adapter.PannelHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PannelHolder {
            // The cell height is a quarter of the screen width times 1.175. For example, a 1080 px
            // width gives 270 × 1.175 = 317.25, which becomes 317.
            val view = LiveGiftView(context!!)
            view.setStarGift(isStarGift)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (UIUtils.getScreenWidth() / 4f * 1.175f).toInt()
            )
            return PannelHolder(view)
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        override fun onBindViewHolder(holder: PannelHolder, position: Int) {
            holder.bind(position)
        }

        inner class PannelHolder(val view: LiveGiftView) :
            RecyclerView.ViewHolder(view) {
            fun bind(position: Int) {
                // LiveGiftSheet.curGift is passed so that each cell can compare its item with the
                // current selection.
                view.setData(list!![position], position, LiveGiftSheet.curGift)
            }
        }
    }
}
