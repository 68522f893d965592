/*
 * Shows a family's introduction page: a level card with rank, vault and experience progress, the
 * owner's avatar and name, a medal strip and a member grid, and it routes taps on these to other
 * screens. getData fetches the family homepage, reports loading, result and error to the hosting
 * context when it implements LoadingCallback, caches the response in familyJson and then renders
 * it through setData. setData reads the owner fields from the cached familyJson rather than from
 * its argument, so the cache must be set first, as getData does. onResume does not fetch by
 * itself; it asks the host to call getData.
 */
package com.global.live.ui.family

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.json.family.FamilHomeDataJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.ui.family.adapter.FamilyMedal1Adapter
import com.global.live.ui.family.adapter.FamilyMemberList1Adapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletConstraintLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import com.google.android.flexbox.FlexboxLayoutManager

class FamilyIntroductionFragment : BaseFragment(), View.OnClickListener {
    /**
     * Read from the "family_id" argument in onViewCreated, where a missing argument or bundle
     * becomes 0.
     */
    var familyId: Long? = null

    /**
     * Passed unchanged as the offset of the homepage request.
     */
    var offset: Long? = null
    /**
     * Last successful response; onClick and the owner section of setData read it, so before the
     * first load those fall back to null ids and empty text.
     */
    private var familyJson: FamilHomeDataJson? = null
    val familyApi = FamilyApi()
    /**
     * Ensures the level card "show" event is logged at most once per fragment instance, however
     * many times data is rendered.
     */
    private var isFirstShowLevelCard = true

    /**
     * Both adapters are null until onViewCreated creates them, so setData calls them with ?. and
     * does nothing before then.
     */
    var memberAdapter: FamilyMemberList1Adapter? = null
    var medalAdapter: FamilyMedal1Adapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_introduction, container, false)
    }

    /**
     * Every tappable view shares this fragment as its listener; onClick tells them apart by
     * comparing against the same view ids.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        familyId = arguments?.getLong("family_id", 0L) ?: 0L
        requireView().findViewById<View>(R.id.cl_family_level_root).setOnClickListener(this)
        requireView().findViewById<View>(R.id.fll_avatar_family).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_family_integral).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_family_treasury).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_member_count).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_medal_count).setOnClickListener(this)
        // Medals scroll in one horizontal row, while members use a FlexboxLayoutManager so items
        // flow onto several lines.
        medalAdapter = FamilyMedal1Adapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_family_medal).layoutManager = LinearLayoutManager(
                requireContext(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcv_family_medal).adapter = medalAdapter
        memberAdapter = FamilyMemberList1Adapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_member_medal).layoutManager = FlexboxLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_member_medal).adapter = memberAdapter
    }

    /**
     * isRefresh only controls whether the host is told about loading and errors; a successful
     * result is always passed to the host when it implements LoadingCallback.
     */
    fun getData(isRefresh: Boolean) {
        if (isRefresh && context is LoadingCallback) {
            (context as LoadingCallback?)!!.loading()
        }
        // The response is switched to the main thread and passed through the fragment's
        // bindUntilEvent transformer before subscribing, so the callbacks below touch views on the
        // main thread.
        familyApi.homepage(familyId, offset, 3L).mainThread().compose<FamilHomeDataJson>(this.bindUntilEvent<FamilHomeDataJson>()).subscribe({ familyJsonRsp ->
            if (context is LoadingCallback) {
                (context as LoadingCallback?)!!.setData(familyJsonRsp)
            }
            // Must come before setData, because setData takes the owner avatar and name from this
            // field.
            familyJson = familyJsonRsp
            setData(familyJsonRsp)
        }, { throwable ->
            ToastUtil.showLENGTH_SHORT(throwable)
            if (isRefresh && context is LoadingCallback) {
                (context as LoadingCallback?)!!.loadError(throwable)
            }
        })
    }

    /**
     * A null response or a missing level_info hides the whole level card, but the medal and member
     * sections below are still updated.
     */
    fun setData(familyJsonRsp: FamilHomeDataJson?) {
        val levelJson = familyJsonRsp?.family?.level_info
        if (levelJson == null) {
            requireView().findViewById<View>(R.id.cl_family_level_root).visibility = View.GONE
        } else {
            val levelInfo = levelJson
            if (isFirstShowLevelCard) {
                isFirstShowLevelCard = false
                val ext: MutableMap<String, Any?> = HashMap(4)
                ext["level"] = levelInfo.level
                liveEvent(requireContext(), "show", "family_level_card",
                        ext)
            }
            requireView().findViewById<View>(R.id.cl_family_level_root).visibility = View.VISIBLE
            requireView().findViewById<WebImageView>(R.id.wiv_family_level_bg)
                    .setImageURI(levelInfo.detail_level_bg)
            requireView().findViewById<FakeBoldTextView>(R.id.tv_family_level).text = levelInfo.level_name
                    ?: ""
            requireView().findViewById<WebImageView>(R.id.wiv_family_level_icon)
                    .setImageURI(levelInfo.icon)
            // A family with zero experience shows "-" instead of a rank; otherwise the rank is
            // shown, with 0 when it is null.
            if ((levelInfo.exp ?: 0L) == 0L) requireView().findViewById<FakeBoldTextView>(R.id.tv_family_integral).text = "-"
            else requireView().findViewById<FakeBoldTextView>(R.id.tv_family_integral)
                    .text = (levelInfo.rank ?: 0).toString()
            requireView().findViewById<FakeBoldTextView>(R.id.tv_family_treasury).text = (levelInfo.reward_cnt
                    ?: 0L).toString()
            val colorTo = ColorUtils.parseColor(levelInfo.detail_level_totail)
            val colorNow = ColorUtils.parseColor(levelInfo.detail_level_current)
            requireView().findViewById<FilletConstraintLayout>(R.id.fcl_family_level_progress)
                    .filletViewModel.setFillColor(colorTo)
            requireView().findViewById<FilletTextView>(R.id.tv_family_level_progress)
                    .filletViewModel.setFillColor(colorNow)
            // Progress is current exp over exp needed for the next level, e.g. exp 300 and
            // next_exp_gap 700 give 300 / 1000 = 0.3.
            var value = (levelInfo.exp ?: 0L).toFloat() / ((levelInfo.exp ?: 0L) + (levelInfo.next_exp_gap
                    ?: 0L))
            // Small positive progress is raised to a minimum width so the bar stays visible: exp
            // 10 and gap 990 give 0.01, shown as 0.0375. Exactly 0 stays 0.
            if (value < 0.0375f && value > 0) value = 0.0375f
            val layoutParams = requireView().findViewById<FilletTextView>(R.id.tv_family_level_progress)
                    .layoutParams as ConstraintLayout.LayoutParams
            // The bar's width is this fraction of its constrained width; requestLayout is needed
            // so the changed params are applied.
            layoutParams.matchConstraintPercentWidth = value
            requireView().findViewById<FilletTextView>(R.id.tv_family_level_progress).requestLayout()
            // A next_level of -1 is treated as the top level: the "highest level" label replaces
            // the experience row.
            if (levelInfo.next_level != null && levelInfo.next_level == -1) {
                requireView().findViewById<FakeBoldTextView>(R.id.tv_family_highest_level).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_family_exp).visibility = View.GONE
            } else {
                requireView().findViewById<FakeBoldTextView>(R.id.tv_family_highest_level).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_family_exp).visibility = View.VISIBLE
                requireView().findViewById<FakeBoldTextView>(R.id.tv_family_exp).text = (levelInfo.exp
                        ?: 0L).toString()
                requireView().findViewById<FakeBoldTextView>(R.id.tv_family_exp).setTextColor(colorNow)
                // Shows the total needed for the next level, e.g. exp 300 and gap 200 display
                // "300" and "500".
                requireView().findViewById<FakeBoldTextView>(R.id.tv_family_next_exp_gap).text = ((levelInfo.exp
                        ?: 0L) + (levelInfo.next_exp_gap ?: 0L)).toString()
            }
            // Only filled in when level_info is present, so without it the owner views keep their
            // previous content.
            requireView().findViewById<AvatarView>(R.id.avatar_family_head).setAvatar(familyJson?.family_owner_info)
            requireView().findViewById<FakeBoldTextView>(R.id.tv_family_head_name).text = familyJson?.family_owner_info?.name
                    ?: ""
        }
        val medalCount = (familyJsonRsp?.medal_cnt ?: 0L).toString()
        // The count is inserted into a formatted string; the lines below then recolour the first
        // place where the count's digits appear in that text.
        requireView().findViewById<TextView>(R.id.tv_medal_count)
                .text = resources.getString(R.string.medals_count, medalCount)
        val spannableString = SpannableString(requireView().findViewById<TextView>(R.id.tv_medal_count).text)
        val coN = ForegroundColorSpan(resources.getColor(R.color.CM))
        val mynumber: CharSequence = spannableString
        val start = mynumber.indexOf(medalCount)
        val end = start + medalCount.length
        // INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span take its colour, but not
        // text inserted at the end.
        spannableString.setSpan(coN, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_medal_count).text = spannableString
        if (familyJsonRsp != null) {
            // An empty or null medal list leaves the adapter's previous items and the list's
            // visibility unchanged.
            if (familyJsonRsp.medal_list?.isNotEmpty() == true) {
                medalAdapter?.setData(familyJsonRsp.medal_list)
                requireView().findViewById<RecyclerView>(R.id.rcv_family_medal).visibility = View.VISIBLE
            }
        }

        // Stays empty when online_cnt is null; the member label then keeps its previous text, and
        // indexOf of an empty string gives 0, making a zero-length span.
        var memberNum = ""
        if (familyJsonRsp != null) {
            if (familyJsonRsp.member_list?.isNotEmpty() == true) {
                memberAdapter?.setData(familyJsonRsp.member_list)
                requireView().findViewById<RecyclerView>(R.id.rcv_member_medal).visibility = View.VISIBLE
            }
        }
        if (familyJsonRsp?.online_cnt != null) {
            // With nobody online, the label shows the total member count (cur_cnt) using the
            // People_count string; otherwise it shows the online count.
            if ((familyJsonRsp.online_cnt ?: 0L) == 0L) {
                memberNum = (familyJsonRsp.family?.cur_cnt ?: 0L).toString()
                requireView().findViewById<TextView>(R.id.tv_member_count)
                        .text = resources.getString(R.string.People_count, memberNum)
            } else {
                memberNum = (familyJsonRsp.online_cnt ?: 0L).toString()
                requireView().findViewById<TextView>(R.id.tv_member_count)
                        .text = resources.getString(R.string.online_count, memberNum)
            }
        }
        val spannableString1 = SpannableString(requireView().findViewById<TextView>(R.id.tv_member_count).text)
        val coN1 = ForegroundColorSpan(resources.getColor(R.color.CM))
        val mynumber1: CharSequence = spannableString1
        val start1 = mynumber1.indexOf(memberNum)
        val end1 = start1 + memberNum.length
        spannableString1.setSpan(coN1, start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_member_count).text = spannableString1
    }

    override fun onResume() {
        super.onResume()
        // The fragment may be detached by the time it resumes; without a context there is no host
        // to ask.
        if (context == null) return
        if (context is LoadingCallback) {
            (context as LoadingCallback?)!!.getData()
        }
    }

    override fun onClick(v: View) {
        // Views are matched by looking each id up again on every click, so one listener can serve
        // all the registered views.
        if (v == requireView().findViewById<View>(R.id.fll_avatar_family)) {
            val ext: MutableMap<String, Any?> = HashMap(4)
            ext["position"] = "family_head"
            liveEvent(requireContext(), "click", "card_rank", ext)
            // Falls back to owner id 0 when no data has loaded yet.
            UserDetails3Activity.open(requireContext(), familyJson?.family_owner_info?.id ?: 0L, 19)
        } else if (v == requireView().findViewById<View>(R.id.tv_family_integral) || v == requireView().findViewById<View>(R.id.cl_family_level_root)) {
            val ext: MutableMap<String, Any?> = HashMap(4)
            // Tapping the rank number and tapping anywhere else on the level card open the same
            // rank_url but are logged with different positions.
            ext["position"] = if (v == requireView().findViewById<View>(R.id.tv_family_integral)) "rank" else "hot_zone"
            liveEvent(requireContext(), "click", "card_rank", ext)
            SchemeUtils.openActivityByUrl(requireContext(), familyJson?.rank_url)
        } else if (v == requireView().findViewById<View>(R.id.tv_family_treasury)) {
            val ext: MutableMap<String, Any?> = HashMap(4)
            ext["position"] = "vault"
            liveEvent(requireContext(), "click", "card_rank", ext)
            // The vault opens only when join_status is 2; any other status, or no data yet, shows
            // the "not currently in this family" toast.
            val goldBoolean = familyJson?.family?.join_status == 2
            if (goldBoolean) {
                FamilyGoldDetailActivity.open(requireContext(), familyId)
            } else {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.You_are_not_currently_in_this_family)
            }
        } else if (v == requireView().findViewById<View>(R.id.ll_member_count)) {  //全部成员跳转
            // The family id here comes from the loaded response and is null before loading, while
            // the logged family_id is the fragment argument.
            FamilyMemberListActivity.open(requireContext(), familyJson?.family?.family_id, familyJson?.family?.role)
            val map: MutableMap<String, Any?> = HashMap()
            map["family_id"] = familyId
            liveEvent(requireContext(), "click", "member_more", map)
        } else if (v == requireView().findViewById<View>(R.id.ll_medal_count)) {  //家族勋章列表跳转
            FamilyMediaActivity.open(requireContext(), familyId)
            val map: MutableMap<String, Any?> = HashMap()
            map["family_id"] = familyId
            liveEvent(requireContext(), "click", "medal_more", map)
        }
    }

    companion object {
        /**
         * A null id is stored as 0, the same value onViewCreated uses when the argument is
         * missing.
         */
        fun newInstance(family_id: Long?): FamilyIntroductionFragment {
            val fragment = FamilyIntroductionFragment()
            val bundle = Bundle()
            bundle.putLong("family_id", family_id ?: 0L)
            fragment.arguments = bundle
            return fragment
        }
    }
}
