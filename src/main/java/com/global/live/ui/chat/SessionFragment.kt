/*
 * Builds a two-tab screen: a ViewPager2 holds a chat page and a friends page, and a MagicIndicator
 * driven by SessionIndicatorAdapter shows their titles and follows the pager through a page-change
 * callback. A badge on the indicator marks new friends; getUserAdd sets its visibility from
 * userFriendList, and selecting the friends tab hides it. Each time the fragment is shown again,
 * it refreshes the badge, may open a ChatOpenNotifySheet, and passes the hidden state on to both
 * page fragments.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.thanZero
import com.global.base.ext.mainThread
import com.global.base.home.FriendsSearchActivity
import com.global.base.home.sheet.ChatOpenNotifySheet
import com.global.base.utils.UIUtils
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.SessionIndicatorAdapter
import com.global.live.ui.me.SessionFriendsFragment
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class SessionFragment : BaseFragment() {
    /**
     * Tab titles, kept in the same order as fragments, so index 0 is chat and index 1 is friends.
     */
    private var list: MutableList<String> = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    private var navigatorAdapter: SessionIndicatorAdapter? = null
    val userApi = UserApi()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_session, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val statusHigh: Int = StatusBarHeightUtil.getStatusBarHeight(requireContext())
        // Top padding keeps the content below the status bar in both hosts.
        if (context is SessionActivity) {
            requireView().findViewById<LinearLayout>(R.id.ll_chat_root)
                .setPadding(0, statusHigh, 0, 0)
        } else {
            // Extra bottom padding when hosted outside SessionActivity
            requireView().findViewById<LinearLayout>(R.id.ll_chat_root)
                .setPadding(0, statusHigh, 0, UIUtils.dpToPx(70f))
        }

        fragments.add(ChatFragment.newInstance())
        fragments.add(SessionFriendsFragment.newInstance())
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter =
            BaseFragmentPagerAdapter2(this, fragments)
        list.add(resources.getString(R.string.chat))
        list.add(resources.getString(R.string.habi_friend_list))
        navigatorAdapter = SessionIndicatorAdapter(list)
        // Binds the indicator adapter to the pager; navigatorAdapter is assigned just above, so
        // the non-null assertion holds here.
        navigatorAdapter!!.registerViewPager(requireView().findViewById(R.id.viewpager))
        val navigator = CommonNavigator(requireContext())
        navigator.adapter = navigatorAdapter
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = navigator
        // Each callback forwards the pager's scroll, selection and scroll state to the indicator,
        // so the tab highlight tracks swipes.
        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    requireView().findViewById<MagicIndicator>(R.id.indicator)
                        .onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    requireView().findViewById<MagicIndicator>(R.id.indicator)
                        .onPageSelected(position)
                    // Friends tab opened: hide its badge
                    if (position == 1) {
                        // The badge may be null, so it is hidden only when present.
                        if (navigatorAdapter?.badge != null) {
                            navigatorAdapter?.badge!!.visibility = View.GONE
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    requireView().findViewById<MagicIndicator>(R.id.indicator)
                        .onPageScrollStateChanged(state)
                }
            })

        requireView().findViewById<ImageView>(R.id.iv_friend_add).setOnClickListener {
            FriendsSearchActivity.open(requireContext())
        }
        getUserAdd()
    }
    fun new_user_hi_notice(){
        // Shows the sheet only when the answer's show flag is true and the context is an Activity;
        // errors are ignored.
        userApi.new_user_hi_notice().mainThread().subscribe({
            if(it?.show==true){
                (context as? Activity)?.let { host -> ChatOpenNotifySheet(host).showOption() }
            }
        },{

        })
    }
    fun getUserAdd(){
        // Requests the friend list with arguments 1 and 0 and uses only new_friend_cnt from the
        // answer. Errors are ignored and leave the badge as it was.
        userApi.userFriendList(1,0).mainThread().subscribe({
            // When thanZero is true for new_friend_cnt the badge is shown, otherwise it is hidden,
            // so each answer resets the badge to the latest count.
            if (it?.new_friend_cnt.thanZero()){
                if (navigatorAdapter?.badge != null) {
                    navigatorAdapter?.badge!!.visibility = View.VISIBLE
                }
            }else{
                if (navigatorAdapter?.badge != null) {
                    navigatorAdapter?.badge!!.visibility = View.GONE
                }
            }
        },{

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Both requests run only when the fragment becomes visible, not when it is hidden.
        if (!hidden){
            getUserAdd()
            new_user_hi_notice()
        }
        // The hidden state is passed on by hand to each page fragment held in fragments.
        for (fragment in fragments) {
            fragment.onHiddenChanged(hidden)
        }
    }

    companion object {
        fun newInstance(): SessionFragment {
            return SessionFragment()
        }
    }
}
