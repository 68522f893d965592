/*
 * Lets the user pick members from a paged server list in one of three modes chosen by the integer
 * type extra. Mode 1 sends a family invitation for the picked members, mode 2 returns a single
 * picked member to a group chat through an event and closes, and mode 3 returns the picked set
 * through an event. getList feeds each page into setData, and the paging cursor is kept in offset
 * between calls. Picked members sit in a horizontal bar backed by selectAddAdpter; addMember and
 * removeMember change it, and updateInvite then pushes the selection back into the main list and
 * relabels the button. Searches open AddSearchMemberActivity, whose choices come back as
 * AddSearchMemberEvent and take the same add and remove path.
 */
package com.global.live.ui.group.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.family.FamilyInviteJson
import com.global.base.json.group.RecentlyChatListJson
import com.global.base.json.live.ChatGroupJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.AddSearchMemberEvent
import com.global.live.event.ChatGroupAssociateYouEvent
import com.global.live.event.GiftSelectMemberEvent
import com.global.live.ui.group.adapter.AddMemberAdapter
import com.global.live.ui.group.adapter.SelectAddMemberAdapter
import com.global.live.widget.CleanableEditText
import com.global.live.widget.CommonTitleView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.card.CenterLayoutManager
import com.global.live.widget.fillet.FilletTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddMemberActivity : BaseActivity(), View.OnClickListener {

    var group_id: Long = 0
    var family_info: FamilyBaseInfoJson? = null
    var group_info: ChatGroupJson? = null
    /**
     * Used only by invite. initView fills it from the extra, or from family_info when the extra
     * reads as 0.
     */
    var family_id: Long = 0
    /**
     * Mode selector read in initView: 1 is the family invite flow, 2 the single pick list and 3
     * the multi pick list confirmed with the OK label. Any other value loads through atList like
     * mode 3 but gets no button setup.
     */
    var type = 0

    /**
     * While true, the search field's key listener consumes every key. afterTextChanged sets it
     * back to false once the field is emptied.
     */
    var isSearch = false
    var from: String? = null
    var adapter: AddMemberAdapter? = null
    /**
     * Paging cursor returned by the last response and sent back on load more. A refresh always
     * sends null instead.
     */
    var offset: Long? = null

    private val groupApi by lazy {
        GroupApi()
    }

    private val familyApi by lazy {
        FamilyApi()
    }

    var selectAddAdpter: SelectAddMemberAdapter? = null
    /**
     * Kept in a field because addMember calls smoothScrollToPosition on it directly.
     */
    private val horyzontalLayoutManager = CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)

    companion object {
        // Starts the screen with every argument as an extra. An omitted id or type reads back in
        // initView as 0 through the getLongExtra and getIntExtra defaults, and selectMember
        // preloads the picked bar.
        @JvmStatic
        fun open(
            context: Context,
            group_id: Long? = null,
            family_info: FamilyBaseInfoJson? = null,
            group_info: ChatGroupJson? = null,
            type: Int? = null,
            family_id: Long? = null,
            selectMember: ArrayList<MemberJson?>? = null,
            from: String? = null
        ) {
            val intent = Intent(context, AddMemberActivity::class.java)
            intent.putExtra("group_id", group_id)
            intent.putExtra("family_info", family_info)
            intent.putExtra("group_info", group_info)
            intent.putExtra("type", type)
            intent.putExtra("family_id", family_id)
            intent.putExtra("selectMember", selectMember)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_member
    }

    /**
     * Reads the extras, then sets the button, title and analytics per mode, seeds the picked bar,
     * and wires the list, search field and button listeners. No data is loaded here; the first
     * load starts in onAttachedToWindow.
     */
    override fun initView() {
        group_id = intent.getLongExtra("group_id", 0)

        family_info = intent.getParcelableExtra("family_info")

        family_id = intent.getLongExtra("family_id", 0)
        // Example: opened without family_id and with a family_info whose family_id is 12, the
        // field ends up 12. With neither, it stays 0.
        if (family_id == 0L) {
            family_id = family_info?.family_id ?: 0
        }

        group_info = intent.getParcelableExtra("group_info")

        type = intent.getIntExtra("type", 0)

        from = intent.getStringExtra("from") ?: ""

        val seletMember: ArrayList<MemberJson>? =
            intent.getParcelableArrayListExtra<MemberJson>("selectMember")

        // The button starts visible, and the mode checks below hide it (mode 2) or relabel it
        // (mode 3).
        findViewById<FilletTextView?>(R.id.tv_invite).visibility = View.VISIBLE

        findViewById<FakeBoldTextView?>(R.id.tv_search).setOnClickListener(this)


        adapter = AddMemberAdapter(this, this::addMember, this::removeMember, type)
        if (type == 1) {
            val map: MutableMap<String, Any?> =
                HashMap()
            map["from"] = from
            map["family_id"] = family_id
            liveEvent(this@AddMemberActivity, "show", "invite_page_family", map)
        } else if (type == 2) {
            findViewById<FilletTextView?>(R.id.tv_invite).visibility = View.GONE
            findViewById<CommonTitleView?>(R.id.titleView).setTitleMsg(R.string.Member_list)
            liveEvent(this@AddMemberActivity, "show", "group_chat_at_list_page")
        } else if (type == 3) {
            findViewById<FilletTextView?>(R.id.tv_invite).setText(R.string.button_ok)
            findViewById<CommonTitleView?>(R.id.titleView).setTitleMsg(R.string.Member_list)
        }

        selectAddAdpter = SelectAddMemberAdapter(this)

        // Preselected members are shown and counted on the button straight away, before any list
        // page arrives.
        if (seletMember != null && seletMember.isNotEmpty()) {
            selectAddAdpter?.setData(seletMember)
            findViewById<View?>(R.id.selectRecyclerView).visibility = View.VISIBLE
            findViewById<View?>(R.id.selectLineView).visibility = View.GONE
            updateInvite()
        }

        findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout).setEnableLoadMore(true)
        // Pull to refresh restarts from the first page, and load more continues from offset.
        findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout).setOnBHRefreshListener(object :
            OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })

        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }

        findViewById<CleanableEditText?>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    if (isSearch && editable.toString().length == 0) {
                        isSearch = false
                    }
                }
            })

        findViewById<FakeBoldTextView?>(R.id.tv_search).setOnClickListener(this)

        findViewById<FilletTextView?>(R.id.tv_invite).setOnClickListener(this)

        findViewById<RecyclerView?>(R.id.selectRecyclerView).setLayoutManager(
            horyzontalLayoutManager
        )
        findViewById<RecyclerView?>(R.id.selectRecyclerView).setAdapter(selectAddAdpter)
        findViewById<RecyclerView?>(R.id.selectRecyclerView)
            .setOverScrollMode(View.OVER_SCROLL_NEVER)
        findViewById<RecyclerView?>(R.id.selectRecyclerView).setNestedScrollingEnabled(false)
        // Enter and the keyboard search key both run clickSearch. Other keys pass through unless
        // isSearch is set.
        findViewById<CleanableEditText?>(R.id.et_search)?.setOnKeyListener { view, keyCode, event ->
            if (isSearch) {
                return@setOnKeyListener true
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                clickSearch();
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    override fun isNeedLec(): View? {
        return findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)
    }

    /**
     * Routes taps on the search text and on the action button. The whole body runs only when
     * FastClickUtils.isFastClick returns true.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FakeBoldTextView?>(R.id.tv_search)) {
                clickSearch()
            } else if (v == findViewById<FilletTextView?>(R.id.tv_invite)) {
                // The action button does nothing while no member is picked. Modes other than 1 and
                // 3 take no branch here.
                if ((selectAddAdpter?.getData()?.size ?: 0) > 0) {
                    if (type == 1) {
                        // A family_info with no role or a role of 0 or below, together with family
                        // type 1, shows a dialog built with setCancelable(false). In that case
                        // invite runs only from its confirm button.
                        if (family_info != null && (family_info?.role
                                ?: 0) <= 0 && (family_info?.type ?: 0) == 1
                        ) {
                            GLAlertDialog.Builder(
                                this@AddMemberActivity
                            )
                                .setCancelable(false)
                                .setMessage(getString(R.string.The_vertification_request_has_been_activited))
                                .setConfirm(R.string.Confirm) {
                                    invite()
                                }
                                .show()
                        } else {
                            invite()
                        }
                    } else if (type == 3) {
                        // Mode 3 posts the picked list as GiftSelectMemberEvent, or an empty list
                        // if the cast gives null, then leaves the screen.
                        val list: ArrayList<MemberJson>? = selectAddAdpter?.getData() as ArrayList<MemberJson>?
                        EventBus.getDefault().post(GiftSelectMemberEvent(list ?: ArrayList()))
                        onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Collects the id of each picked member, using 0 for a null entry or id, and sends them all in
     * one family invite request.
     */
    fun invite() {
        val list: ArrayList<Long> = ArrayList<Long>()
        if (selectAddAdpter != null && selectAddAdpter?.getData() != null) {
            for (bean in selectAddAdpter?.getData()!!) {
                list.add(bean?.id ?: 0)
            }
        }
        // The request uses the family_id field resolved in initView.
        // The screen closes only after a successful response.
        familyApi.invite(family_id, list, 0)
            .mainThread()
            .compose(bindUntilEvent<FamilyInviteJson?>())
            .progressSubscribe(context = this, onNext = { invite: FamilyInviteJson? ->
                ToastUtil.showLENGTH_LONG_CENTER(R.string.The_invitation_has_been_sent_successfully)
                finish()
            })

    }

    /**
     * Trims characters up to the space code from both ends, so "  Ann " becomes "Ann". A field of
     * only spaces does nothing.
     */
    fun clickSearch() {
        val content: String = findViewById<CleanableEditText?>(R.id.et_search).getText().toString()
        val name: String = content.trim { it <= ' ' }

        if (name.isEmpty()) {
            return
        }

        // The ids already picked go to the search screen along with the query. A member with a
        // null id is sent as 0.
        val selectIds = LongArray(selectAddAdpter!!.getData().size)
        var i = 0
        for (json in selectAddAdpter!!.getData()!!) {
            selectIds[i++] = json?.id ?: 0
        }

        AddSearchMemberActivity.open(type, this, name, selectIds, group_id)
        // Clearing the field after opening the search lets the afterTextChanged watcher reset
        // isSearch.
        findViewById<CleanableEditText?>(R.id.et_search).setText("")
    }

    /**
     * Requests one page for the current mode and hands the result to setData, or calls showError
     * on failure.
     */
    fun getList(isRefresh: Boolean) {
        // The loading state shows only while the list has no rows, so existing rows stay visible
        // during a refresh or load more.
        if (!(adapter != null && adapter?.getData() != null && adapter?.getData()!!.isNotEmpty())) {
            getEmptyView()?.showLoading()
        }

        if (type == 1) {
            // Mode 1 reads the recent chat list. A refresh passes a null cursor, and load more
            // passes the stored offset.
            groupApi.recentlyChatList(type, if (isRefresh) null else offset, group_id)
                .mainThread()
                .compose(bindUntilEvent<RecentlyChatListJson?>())
                .progressSubscribe(onNext = { flatResponseEntity: RecentlyChatListJson? ->
                    setData(
                        isRefresh,
                        flatResponseEntity?.list,
                        flatResponseEntity?.offset,
                        flatResponseEntity?.more
                    )
                }, onError = {
                    showError()
                })
        } else {
            // All other modes use atList with 0 for mode 2 and 1 for anything else, so mode 3 and
            // an unset mode share one request.
            groupApi.atList(if (type == 2) 0 else 1, group_id, if (isRefresh) null else offset)
                .mainThread()
                .compose(bindUntilEvent<RecentlyChatListJson?>())
                .progressSubscribe(onNext = { flatResponseEntity: RecentlyChatListJson? ->
                    setData(
                        isRefresh,
                        flatResponseEntity?.list,
                        flatResponseEntity?.offset,
                        flatResponseEntity?.more
                    )
                }, onError = {
                    showError()
                })
        }
    }

    /**
     * Applies a page. A refresh replaces the rows, a later page is appended only when it has rows,
     * and the more flag decides how the footer and load more end.
     */
    fun setData(isRefresh: Boolean, list: List<MemberJson?>?, offset: Long?, more: Boolean?) {
        // In mode 2 the current account is removed from each page, so the user is never listed.
        if (type == 2 && list != null && list.isNotEmpty()) {
            val it = list.iterator() as MutableIterator<MemberJson?>
            while (it.hasNext()) {
                val json: MemberJson = it.next()!!
                if (AccountManager.getInstance().isSelf(json.id)) {
                    it.remove()
                }
            }
        }
        // Stored even when null, so the next load more sends whatever cursor this page returned.
        this.offset = offset
        if (isRefresh) {
            adapter?.setData(list)
            // In mode 2, a family_info role of 1 or 2 adds a leading MemberJson with id -1, and
            // addMember logs picking it as "all".
            if (type == 2 && (family_info?.role == 1 || family_info?.role == 2)) {
                adapter?.insertFirst(MemberJson(-1))
            }
            showEmpty()
        } else if (list != null && list.isNotEmpty()) adapter?.addData(list) // 加载更多
        // A null or false more ends paging. Example: 5 rows in total leave the footer text empty,
        // while 7 or more show the no more data string.
        if (more != true) {
            if ((adapter?.getData()?.size ?: 0) < 7) {
                adapter?.setNo_more_data("")
            } else {
                adapter?.setNo_more_data(getString(R.string.no_more_data))
            }
            findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
        } else findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishLoadMore()
    }

    /**
     * The first load runs here, once the window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getList(true)
    }

    /**
     * Ends the refresh spinner, and shows the empty view only when the adapter holds no rows.
     */
    private fun showEmpty() {
        findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishRefresh()
        if (adapter != null && adapter?.getData() != null && adapter?.getData()!!.isNotEmpty()) getEmptyView()?.hideEmpty()
        else getEmptyView()?.showEmpty()
    }

    /**
     * Stops both the refresh and load more spinners. Rows already shown stay, and the error view
     * appears only when there are none.
     */
    private fun showError() {
        findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishRefresh()
        findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishLoadmoreWithError()
        if (adapter != null && adapter?.getData() != null && adapter?.getData()!!.isNotEmpty()) getEmptyView()?.hideEmpty()
        else getEmptyView()?.showError()
    }

    /**
     * Handles choices made on the search screen on the main thread. An event with isAdd true adds
     * its member; every other event removes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addSearchMemberEvent(event: AddSearchMemberEvent?) {
        if (event != null && event.isAdd) {
            addMember(event.memberJson)
        } else {
            removeMember(event?.memberJson)
        }
    }

    /**
     * Modes other than 2 add the member to the picked bar, show the bar in place of the divider
     * line, scroll toward its end and refresh the button.
     */
    fun addMember(memberJson: MemberJson?) {
        if (type != 2) {
            if (selectAddAdpter?.getData() == null) {
                return
            }
            selectAddAdpter?.addData(memberJson)
            findViewById<View?>(R.id.selectRecyclerView).visibility = View.VISIBLE
            findViewById<View?>(R.id.selectLineView).visibility = View.GONE
            horyzontalLayoutManager.smoothScrollToPosition(
                findViewById<RecyclerView?>(R.id.selectRecyclerView),
                RecyclerView.State(),
                selectAddAdpter?.getData()?.size ?: 0
            )
            selectAddAdpter?.notifyDataSetChanged()
            updateInvite()
        } else {
            // Mode 2 is a single pick: the choice is posted as ChatGroupAssociateYouEvent with
            // true, and the screen closes without using the picked bar.
            findViewById<FilletTextView?>(R.id.tv_invite).visibility = View.GONE
            findViewById<CommonTitleView?>(R.id.titleView).setTitleMsg(R.string.Member_list)
            val map: MutableMap<String, Any?> =
                HashMap()
            map["type"] =
                if (memberJson != null && memberJson.id == -1L) "all" else "individual"
            liveEvent(this@AddMemberActivity, "click", "group_chat_at_list_click", map)

            EventBus.getDefault().post(ChatGroupAssociateYouEvent(memberJson, true))
            finish()
        }
    }

    /**
     * Removes only the first picked entry whose id equals the given member's id. When nothing is
     * left, it hides the bar and shows the divider again.
     */
    fun removeMember(memberJson: MemberJson?) {
        val iterator = selectAddAdpter!!.getData().iterator()
        while (iterator.hasNext()) {
            val json = iterator.next()
            if (memberJson?.id == json?.id) {
                iterator.remove()
                break
            }
        }
        if (selectAddAdpter!!.getData().isEmpty()) {
            findViewById<View?>(R.id.selectRecyclerView).visibility = View.GONE
            findViewById<View?>(R.id.selectLineView).visibility = View.VISIBLE
        }
        selectAddAdpter?.notifyDataSetChanged()
        updateInvite()
    }

    /**
     * Gives the main list the current selection and redraws it. In modes 1 and 3 it then sets the
     * button label and selected state from the count.
     */
    fun updateInvite() {
        if (adapter != null) {
            adapter?.selectMember = selectAddAdpter!!.getData()
        }
        adapter?.notifyDataSetChanged()
        if (type == 1) {
            if ((selectAddAdpter?.getData()?.size ?: 0) == 0) {
                findViewById<FilletTextView?>(R.id.tv_invite).setText(R.string.Invite)
                findViewById<FilletTextView?>(R.id.tv_invite).setSelected(false)
            } else {
                // Example: with 3 picked members in mode 1, the label reads the Invite string
                // followed by "(3)" and the button is selected. With none picked, it shows the
                // plain string and is not selected.
                findViewById<FilletTextView?>(R.id.tv_invite).text =
                    getString(R.string.Invite) + "(" + (selectAddAdpter?.getData()?.size
                        ?: 0) + ")"
                findViewById<FilletTextView?>(R.id.tv_invite).setSelected(true)

            }
        } else if (type == 3) {
            if ((selectAddAdpter?.getData()?.size ?: 0) == 0) {
                findViewById<FilletTextView?>(R.id.tv_invite).setText(R.string.button_ok)
                findViewById<FilletTextView?>(R.id.tv_invite).setSelected(false)
            } else {
                findViewById<FilletTextView?>(R.id.tv_invite).text =
                    getString(R.string.button_ok) + "(" + (selectAddAdpter?.getData()?.size
                        ?: 0) + ")"
                findViewById<FilletTextView?>(R.id.tv_invite).setSelected(true)

            }
        }
    }
}
