/*
 * Shows a bottom sheet for sharing a room. It logs a show event and builds the list of share tabs
 * from LiveConfig. That same list feeds both the tab indicator and a ViewPager2 whose pages are
 * ShareGroupLayout views. A page change callback keeps the indicator in step with the pager, and a
 * separate button sends share_url to other apps through a system chooser.
 */
package com.global.live.ui.group.sheet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.global.base.json.live.ShareTypeJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.indicator.ShareGroupINavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import kotlinx.android.synthetic.main.sheet_share_group.view.*

class ShareGroupSheet(activity: Activity, private val share_url: String?, private val room_id: Long?, private val from: String?) : BaseBottomSheet(activity),
    View.OnClickListener {

    // Pager adapter whose data is set to the share type list in init, one page per entry.
    var adapter: PanelAdapter = PanelAdapter()

    init {
        // The sheet height is a fixed share of the screen height, e.g. a 2000 px screen gives
        // (2000 * 0.536).toInt() = 1072 px.
        mSheetDialog?.layoutParams?.height = (UIUtils.getScreenHeight() * 0.536f).toInt()
        fl_share_to_other_platforms.setOnClickListener(this)
        val map = HashMap<String, Any?>()
        map["from"] = from
        map["room_type"] = RoomInstance.getInstance().type
        map["game_tag"] = RoomInstance.getInstance().roomJson?.game_tag
        context.liveEvent("show", "chat_room_share_board", map)

        val list = ArrayList<ShareTypeJson>()
        // With no configured share types, nothing is added here and the list falls through to the
        // default below.
        if (!LiveConfig.getLiveConfig().share_types.isNullOrEmpty()) {
            // Room type 100 owners get every share type, everyone else only type 0
            if (RoomInstance.getInstance().type == 100
                && RoomInstance.getInstance().isFangzhu()) {
                list.addAll(LiveConfig.getLiveConfig().share_types!!)
            } else {
                val allShareTypes = LiveConfig.getLiveConfig().share_types
                allShareTypes?.forEach {
                    if (it.share_type == 0)
                        list.add(it)
                }
            }
        }
        // This fallback gives the pager at least one page, both when the config is empty and when
        // no entry has share_type 0.
        if (list.isEmpty()){
            list.add(ShareTypeJson("friends", 0))
        }
        // A single tab needs no indicator, so it is hidden while the pager still shows its one
        // page.
        if (list.size < 2){
            shareIndicator.visibility = View.GONE
        }

        // The navigator and the pager adapter are built from the same list, so tab index i and
        // page i refer to the same share type.
        val shareNavigator = ShareGroupINavigatorAdapter(list)
        shareNavigator.registerViewPager(viewpager)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.setmIsNeedBottomMargin(0)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = shareNavigator
        shareIndicator.navigator = commonNavigator
        adapter.data = list
        viewpager.adapter = adapter
        // The indicator is not bound to the pager directly, so every scroll, selection and state
        // event is forwarded here to keep the two in sync.
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                shareIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                shareIndicator.onPageSelected(position)
                // position is a valid index into list because the pages come from this same list;
                // only share_type 1 logs an extra tab event.
                when (list[position].share_type) {
                    1 -> {
                        context.liveEvent("show", "new_friends_tab")
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                shareIndicator.onPageScrollStateChanged(state)
            }
        })
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_share_group
    }

    override fun onClick(v: View?) {
        // The share runs only when FastClickUtils.isFastClick() returns true and the click came
        // from the outside-share button; the click is logged before the intent is built.
        if (FastClickUtils.isFastClick() && v == fl_share_to_other_platforms) {
            try {
                val map = HashMap<String, Any?>()
                map["room_type"] = RoomInstance.getInstance().type
                map["game_tag"] = RoomInstance.getInstance().roomJson?.game_tag
                mActivity.liveEvent("click", "chat_room_share_outside", map)
                //分享到外部
                val intent = Intent()
                // A plain-text ACTION_SEND carries share_url, and FLAG_ACTIVITY_NEW_TASK is set
                // because the chooser is started through context rather than mActivity.
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, share_url)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.type = "text/plain"
                context.startActivity(
                    Intent.createChooser(intent, resources.getString(R.string.Share)))
            } catch (e: java.lang.Exception) {
            }
        }
    }

    // All pages use one view type and one layout: a ShareGroupLayout for room_id sized
    // MATCH_PARENT, since ViewPager2 requires pages to fill the pager.
    inner class PanelAdapter : HeaderAdapter<ShareTypeJson>(context) {
        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ShareTypeJson> {
            val groupView = ShareGroupLayout(context, null, 0, room_id)
            groupView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return Holder(groupView)
        }

        override fun getViewType(position: Int): Int {
            return 0
        }

        inner class Holder(val view: ShareGroupLayout) : BaseViewHolder<ShareTypeJson>(view) {
            override fun bind(item: ShareTypeJson, position: Int) {
                // This hands the page's share type to its ShareGroupLayout.
                view.shareTypeJson = item
            }

        }

        override fun onBindAdapterViewHolder(holder: BaseViewHolder<ShareTypeJson>, position: Int) {
            // The item is looked up by position in mDataList and passed to Holder.bind.
            holder.bind(mDataList[position], position)
        }
    }
}
