/*
 * Shows a paged list of the user's friends with a search box above it, plus a header that counts
 * friend requests and shows up to three avatars. onViewCreated wires the refresh layout, search
 * field, adapter and empty view, then starts the first loads. getList pages the full list using
 * the offset returned by each response, and search replaces the list with one unpaged result set.
 * getUserAdd fills the request header, and onResume and onHiddenChanged reload the list only when
 * the adapter holds no rows. The offset field is shared by the pull-to-refresh and load-more
 * paths.
 */
package com.global.live.ui.me

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.utils.ToastUtil
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.me.adapter.SessionFriendsAdapter
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.fragment_session_friend.*

class SessionFriendsFragment : BaseFragment() {

    // The same instance is handed to the adapter, so list requests and adapter requests share it.
    val userApi = UserApi()
    // Null until a load succeeds; a refresh sets it to 0, and each successful page overwrites it
    // with the response's offset, or with null if the response is null.
    var offset:Int? = null
    var adapter: SessionFriendsAdapter? = null



    companion object {

        fun newInstance() = SessionFriendsFragment()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_session_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener{
            // Every pull-to-refresh re-enables load-more. When isNNNEmpty holds on the search
            // text, the refresh runs search instead of reloading the paged list.
            override fun onRefresh() {
                refreshLayout.setEnableLoadMore(true)
                if (et_search.text.toString().isNNNEmpty()){
                    search()
                }else{
                    getList(true)
                }
            }

            override fun onLoadMore() {
                // Under the same search-text condition, load-more ends at once, so search results
                // never page.
                if (et_search.text.toString().isNNNEmpty()){
                    refreshLayout.finishLoadMore()
                    return
                }
                getList(false)

            }

        })

        fl_search.setOnClickListener {
            AndroidPlatformUtil.showSoftInput(et_search,requireActivity())
        }

        et_search.hint = resources.getString(com.global.base.R.string.user_id)

        et_search.addTextChangedListener(object : TextWatcher{
            // Typing never runs search. Text for which isNNNEmpty holds only shows the close icon;
            // any other text hides the icon and reloads the full list from offset 0.
            override fun afterTextChanged(s: Editable?) {
                val textStr = et_search.text?.toString() ?: ""
                if (textStr.isNNNEmpty()){
                    iv_close_search.visibility = View.VISIBLE
                }else{
                    iv_close_search.visibility = View.INVISIBLE
                    getList(true)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // The adapter gets this fragment's UserApi, and its type is set to 1 after construction.
        adapter = SessionFriendsAdapter(requireContext()).apply {
            userApi = this@SessionFriendsFragment.userApi
        }
        adapter?.type = 1
        refreshLayout.setAdapter(adapter)

        emptyView?.setBackgroundColor(0)
        // Retrying from the empty view reloads both the list and the request header.
        emptyView?.setOnRefreshClick {
            getList(true)
            getUserAdd()
        }
        // Returning false lets the touch carry on; the only side effect is hiding the keyboard.
        emptyView?.setOnTouchListener { v, event ->
            AndroidPlatformUtil.hideSoftInput(requireActivity(),et_search)
            false
        }

        getList(true)
        getUserAdd()
        iv_friend_search.setOnClickListener {
            // Blank or whitespace-only text is ignored, but search() sends the untrimmed text.
            if (et_search.text.toString().trim().isEmpty()) return@setOnClickListener
            search()
            AndroidPlatformUtil.hideSoftInput(requireActivity(),et_search)
        }

        iv_close_search.setOnClickListener {
            et_search.setText("")
            getList(true)
            AndroidPlatformUtil.hideSoftInput(requireActivity())

        }

        ll_new_friends.setOnClickListener {
            FriendsRequestActivity.open(requireContext())
            AndroidPlatformUtil.hideSoftInput(requireActivity(),et_search)

        }

        refreshLayout.recyclerView.setOnTouchListener { v, event ->
            AndroidPlatformUtil.hideSoftInput(requireActivity(),et_search)
            false
        }

    }

    // The header is refreshed on every resume. The list is reloaded only while the fragment is
    // visible and the adapter is empty, so an existing list is not reset.
    override fun onResume() {
        super.onResume()
        getUserAdd()
        if (!isHidden){
            if (adapter?.data?.isEmpty() == true){
                getList(true)


            }
        }
    }

    override fun isNeedLec(): View {
        return refreshLayout
    }


    // A refresh replaces the rows and a load-more appends them. For example, a refresh sends
    // offset 0; if the response carries offset 20, the next load-more sends 20.
    fun getList(isRefresh:Boolean) {
        if (isRefresh){
            offset = 0
        }


        // A load-more sent before any success passes the offset as it stands, which may be null.
        mainThread(userApi.userFriendList(1,if(isRefresh) 0 else offset)).subscribe({
            if (isRefresh){
                adapter?.setData(it?.list)
            }else{
                adapter?.addData(it?.list)
            }
            // The empty state is decided only on refresh; appended pages never show or hide it.
            if (isRefresh){
                if (it?.list.isNullOrEmpty()){
                    emptyView?.showEmpty(resources.getString(R.string.hiya_friend_list_empty_text),R.drawable.ic_empty_no_data_notifications)
                }else{
                    emptyView?.hideEmpty()
                }
            }
            offset = it?.offset
            if (isRefresh){
                refreshLayout?.finishRefresh()

            }else{
                refreshLayout?.finishLoadMore()

            }
            // Only an explicit more == false closes paging; a null or true value leaves load-more
            // available.
            if (it?.more == false){
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }else{
                refreshLayout?.finishLoadMore()
            }

        }, {
            ToastUtil.showLENGTH_SHORT(it)
            if (isRefresh){
                refreshLayout?.finishRefresh()
            }else{
                refreshLayout?.finishLoadMore()
            }
            // On failure, the error view appears only when no rows are shown; otherwise the
            // existing rows stay visible.
            if (adapter?.data?.isEmpty() == true){
                emptyView?.showError()
            }else{
                emptyView?.hideEmpty()
            }

        })

    }

    // Search always starts at offset 0 and never pages or touches offset. Its failure shows a
    // toast and ends the refresh.
    fun search(){
        // The request always uses offset 0 and the raw text, and its result replaces the adapter
        // data.
        mainThread(userApi.userFriendList(1,0,et_search.text.toString())).subscribe({
            adapter?.setData(it?.list)
            refreshLayout?.finishRefresh()
            if (it?.list.isNullOrEmpty()){
                emptyView?.showEmpty(resources.getString(R.string.empty),R.drawable.ic_empty_no_data_notifications)
            }else{
                emptyView?.hideEmpty()
            }

        }, {
            ToastUtil.showLENGTH_SHORT(it)
            refreshLayout?.finishRefresh()

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again while resumed, it applies the same empty-adapter check
        // as onResume.
        if (!hidden && isResume){
            if (adapter?.data?.isEmpty() == true) {
                getList(true)
            }
        }


    }

    //获取好友添加
    fun getUserAdd(){
        mainThread(userApi.userFriendList(0, 0)).subscribe({

            // The count falls back to 0 when the response or its total is null.
            tv_new_friend.text = "${it?.total ?: 0} ${resources.getString(R.string.habi_friend_request)}"
            // Only totals for which thanZero holds show avatars, and the layout is chosen by total
            // rather than list size. A total of 1 shows one uncovered avatar, and 2 shows two with
            // the first covered. Any other value, for example 5, shows list items 0 to 2 with
            // covers on the first two.
            if (it?.total.thanZero()){
                when(it?.total){
                    1->{
                        fl_avatar_1.visibility = View.VISIBLE
                        view_cover_1.visibility = View.GONE
                        avatar_view_1.setAvatar(it?.list?.get(0))

                        fl_avatar_2.visibility = View.GONE

                        fl_avatar_3.visibility = View.GONE

                    }
                    2->{
                        fl_avatar_1.visibility = View.VISIBLE
                        view_cover_1.visibility = View.VISIBLE
                        avatar_view_1.setAvatar(it?.list?.get(0))

                        fl_avatar_2.visibility = View.VISIBLE
                        view_cover_2.visibility = View.GONE
                        avatar_view_2.setAvatar(it?.list?.get(1))

                        fl_avatar_3.visibility = View.GONE

                    }else->{
                    fl_avatar_1.visibility = View.VISIBLE
                    view_cover_1.visibility = View.VISIBLE
                    avatar_view_1.setAvatar(it?.list?.get(0))

                    fl_avatar_2.visibility = View.VISIBLE
                    view_cover_2.visibility = View.VISIBLE
                    avatar_view_2.setAvatar( it?.list?.get(1))

                    fl_avatar_3.visibility = View.VISIBLE
                    view_cover_3.visibility = View.GONE
                    avatar_view_3.setAvatar(it?.list?.get(2))
                    }

                }
            }else{
                // All three avatar slots are hidden.
                fl_avatar_1.visibility = View.GONE
                fl_avatar_2.visibility = View.GONE
                fl_avatar_3.visibility = View.GONE

            }



        }, {

        })

    }

}
