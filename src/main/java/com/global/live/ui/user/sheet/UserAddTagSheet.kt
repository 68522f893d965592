/*
 * Lets the user pick impression tags for their profile in a bottom sheet and submits the choice.
 * Each entry of data.impression_tabs becomes a ViewPager2 page with a matching navigator title.
 * The pager adapter's callbacks add tags to, or remove them from, the selected list that
 * tagAdapter shows in a horizontal RecyclerView. After every change setSelect switches between the
 * empty hint and that list, marks the confirm button and redraws the pages. Confirm runs next(),
 * which saves the ids, stores the returned impressions on the account, reports through onReturn or
 * opens the photo step, and dismisses.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.ImpressionJson
import com.global.base.json.live.ImpressionPreviewJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.ui.indicator.UserAddTagNavigatorAdapter2
import com.global.live.ui.user.adapter.UserAddTagSelectAdapter
import com.global.live.ui.user.adapter.UserAddTagViewPagerAdapter
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import kotlinx.android.synthetic.main.sheet_user_add_tag.view.*
import org.greenrobot.eventbus.EventBus

/**
 * onReturn receives -2 when the sheet is closed, 2 from the guide button or after a save in guide
 * mode, and 1 after a plain save. case_value picks the title and button texts and is sent with the
 * save request.
 */
class UserAddTagSheet(
    val activity: Activity,
    val data: ImpressionPreviewJson,
    val case_value: Int = 8,
    val isNext: Boolean = false,
    val onReturn: ((Int,String?) -> Unit)? = null,
    val matchDat: String? = null,
    val isEdit: Boolean = false,
    val isGuide: Int = 0
) : BaseBottomSheet(activity), View.OnClickListener {
    private val userApi by lazy { UserApi() }

    var tagAdapter: UserAddTagSelectAdapter? = null

    val adapter: UserAddTagViewPagerAdapter by lazy {
        // The first lambda adds a tag and the second removes one. Both end in setSelect, so the
        // empty hint and the confirm state follow the list.
        UserAddTagViewPagerAdapter(context,this,{ t ->
            // Adding is refused once the configured tag limit is reached
            if ((tagAdapter?.data?.size ?: 0) >= (LiveConfig.liveConfig.impression_num_limit?:0)) {
                // When impression_num_limit is null the limit counts as 0, so every add ends here.
                ToastUtil.showLENGTH_SHORT(R.string.The_label_limit_has_been_reached)
                return@UserAddTagViewPagerAdapter
            }
            // The new tag's index follows the last selected one
            if (tagAdapter?.data.isNullOrEmpty()) { t?.index = 0 } else { t?.index = (tagAdapter?.data?.get(tagAdapter!!.data.size - 1)?.index ?: -1) + 1 }
            tagAdapter?.addData(t)
            setSelect()
            if ((tagAdapter?.data?.size ?: 0) > 0) {
                // Scrolls the selected list toward its end so the new tag comes into view.
                rvSelectTagList.smoothScrollToPosition(tagAdapter?.data?.size ?: 0)
            }
        }, { t ->
            if (tagAdapter?.data.isNullOrEmpty()) { return@UserAddTagViewPagerAdapter }
            // Tags are matched by id and only the first match is removed. The break also stops the
            // loop right after the list changes.
            for (tb in tagAdapter!!.data.iterator()) {
                if (t?.id == tb.id) { tagAdapter!!.data.remove(tb); break }
            }
            tagAdapter?.notifyDataSetChanged()
            setSelect()
        })
    }

    init {
        // With cancel turned off, iv_sheet_close is left as the close path, and it reports -2.
        isCancelable = false
        id = R.id.id_user_add_tag
        iv_sheet_close.setOnClickListener(this)
        tv_sheet_confirm.setOnClickListener(this)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Tapping a tag in the selected list removes it by its position.
        tagAdapter = UserAddTagSelectAdapter(context, { t, position ->
            tagAdapter?.remove(position)
            setSelect()
        })
        rvSelectTagList.setLayoutManager(linearLayoutManager)
        rvSelectTagList.setAdapter(tagAdapter)
        rvSelectTagList.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        rvSelectTagList.isNestedScrollingEnabled = false
        val tagList = ArrayList<String>()
        // A tab without a name gets an empty title, so titles stay aligned with pages by position.
        for (t in this@UserAddTagSheet.data.impression_tabs) { tagList.add(t.tab_name ?: "") }
        val tabNavigatorAdapter2 = UserAddTagNavigatorAdapter2(tagList)
        tabNavigatorAdapter2.registerViewPager(viewpager)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = tabNavigatorAdapter2
        indicator.navigator = commonNavigator
        viewpager.adapter = adapter
        adapter.data = this@UserAddTagSheet.data.impression_tabs
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { indicator.onPageScrolled(position, positionOffset, positionOffsetPixels) }
            override fun onPageSelected(position: Int) { indicator.onPageSelected(position)
                adapter.onPageSelected(position) }
            override fun onPageScrollStateChanged(state: Int) { indicator.onPageScrollStateChanged(state) }
        })
        // Existing tags are numbered 0, 1, 2 in order, so the next added tag gets the last index +
        // 1, for example 3 after three tags.
        this@UserAddTagSheet.data.my_impressions?.forEachIndexed { index, item -> item.index = index }
        tagAdapter?.data = this@UserAddTagSheet.data.my_impressions
        setSelect()
        // For case 1 and for other values, impression_enrich_reward (0 when unset) is passed into
        // the title format. Case 8 shows a fixed prompt.
        when (this@UserAddTagSheet.case_value) {
            1 -> tv_sheet_title.text = mActivity.getString(R.string.Heartbeat_Match_online, LiveConfig.liveConfig.impression_enrich_reward ?: 0)
            8 -> tv_sheet_title.setText(R.string.Set_your_labels_to_increase_attractive)
            else -> tv_sheet_title.text = mActivity.getString(R.string.Enrich_your_information_get_an_extra, (LiveConfig.liveConfig.impression_enrich_reward?:0).toString())
        }
        // isNext takes priority over case_value for the button text.
        if(isNext){
            tv_sheet_confirm.setText(R.string.Next)
        } else {
            when (this@UserAddTagSheet.case_value) {
                6 -> tv_sheet_confirm.setText(R.string.Receive)
                8 -> tv_sheet_confirm.setText(R.string.Finish)
                else -> tv_sheet_confirm.setText(R.string.Receive_and_start_match)
            }
        }
        // In guide mode the tag picker is hidden behind the guide frame, and a "show" event with
        // step 6 is logged.
        if (isGuide == 1) {
            fl_guide.visibility = View.VISIBLE
            fl_tag.visibility = View.GONE
            tv_sheet_guide.setOnClickListener(this)
            var map = HashMap<String, Any>()
            map["step"] = 6
            liveEvent(context, "show", "step_edit", map)
        }
    }

    override fun getLayoutResId() = R.layout.sheet_user_add_tag

    /**
     * The confirm button's isSelected works as the enabled flag that onClick checks. With no tags
     * it is enabled only when isEdit is set, so an edit can clear every tag.
     */
    fun setSelect() {
        if (!tagAdapter?.data.isNullOrEmpty()) {
            tv_select_empty.visibility = View.GONE
            rvSelectTagList.visibility = View.VISIBLE
            tv_sheet_confirm.isSelected = true
        } else {
            tv_select_empty.visibility = View.VISIBLE
            rvSelectTagList.visibility = View.GONE
            tv_sheet_confirm.isSelected = isEdit
        }
        // Redraws every page so the tags shown there match the current selection.
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns the index of the selected tag with the same id, or null when that tag is not
     * selected.
     */
    fun getSelectIndex(t: ImpressionJson): Int? {
        tagAdapter?.data?.forEach { tb -> if (tb?.id == t.id) return tb.index }
        return null
    }

    override fun onClick(v: View) {
        if (!FastClickUtils.isFastClick()) { return }
        if (v == iv_sheet_close) { dismiss()
            onReturn?.invoke(-2, null)
        } else if (v == tv_sheet_confirm) {
            // When no tag is selected and isEdit is false, the button stays unselected and a toast
            // asks for a choice.
            if (tv_sheet_confirm.isSelected) { next() } else {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Please_choose_your_tag)
            } } else if (v == tv_sheet_guide) {
                onReturn?.invoke(2, null)
                    dismiss()
        }
    }

    fun next() {
        // Joins the ids in list order with commas, so ids 5, 9 and 12 become "5,9,12". This needs
        // tagAdapter to be set, which init does.
        val idArray = StringBuffer()
        for ((index, t) in tagAdapter!!.data.iterator().withIndex()) {
            if (index > 0) { idArray.append(",") }
            idArray.append(t?.id)
        }
        userApi.impressionsSet(idArray?.toString(), case_value).mainThread().compose(bindUntilEvent()).progressSubscribe({
            // The list returned by the server replaces the stored impressions and is saved before
            // any callback runs.
            AccountManager.getInstance().userInfo.impressions = it?.list
            AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
            // isNext is checked before isGuide. In that case the photo step is opened with the
            // same case_value and onReturn, and onReturn is not called here.
            when {
                isNext -> { OpenPerfectUserUtils.openPhoto(mActivity, case_value, onReturn)} isGuide == 1 -> onReturn?.invoke(2, null)
                else -> onReturn?.invoke(1, null);
            }
            // Posts a RefreshMemberEvent for the current account id after the save succeeds.
            EventBus.getDefault().post(RefreshMemberEvent(AccountManager.getInstance().id))
            dismiss()
        }, mActivity)
    }

}
