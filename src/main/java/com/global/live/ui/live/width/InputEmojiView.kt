/*
 * Shows an emoji panel overlay whose ViewPager2 pages are LiveBigEmojiPanelView instances bound to
 * EmojiTabJson tabs, kept in step with a MagicIndicator tab strip. initView wires the pager, the
 * BigEmojiNavigatorAdapter and a page-change callback that forwards swipe events to the indicator.
 * show or showInVideo then refill the shared emojiList, either from LiveConfig or from a caller's
 * list, and pass it to both the page adapter and the navigator. Both entry points also decide from
 * room state whether the tv_set button appears, and show can jump to a tab by its id.
 */
package com.global.live.ui.live.width

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.json.live.EmojiTabJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.indicator.BigEmojiNavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.view.LiveBigEmojiPanelView
import com.global.live.utils.LiveConfig
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class InputEmojiView constructor(
    context: Context,
    attrs: AttributeSet?=null):
    BaseAsynFrameLayout(context,attrs) {

    /**
     * The navigator adapter is built in initView around this exact list instance, so the fill
     * methods clear and refill it in place rather than assigning a new list.
     */
    var emojiList = ArrayList<EmojiTabJson>()
    var adapter = EmojiPanelAdapter()
    var navigatorAdapter: BigEmojiNavigatorAdapter?= null


    /**
     * addView must run first, since every findViewById call below searches the view that was just
     * added.
     */
    override fun initView(view: View) {
        addView(view)
        findViewById<ViewPager2>(R.id.emoji_pager).adapter = adapter
        navigatorAdapter = BigEmojiNavigatorAdapter(emojiList)
        navigatorAdapter!!.registerViewPager(findViewById(R.id.emoji_pager))
        var commonNavigator = CommonNavigator(context)
        commonNavigator.setAdjustMode(false)
        commonNavigator.setIsNeedMargin(false)
        commonNavigator.setIndicatorBottom(true)
        commonNavigator.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator_emoji_tab).setNavigator(commonNavigator)
        // All three pager events are forwarded so the tab strip's selection and scroll offset
        // track swipes on the pager.
        findViewById<ViewPager2>(R.id.emoji_pager).registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                findViewById<MagicIndicator>(R.id.indicator_emoji_tab).onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator_emoji_tab).onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator_emoji_tab).onPageScrollStateChanged(state)
            }

        })
        // A click listener makes the panel itself clickable, so taps on it are consumed and do not
        // reach views behind it; only a tap on view_bg dismisses.
        setOnClickListener { }
        findViewById<View>(R.id.view_bg).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_set).setOnClickListener {

        }
    }

    fun setPadBottom(bottom:Int){
        findViewById<FrameLayout>(R.id.fl_live_emoji_bg).setPaddingRelative(0,0,0, bottom)
    }

    /**
     * defaultTab is matched against each tab's tab_id, not used as a page index. For example, with
     * tabs whose tab_id values are 5 and 7 and defaultTab 7, the loop selects page 1. If the value
     * is null or matches no tab, the current page is left unchanged.
     */
    fun show(defaultTab: Int? = 0){
        // If the pager is not found, initView has not attached the content yet, so nothing is
        // changed.
        if(findViewById<ViewPager2>(R.id.emoji_pager)==null)return
        visibility = View.VISIBLE
        // tv_set is visible only when the room is not empty, down_mic_emoji is not 0, no ludo game
        // is running and the user is not on mic. A null roomDetailJson does not equal 0L, so the
        // later checks decide.
        if(RoomInstance.getInstance().isEmpty()){
            findViewById<TextView>(R.id.tv_set).visibility = View.GONE
        }else{
            if(RoomInstance.getInstance().roomDetailJson?.down_mic_emoji == 0L){
                findViewById<TextView>(R.id.tv_set).visibility = View.GONE
            }else if(RoomInstance.getInstance().isInLudoGame()){
                findViewById<TextView>(R.id.tv_set).visibility = View.GONE
            }else if (RoomInstance.getInstance().isInMic()){
                findViewById<TextView>(R.id.tv_set).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_set).visibility = View.VISIBLE
            }
        }
        // The list is reloaded before the tab search so that adapter.data holds the fresh tabs.
        initPage()
        if(defaultTab!=null){
            for (i in 0 until adapter.data.size){
                val emojiJson = adapter.data[i]
                if(defaultTab!=null && emojiJson.tab_id == defaultTab){
                    findViewById<ViewPager2>(R.id.emoji_pager).setCurrentItem(i)
                    break
                }
            }
        }

    }

    /**
     * The same tv_set rules apply here, but the tabs come from the caller, no tab is preselected
     * and the list must be non-null.
     */
    fun showInVideo(emojiList: ArrayList<EmojiTabJson>?){
        if(findViewById<ViewPager2>(R.id.emoji_pager)==null)return
        visibility = View.VISIBLE
        if(RoomInstance.getInstance().isEmpty()){
            findViewById<TextView>(R.id.tv_set).visibility = View.GONE
        }else{
            if(RoomInstance.getInstance().roomDetailJson?.down_mic_emoji == 0L){
                findViewById<TextView>(R.id.tv_set).visibility = View.GONE
            }else if(RoomInstance.getInstance().isInLudoGame()){
                findViewById<TextView>(R.id.tv_set).visibility = View.GONE
            }else if (RoomInstance.getInstance().isInMic()){
                findViewById<TextView>(R.id.tv_set).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_set).visibility = View.VISIBLE
            }
        }
        initInVideoPage(emojiList)

    }
    private fun initInVideoPage(emojiList: ArrayList<EmojiTabJson>?){
        // this.emojiList keeps a copy of the contents, while the adapter and the navigator receive
        // the caller's list itself.
        this.emojiList.clear()
        this.emojiList.addAll(emojiList!!)
        adapter.setData(emojiList)
        navigatorAdapter?.setTitle(emojiList)
    }

    private fun initPage(){
        emojiList.clear()
        // If LiveConfig has no emoji list, or an empty one, emojiList stays empty and the pager
        // and tab strip show no pages.
        if(!LiveConfig.getEmojiList().isNullOrEmpty()){
            emojiList.addAll(LiveConfig.getEmojiList()!!)
        }
        adapter.setData(emojiList)
        navigatorAdapter?.setTitle(emojiList)
    }

    fun dismiss(){
        visibility = View.GONE
    }

    /**
     * Rebinds every page so each LiveBigEmojiPanelView gets its item again; this is skipped if the
     * pager is not present.
     */
    fun onResume(){
        findViewById<ViewPager2>(R.id.emoji_pager)?:return
        adapter.notifyDataSetChanged()
    }

    /**
     * Uses a single view type, and every page is a full-size LiveBigEmojiPanelView.
     */
    inner class EmojiPanelAdapter : HeaderAdapter<EmojiTabJson>(context) {
        override fun getViewType(position: Int): Int {
            return 0
        }

        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<EmojiTabJson> {
            return Holder(LiveBigEmojiPanelView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            })
        }

        inner class Holder(val view: LiveBigEmojiPanelView) : BaseViewHolder<EmojiTabJson>(view) {

            override fun bind(item: EmojiTabJson?, position: Int) {
                // A null item leaves the page showing whatever data it was last given.
                item?:return
                view.setData(item)
            }
        }

        override fun onBindAdapterViewHolder(holder: BaseViewHolder<EmojiTabJson>, position: Int) {
            holder.bind(mDataList[position], position)
        }

    }

    fun destroy(){

    }


}
