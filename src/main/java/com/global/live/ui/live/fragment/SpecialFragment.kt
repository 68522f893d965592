/*
 * Inflates fragment_habi_list as its view. newInstance builds the fragment and puts the from
 * string under "from" and the optional member under INTENT_MEMBER_JSON in its arguments bundle.
 */
package com.global.live.ui.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.global.base.json.account.MemberJson
import com.global.live.api.live.LiveApi
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.ui.live.adapter.SpecialAdapter

class SpecialFragment : BaseFragment() {

    var from: String? = null
    private val liveApi by lazy { LiveApi() }
    private val userApi by lazy { UserApi() }
    var adapter: SpecialAdapter? = null
    var member: MemberJson? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_habi_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    companion object {
        /**
         * Bundle key for the member passed to newInstance; the from string uses the literal key
         * "from" instead.
         */
        const val INTENT_MEMBER_JSON = "memberJson"

        /**
         * The member defaults to null, and putParcelable then stores a null entry under
         * INTENT_MEMBER_JSON, so code reading it must handle a missing member.
         */
        fun newInstance(from: String, member: MemberJson? = null): SpecialFragment {
            val fragment = SpecialFragment()
            val args = Bundle()
            args.putString("from", from)
            args.putParcelable(
                INTENT_MEMBER_JSON,
                member
            )
            fragment.arguments = args
            return fragment
        }
    }
}
