/*
 * Shows a member's special relationships: a couple card and a three-column grid of other
 * relations. It first draws from the member passed in its arguments, then getData loads a fresh
 * profile and draws it again through setSpecial. Whether the card and the grid are visible serves
 * as the fragment's state: when both are GONE, nothing is on screen. In that case a loading, empty
 * or error view is shown, and onRefresh loads the data again. onResume and setUserVisibleHint both
 * lead into onRefresh.
 */
package com.global.live.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.account.RelationUserInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.user.adapter.SpecialFriendAdapter
import kotlinx.android.synthetic.main.fragment_special.*

class SpecialFragment : BaseFragment(), View.OnClickListener {
    var member: MemberJson? = null
    private val accountApi by lazy { AccountApi() }
    var adapter: SpecialFriendAdapter? = null
    // Last couple info given to setSpecial; a click on the right avatar reads its member.
    private var cpInfo: RelationUserInfoJson? = null

    companion object {
        /**
         * The member is stored under "member", which onViewCreated reads back.
         */
        fun newInstance(member: MemberJson?) = SpecialFragment().apply {
            arguments = Bundle().apply { putParcelable("member", member) }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_special, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        member = arguments?.getParcelable("member")
        val layoutManager = GridLayoutManager(context, 3)
        adapter = SpecialFriendAdapter(requireContext()) { v, item ->
            openUserDetails(item.member)
        }
        adapter?.memberJson = member
        rv_special_friend_list.layoutManager = layoutManager
        rv_special_friend_list.adapter = adapter
        rv_special_friend_list.overScrollMode = View.OVER_SCROLL_NEVER //无边界阴影效果
        rv_special_friend_list.isNestedScrollingEnabled = false
        // Tapping retry in the empty view runs the request again.
        getEmptyView()?.setOnRefreshClick {
            getData()
        }
        // Draws from the member already passed in, so content can appear before the network
        // answers; a null member hides both sections.
        setSpecial(member?.cp_info, member?.relation_list)
        // Loads only when the page is visible to the user; otherwise setUserVisibleHint starts the
        // load later through onRefresh.
        if (getUserVisibleHint()) {
            getData()
        }
        getEmptyView()?.setOnBtnClick {
            ShopBagActivity.open(requireContext(), "special_go_shop", 0)
        }
        special_cp_avatarExtView_left.setOnClickListener(this)
        special_cp_avatarExtView_right.setOnClickListener(this)
    }

    fun getData() {
        // The loading view is shown only when nothing is displayed, so content already shown stays
        // on screen during a reload.
        if (cl_user_special_cp.visibility == View.GONE && rv_special_friend_list.visibility == View.GONE) {
            getEmptyView()?.showLoading() //没有缓存
        }
        // On success the answer is drawn again through setSpecial; on failure showError replaces
        // only an empty screen.
        accountApi.secondaryProfile(member?.id, 1).mainThread().compose(bindUntilEvent()).progressSubscribe({ bean ->
            setSpecial(bean?.cp_info, bean?.relation_list)
        }) {
            showError()
        }
    }

    private fun setSpecial(cp_info: RelationUserInfoJson?, relation_list: List<RelationUserInfoJson>? = null) {
        cpInfo = cp_info
        if (cp_info == null) {
            cl_user_special_cp.visibility = View.GONE
            iv_cp_star.stop()
        } else {
            // The star animation starts only when the card goes from GONE to VISIBLE, so drawing
            // it again does not restart the animation.
            if (cl_user_special_cp.visibility == View.GONE) {
                cl_user_special_cp.visibility = View.VISIBLE
                iv_cp_star.setRepeatCount(0) // 无限播放
                iv_cp_star.play()
            }
            // Example: days 1 shows One_Day, days 5 fills "5" into the Days text, and null days
            // fills "0".
            if (1L == cp_info.days) {
                tv_cp_days.setText(R.string.One_Day)
            } else {
                tv_cp_days.text = getString(R.string.Days, cp_info.days?.toString() ?: "0")
            }
            // The left avatar is the viewed member with their own frame; the right one is the
            // partner.
            special_cp_avatarExtView_left.setAvatar(member, cp_info.mine_avatar_frame)
            special_cp_avatarExtView_right.setAvatar(cp_info.member, cp_info.avatar_frame)
            // A null level shows as "LV0".
            tv_cp_lv.text = "LV" + (cp_info.level ?: 0)
        }
        val friendListData = arrayListOf<RelationUserInfoJson>()
        if (relation_list?.isNotEmpty() == true) {
            for (relationJson in relation_list) {
                // Entries with no member, or a member id of 0 or less, are dropped: ids 12, 0 and
                // null keep only 12.
                if ((relationJson.member?.id ?: 0L) > 0L) {
                    friendListData.add(relationJson)
                }
            }
        }

        if (friendListData.isNotEmpty()) {
            rv_special_friend_list.visibility = View.VISIBLE
            adapter?.setData(friendListData)
        } else {
            // When no entries remain, the grid is hidden and the adapter is not updated.
            rv_special_friend_list.visibility = View.GONE
        }
        // Runs after both visibilities are set, so the empty view reflects this draw.
        showEmpty()
    }

    fun showEmpty() {
        if (cl_user_special_cp.visibility == View.GONE && rv_special_friend_list.visibility == View.GONE) {
            getEmptyView()?.showBtnEmpty(getString(R.string.No_intimacy_yet), R.drawable.ic_empty_no_data_visitors, getString(R.string.To_build_relationships))
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    // An error is shown only when nothing is displayed; otherwise the old content stays.
    fun showError() {
        if (cl_user_special_cp.visibility == View.GONE && rv_special_friend_list.visibility == View.GONE) {
            getEmptyView()?.showError()
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-null adapter means onViewCreated has already run, so the views exist.
        if (adapter != null && context != null) {
            onRefresh()
        }
    }

    fun onRefresh() {
        // state 1: the empty view is loading
        if (getEmptyView()?.state != 1) {
            // Loads again only when nothing is displayed; once content is shown, resuming does not
            // reload it.
            if (cl_user_special_cp.visibility == View.GONE && rv_special_friend_list.visibility == View.GONE) {
                getData()
            }
        }
    }

    //刷新调取
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Needs isResumed, because a hint that arrives before resume is handled by onResume
        // instead.
        if (isVisibleToUser && isResumed()) {
            onRefresh()
        }
    }

    override fun isNeedLec(): View? {
        return ll_root
    }

    fun openUserDetails(member: MemberJson?) {
        // A relation without a member opens nothing.
        if (null == member) {
            return
        }
        UserDetails3Activity.open(requireContext(), member.id, 26)
    }

    override fun onClick(v: View) {
        if (FastClickUtils.isFastClick()) {
            // Only the right, partner avatar opens a profile, using the member in cpInfo.
            if (v === special_cp_avatarExtView_right) {
                //头像数据
                openUserDetails(cpInfo?.member)
            }
        }
    }
}
