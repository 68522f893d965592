/*
 * Builds a user's relationship section: a couple card, a horizontal list of special-relation
 * friends, a horizontal list of top gift supporters, and a family entry, with an empty state when
 * none of these show. onViewCreated reads the user id from the arguments and wires the adapters
 * and click handlers. The host then pushes a MemberJson through setData, which hands it to
 * setSpecial, setSupporterList and setFamily; each of these only switches views between VISIBLE
 * and GONE. setData then reads the resulting header visibilities to choose the empty state, so
 * those helpers must run first. memberJson and isDress are shared by the click handlers and every
 * stat call.
 */
package com.global.live.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.account.MemberJson
import com.global.base.json.account.RelationUserInfoJson
import com.global.base.json.account.SendGiftUserInfoJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.ui.family.width.RecFamilyEntLayout
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.user.adapter.SpecialFriendAdapter
import com.global.live.ui.user.adapter.SupporterAdapter
import com.global.live.utils.UserDetailsStat
import com.global.live.widget.CustomRecylerScrollView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarExtView

class TrackFragment : BaseFragment(), View.OnClickListener {
    private lateinit var supporterAdapter: SupporterAdapter
    private lateinit var specialFriendAdapter: SpecialFriendAdapter
    /**
     * Compared with member ids to tell the viewed user's own avatar from others, and passed to
     * isSelf to decide which empty sections the owner still sees.
     */
    var userId: Long = 0
        private set
    /**
     * Stays null until setData gets past its guard, so taps before that pass null to
     * SpecialActivity and to the stats.
     */
    var memberJson: MemberJson? = null

    /**
     * 被装扮了
     */
    var isDress: Boolean? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_track, container, false)
    }

    /**
     * onViewCreated overwrites userId from the arguments, so a value set here before the view
     * exists is replaced, and recFamilyEntLayout.uid never sees it.
     */
    fun setId(id: Long) {
        userId = id
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The elvis covers a missing arguments bundle, so a fragment not made by newInstance gets
        // id 0.
        userId = arguments?.getLong(
            KEY_ID,
            0
        ) ?: 0

        //支持者
        val mcustomRecylerScrollView1 = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // A supporter tap opens that member's details and also records "support_head"; the stat
        // still fires when openUserDetails returns early on a null member.
        supporterAdapter = SupporterAdapter(requireContext(), { v: View?, data: SendGiftUserInfoJson ->
            openUserDetails(
                data.member,
                v
            )
            UserDetailsStat.stat(
                "support_head",
                memberJson,
                isDress,
                context
            )
        })
        val rvSupporterList =
            requireView().findViewById<CustomRecylerScrollView>(R.id.rvSupporterList)
        rvSupporterList.layoutManager = mcustomRecylerScrollView1
        rvSupporterList.adapter = supporterAdapter
        rvSupporterList.overScrollMode = View.OVER_SCROLL_NEVER
        // Both lists scroll horizontally, show no overscroll effect and have nested scrolling
        // disabled.
        rvSupporterList.isNestedScrollingEnabled = false


        //普通关系
        val mcustomRecylerScrollView2 = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Special-friend taps open details without recording any stat, unlike supporter taps.
        specialFriendAdapter = SpecialFriendAdapter(
            requireContext(),
            { v: View?, data: RelationUserInfoJson -> openUserDetails(data.member, v) })
        val rvSpecialFriendList =
            requireView().findViewById<RecyclerView>(R.id.rv_special_friend_list)
        rvSpecialFriendList.layoutManager = mcustomRecylerScrollView2
        rvSpecialFriendList.adapter = specialFriendAdapter
        rvSpecialFriendList.overScrollMode = View.OVER_SCROLL_NEVER
        rvSpecialFriendList.isNestedScrollingEnabled = false

        requireView().findViewById<ImageView>(R.id.iv_user_special).setOnClickListener(this)
        requireView().findViewById<AvatarExtView>(R.id.special_cp_avatarExtView_left)
            .setOnClickListener(this)
        requireView().findViewById<AvatarExtView>(R.id.special_cp_avatarExtView_right)
            .setOnClickListener(this)
        // The family entry gets its uid once, from the argument id read just above.
        requireView().findViewById<RecFamilyEntLayout>(R.id.recFamilyEntLayout).from = "space"
        requireView().findViewById<RecFamilyEntLayout>(R.id.recFamilyEntLayout).uid = userId
        requireView().findViewById<LinearLayout>(R.id.ll_supporter_title)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_special_title).setOnClickListener(this)
        // Reapplies a minHeight that was set before the view existed, because the minHeight setter
        // can only size emptyView once it is present.
        if (minHeight > 0) {
            emptyView?.layoutParams?.height = minHeight
        }
    }

    override fun onClick(v: View?) {
        // Every branch runs only when isFastClick() returns true; otherwise the tap is dropped.
        if (FastClickUtils.isFastClick()) {
            // Views are matched by identity against fresh findViewById results; the left couple
            // avatar has this listener but matches no branch.
            if (v === requireView().findViewById<View>(R.id.iv_user_special)) {
                UserDetailsStat.stat(
                    "special_go_shop",
                    memberJson,
                    isDress,
                    context
                )
                ShopBagActivity.open(
                    requireContext(),
                    "profile",
                    0
                )
            } else if (v === requireView().findViewById<View>(R.id.special_cp_avatarExtView_right)) {
                // The right avatar is the partner; a null cp_info or member makes openUserDetails
                // do nothing, while the stat below still fires.
                openUserDetails(
                    memberJson?.cp_info?.member,
                    v
                )
                UserDetailsStat.stat(
                    "special_head",
                    memberJson,
                    isDress,
                    context
                )
            } else if (v === requireView().findViewById<View>(R.id.ll_special_title)) {
                // ll_special_title passes 0 and ll_supporter_title passes 1 to
                // SpecialActivity.open, both with the current memberJson.
                if (context != null) {
                    SpecialActivity.open(requireContext(), 0, memberJson)
                }
                UserDetailsStat.stat(
                    "special_more",
                    memberJson,
                    isDress,
                    context
                )
            } else if (v === requireView().findViewById<View>(R.id.ll_supporter_title)) {
                if (context != null) {
                    SpecialActivity.open(requireContext(), 1, memberJson)
                }
                UserDetailsStat.stat(
                    "support_more",
                    memberJson,
                    isDress,
                    context
                )
            }
        }
    }

    /**
     * Returns without storing json when the fragment is detached or the couple card isn't in the
     * view, so data pushed before onViewCreated is lost and must be pushed again.
     */
    fun setData(json: MemberJson) {
        if (isDetached || view?.findViewById<View>(R.id.cl_user_special_cp) == null) {
            return
        }
        memberJson = json
        setSpecial(json)
        setSupporterList(json.gift_from_top_list)
        setFamily(json.family)
        specialFriendAdapter.memberJson = json
        // The empty state shows only when all three headers are GONE. Example: another user with
        // no couple, relations, supporters or family hides all three, so it shows. When viewing
        // yourself, setSpecial always keeps ll_special_title visible, so it never shows.
        if (requireView().findViewById<View>(R.id.ll_special_title).visibility == View.GONE
            && requireView().findViewById<View>(R.id.ll_family).visibility == View.GONE
            && requireView().findViewById<View>(R.id.ll_supporter_title).visibility == View.GONE
        ) {
            emptyView?.showEmpty(
                getString(R.string.No_intimacy_yet),
                R.drawable.ic_empty_no_data_notifications
            )
        } else {
            emptyView?.hideEmpty()
        }
    }

    private fun setSpecial(json: MemberJson) {
        if (json.cp_info != null) {
            val vs = requireView().findViewById<ConstraintLayout>(R.id.cl_user_special_cp)
            // The star plays only on the GONE-to-VISIBLE change, so repeated setData calls with a
            // couple don't restart it.
            if (vs.visibility == View.GONE) {
                vs.visibility = View.VISIBLE
                val mStar = requireView().findViewById<MyPAGView>(R.id.iv_cp_star)
                mStar.setRepeatCount(0)
                mStar.play()
            }
            // A value of 1 uses the singular string; any other value is formatted into
            // R.string.Days, e.g. 5 gives "5", and a missing count gives "0".
            if (json.cp_info?.days == 1L) {
                requireView().findViewById<FakeBoldTextView>(R.id.tv_cp_days)
                    .setText(R.string.One_Day)
            } else {
                requireView().findViewById<FakeBoldTextView>(R.id.tv_cp_days)
                    .text = getString(R.string.Days, (json.cp_info?.days ?: 0L).toString())
            }
            // The left avatar is the viewed member with mine_avatar_frame; the right one is the
            // partner with avatar_frame.
            requireView().findViewById<AvatarExtView>(R.id.special_cp_avatarExtView_left)
                .setAvatar(
                    json,
                    json.cp_info?.mine_avatar_frame
                )
            requireView().findViewById<AvatarExtView>(R.id.special_cp_avatarExtView_right)
                .setAvatar(
                    json.cp_info?.member,
                    json.cp_info?.avatar_frame
                )
            // A missing level shows "LV0".
            requireView().findViewById<FakeBoldTextView>(R.id.tv_cp_lv).text =
                "LV" + (json.cp_info?.level ?: 0)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_user_special_cp).visibility =
                View.GONE
            // Hiding the card and stopping the star resets it, so the next couple's arrival passes
            // the GONE check above and plays the star again.
            requireView().findViewById<MyPAGView>(R.id.iv_cp_star).stop()
        }
        // A null or empty relation list hides the friends row; the adapter's old data is left as
        // it was.
        if (json.relation_list != null && json.relation_list!!.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_special_friend_list).visibility =
                View.VISIBLE
            specialFriendAdapter.setData(json.relation_list!!)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_special_friend_list).visibility =
                View.GONE
        }
        // With neither the card nor the friends row showing, the owner still sees the header, the
        // empty hint and the bottom view, while others see none of them. Otherwise the header and
        // bottom view show and the hint is hidden.
        if (requireView().findViewById<View>(R.id.cl_user_special_cp).visibility == View.GONE
            && requireView().findViewById<View>(R.id.rv_special_friend_list).visibility == View.GONE
        ) {
            if (AccountManager.getInstance().isSelf(userId)) {
                requireView().findViewById<View>(R.id.ll_special_title).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.tv_special_empty).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.view_special_bottom).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.ll_special_title).visibility = View.GONE
                requireView().findViewById<View>(R.id.tv_special_empty).visibility = View.GONE
                requireView().findViewById<View>(R.id.view_special_bottom).visibility = View.GONE
            }
        } else {
            requireView().findViewById<View>(R.id.ll_special_title).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_special_bottom).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.tv_special_empty).visibility = View.GONE
        }
    }

    /**
     * A null or empty list hides both the list and its header, and that header's visibility then
     * feeds setData's empty check.
     */
    private fun setSupporterList(list: List<SendGiftUserInfoJson?>?) {
        if (list != null && !list.isEmpty()) {
            requireView().findViewById<View>(R.id.rvSupporterList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.ll_supporter_title).visibility = View.VISIBLE
            supporterAdapter.setData(list)
        } else {
            requireView().findViewById<View>(R.id.rvSupporterList).visibility = View.GONE
            requireView().findViewById<View>(R.id.ll_supporter_title).visibility = View.GONE
        }
    }

    /**
     * For the owner, a null family still shows the entry and passes null to setData. For anyone
     * else, a null family hides the entry.
     */
    private fun setFamily(family: FamilyBaseInfoJson?) {
        if (null == family) {
            if (AccountManager.getInstance().isSelf(userId)) {
                requireView().findViewById<View>(R.id.ll_family).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.recFamilyEntLayout).visibility = View.VISIBLE
                requireView().findViewById<RecFamilyEntLayout>(R.id.recFamilyEntLayout)
                    .setData(family)
            } else {
                requireView().findViewById<View>(R.id.ll_family).visibility = View.GONE
                requireView().findViewById<View>(R.id.recFamilyEntLayout).visibility = View.GONE
            }
        } else {
            requireView().findViewById<View>(R.id.ll_family).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.recFamilyEntLayout).visibility = View.VISIBLE
            requireView().findViewById<RecFamilyEntLayout>(R.id.recFamilyEntLayout).setData(family)
        }
    }

    /**
     * A null user is ignored. The viewed user's own avatar shakes instead of navigating. Any other
     * id opens UserDetails3Activity with 29 as the last argument.
     */
    fun openUserDetails(user: MemberJson?, v: View?) {
        if (user == null) return
        if (user.id == userId) {
            val animation =
                AnimationUtils.loadAnimation(this.context, R.anim.shake)
            v?.startAnimation(animation)
        } else {
            UserDetails3Activity.open(
                requireContext(),
                user.id,
                29
            )
        }
    }

    /**
     * Returns the ll_special container; requireView throws if this is called before the view
     * exists or after it is destroyed.
     */
    override fun isNeedLec(): View {
        return requireView().findViewById(R.id.ll_special)
    }

    /**
     * Stores the value and sizes emptyView only when it has layout params; it still requests a
     * layout. onViewCreated reapplies positive values once the view exists.
     */
    var minHeight = 0
        set(minHeight) {
            field = minHeight
            if (emptyView?.layoutParams != null) {
                emptyView?.layoutParams?.height = minHeight
            }
            emptyView?.requestLayout()
        }

    companion object {
        const val KEY_ID = "id"
        /**
         * Stores the id under KEY_ID in the arguments, which is where onViewCreated reads userId
         * and the family entry's uid from.
         */
        fun newInstance(id: Long): TrackFragment {
            val args = Bundle()
            args.putLong(KEY_ID, id)
            val fragment = TrackFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
