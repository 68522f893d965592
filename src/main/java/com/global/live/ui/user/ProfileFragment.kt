package com.global.live.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.account.MemberJson
import com.global.live.base.BaseFragment
import com.global.live.json.UserTitleMedalJson
import com.global.live.ui.user.adapter.BigSuperMedal1Adapter

/**
 * The Honor tab of the profile page: the member's title medals as the page hands them over. The
 * last entry is drawn as the "more" tile that opens the medal wall.
 */
class ProfileFragment : BaseFragment() {
    private var adapter: BigSuperMedal1Adapter? = null
    private var medals: ArrayList<UserTitleMedalJson>? = null
    private var memberJson: MemberJson? = null

    /** True while the profile page shows the member's dress-up. */
    private var isDress: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // What arrived before the view existed is applied now.
        adapter = BigSuperMedal1Adapter(context).also {
            it.memberJson = memberJson
            it.setData(medals as List<UserTitleMedalJson?>?)
        }
        (view as RecyclerView).adapter = adapter
    }

    fun setDress(isDress: Boolean?) {
        this.isDress = isDress
    }

    fun setBigMedalList(list: ArrayList<UserTitleMedalJson>?) {
        medals = list
        adapter?.setData(list as List<UserTitleMedalJson?>?)
    }

    fun setData(member: MemberJson?) {
        memberJson = member
        adapter?.memberJson = member
    }

    companion object {
        const val KEY_ID = "id"

        fun newInstance(id: Long): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = Bundle().apply { putLong(KEY_ID, id) }
            return fragment
        }
    }
}
