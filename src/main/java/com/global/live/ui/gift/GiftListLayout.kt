/*
 * A FrameLayout that shows gifts in a four-column grid, either from a supplied GiftDataJson or
 * from the room's backpack fetched through RoomLiveApi. setData fills the shared list and installs
 * a new adapter, and a tab_id of -1 starts a backpack reload. Both backpack loaders put a
 * placeholder entry of type -1 at the front, drop type-1 entries whose remain_cnt is 0, wrap each
 * remaining entry in a GiftJson and redraw the grid. setBackPackJump also marks one entry selected
 * and stores it in LiveGiftSheet.curGift, which every cell receives when bound. The adapter reads
 * list directly, so each change to list is followed by notifyDataSetChanged.
 */
package com.global.live.ui.gift

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.BackPackJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.width.LiveGiftView
import com.xl.basic.coreutils.log.XLLog
import kotlinx.android.synthetic.main.fragment_gift_list.view.*

class GiftListLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attrs, style) {
    private val roomLiveApi by lazy {
        RoomLiveApi()
    }

    // The adapter's data source; it is cleared and refilled in place rather than replaced.
    var list = arrayListOf<GiftJson>()

    // -1 means no backpack entry has been chosen yet.
    var selectIndex = -1


    var backPackList: BackPackListJson? = null


    //我是星球礼物
    var iamStar = false;

    //是否是星球礼物
    var isStarGift = false

    var freeGiftId: Long? = 0L

    init {
        inflate(context, R.layout.fragment_gift_list, this)
    }

    // A null gift list from the server leaves the grid empty; the layout manager and adapter are
    // rebuilt on every call.
    fun setData(giftDataJson: GiftDataJson) {
        list.clear()
        list.addAll(giftDataJson.list ?: arrayListOf())
        val gridLayoutManager = GridLayoutManager(getContext(), 4)
        rv_gift_list.layoutManager = gridLayoutManager
        rv_gift_list.adapter = Panel2Adapter()
        if (giftDataJson.tab_id == -1) {
            //重新获取一下背包数据
            forceRefreshBackPack()
        }
    }

    fun refreshData() {
        rv_gift_list.adapter?.notifyDataSetChanged()
    }

    // After the fetch, position 0 holds the type -1 placeholder, which has no gift, so a requested
    // index of 0 is moved to 1.
    fun setBackPackJump(index: Int) {
        selectIndex = index
        if (index == 0) selectIndex =
            1;
        mainThread(roomLiveApi.liveBackPack(RoomInstance.instance.roomId, 1))
            .subscribe({
                backPackList = it
                // Only runs when the response object exists; a null or empty list becomes a new
                // list, so the server returning no items still yields [placeholder].
                if (backPackList?.list == null || backPackList?.list?.isEmpty() == true) {
                    backPackList?.list = arrayListOf()
                }
                val bg = BackPackJson().apply {
                    type = -1
                }
                // Either branch leaves the placeholder first; on an empty list add and add(0, ...)
                // give the same result.
                if (backPackList?.list?.isEmpty() == true)
                    backPackList?.list?.add(bg)
                else
                    backPackList?.list?.add(0, bg)
                list.clear()
                backPackList?.list?.forEach {
                    // Only type-1 entries with a count of 0 are skipped; entries of other types
                    // are kept whatever their count.
                    if (it.type == 1) {
                        if (it.gift?.remain_cnt==0){
                            //去掉数量为0的礼物
                            return@forEach
                        }
                    }
                    val gift = GiftJson()
                    gift.backPackJson = it
                    list.add(gift)
                }
                if (selectIndex < 0) {
                    //如果给的紊乱
                    selectIndex = 1
                }
                if (selectIndex >= 0) {
                    val size = list.size
                    // An index past the end, such as 5 with three items, selects nothing and
                    // leaves LiveGiftSheet.curGift unchanged.
                    if (selectIndex in 0 until size) {
                        XLLog.d("viewpager_gift", "selectIndex--$selectIndex")
                        // The select flag is set on the gift object itself, and no other entry's
                        // flag is cleared here.
                        list[selectIndex].backPackJson?.gift?.select = true
                        LiveGiftSheet.curGift = list[selectIndex].backPackJson?.gift
                    }
                    XLLog.d("viewpager_gift", "nowIndex--${selectIndex}--${LiveGiftSheet.curGift?.id}")
                }
                rv_gift_list.adapter?.notifyDataSetChanged()
            }, {
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    //强制刷新背包
    fun forceRefreshBackPack() {
        // Same fetch and placeholder handling as setBackPackJump, but no entry is selected; the
        // rebuild is left to setBackPackData.
        mainThread(roomLiveApi.liveBackPack(RoomInstance.instance.roomId, 1))
            .subscribe({
                backPackList = it
                if (backPackList?.list == null || backPackList?.list?.isEmpty() == true) {
                    backPackList?.list = arrayListOf()
                }
                val bg = BackPackJson().apply {
                    type = -1
                }
                if (backPackList?.list?.isEmpty() == true)
                    backPackList?.list?.add(bg)
                else
                    backPackList?.list?.add(0, bg)
                setBackPackData()
            }, {
                ToastUtil.showLENGTH_SHORT(it)
            })
    }


    fun showBackEmpty() {
        // After a successful load the list holds at least the placeholder, so the empty view
        // appears only while backPackList or its list is null.
        if (backPackList?.list?.isNotEmpty() != true) {
            giftEmpty.showEmpty1(resources.getString(R.string.No_gift_now))
        } else {
            giftEmpty.hideEmpty()
        }
    }


    private fun setBackPackData() {
        showBackEmpty()
        list.clear()
        backPackList?.list?.forEach {
            if (it.type == 1) {
                if (it.gift?.remain_cnt == 0) {
                    return@forEach
                }
            }
            val gift = GiftJson()
            gift.backPackJson = it
            list.add(gift)
        }
        rv_gift_list.adapter?.notifyDataSetChanged()
    }

    private fun isMyStarGift(gift: GiftJson): Boolean {
        val packGift = gift.backPackJson?.gift
        // Prefers the backpack gift's star_mid when there is a backpack gift, otherwise uses the
        // GiftJson's own star_mid.
        return if (packGift != null) packGift.star_mid == HiyaBase.mid else gift.star_mid == HiyaBase.mid
    }

    inner class Panel2Adapter : RecyclerView.Adapter<Panel2Adapter.PannelHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PannelHolder {
            val view = LiveGiftView(context)
            // isStarGift is read only when a holder is created, so changing it later affects only
            // new cells.
            view.setStarGift(isStarGift)
            // A quarter of the screen width, scaled by 1.175; a 1080 px screen gives 270 × 1.175 =
            // 317 px.
            val height = (UIUtils.getScreenWidth() / 4f * 1.175f).toInt()
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            return PannelHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: PannelHolder, position: Int) {
            holder.bind(position)
        }

        inner class PannelHolder(val view: LiveGiftView) : RecyclerView.ViewHolder(view) {
            fun bind(position: Int) {
                // iamStar is a shared field, recomputed on each bind by scanning every earlier
                // position.
                iamStar = (0 until position).any { isMyStarGift(list[it]) }
                if (list[position].backPackJson?.gift != null) {
                    // iamStar is true when this item or one before it matches HiyaBase.mid, and
                    // then the zero-based rank is used.
                    if (list[position].backPackJson?.gift?.star_mid == HiyaBase.mid) {
                        iamStar = true
                    }
                    // Ranks are position + 1 until the user's own gift appears, then position;
                    // with the user's gift at position 2, positions 0 to 3 get ranks 1, 2, 2, 3.
                    if (iamStar) {
                        view.setStarRank(position)
                        view.setData(list[position], position, LiveGiftSheet.curGift)
                    } else {
                        view.setStarRank(position + 1)
                        view.setData(list[position], position, LiveGiftSheet.curGift)
                    }
                } else {
                    // For gifts not from the backpack, the GiftJson's own star_mid is compared
                    // instead.
                    if (list[position].star_mid == HiyaBase.mid) {
                        iamStar = true
                    }
                    if (iamStar) {
                        view.setStarRank(position)
                        view.setData(list[position], position, LiveGiftSheet.curGift)
                    } else {
                        view.setStarRank(position + 1)
                        view.setData(list[position], position, LiveGiftSheet.curGift)
                    }
                }
            }

        }

    }

}
