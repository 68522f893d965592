/*
 * Shows a bottom sheet that lists the onlookers of the current room so the user can invite them,
 * with an optional broadcast card above the list. Construction picks the title and analytics event
 * from needPublisher, connects the refresh layout's refresh and load-more callbacks to getData,
 * and loads the first page. getData fetches a page from the current offset. On refresh it rebuilds
 * the adapter's rows, and on load-more it appends them, then hands off to showEmpty or showError.
 * The inner adapter picks a holder from each item's type, and onlooker rows send an invite request
 * and switch their button to the invited state.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.OnlookerItemJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.GendeLinearLayout
import kotlinx.android.synthetic.main.sheet_live_invite_broadcast.view.*

//邀请开播
class LiveBottomInviteBroadCastSheet(activity: Activity, from: String = "release_after", needPublisher: Boolean = false) : BaseBottomSheet(activity), View.OnClickListener {

    //是否需要展示开播相关项目
    var needPublisher = needPublisher
    // Created on first use and shared by the list request in getData and the invite request in
    // OnLookersHolder.
    private val roomApi: RoomApi by lazy { RoomApi() }
    // Assigned once in init before the first getData, so the null-safe calls elsewhere only matter
    // if that order changes.
    var adapter: OnLookersAdapter? = null
    // Paging cursor. It is reset to 0 on refresh and replaced by the server's returned offset
    // after each successful page, so the next load-more continues where the last page ended.
    var offset = 0

    override fun onClick(v: View) {
    }

    // In publisher mode the "show" event is logged with an empty map. Otherwise the map carries
    // the from value, which defaults to "release_after".
    init {
        val map = HashMap<String, Any?>()
        if (needPublisher) {
            liveEvent(context, "show", "broadcast_success", map)
            findViewById<FakeBoldTextView>(R.id.tv_song_list).text = resources.getString(R.string.one_click_broadcast)
        } else {
            map["from"] = from
            liveEvent(context, "show", "watching_people", map)
            findViewById<FakeBoldTextView>(R.id.tv_song_list).text = resources.getString(R.string.Watch_broadcast)
        }
        adapter = OnLookersAdapter(context)
        refreshlayout?.setAdapter(adapter)
        refreshlayout?.setAccentColor(ContextCompat.getColor(context, R.color.CT_4))
        // Load-more is enabled here, while the first page is requested by the direct getData(true)
        // call at the end of init rather than through onRefresh.
        refreshlayout?.apply {
            setEnableLoadMore(true)
            setNeedOnlyFooterView(true)
            finishRefresh()
            setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getData(true)
                }

                override fun onLoadMore() {
                    getData(false)
                }
            })
        }
        // A retry from the empty or error view restarts from offset 0, the same as a
        // pull-to-refresh.
        emptyView?.setOnRefreshClick {
            getData(true)
        }
        // Makes the empty view's background fully transparent.
        emptyView?.setBackgroundColor(Color.parseColor("#00000000"))
        getData(true)
    }

    // Loads one page of onlookers. isRefresh=true replaces the list starting at offset 0, and
    // false appends the page that follows the stored offset.
    fun getData(isRefresh: Boolean) {
        // The loading state is shown only while nothing is listed, so a load-more on a filled list
        // does not cover the rows.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showLoading()
        }
        if (isRefresh) {
            offset = 0
        }
        // Results arrive on the main thread and are bound to the sheet's lifecycle. Each handler
        // returns early when refreshlayout is null so that it does not touch the views.
        roomApi.onlookersList(offset, RoomInstance.getInstance().roomId).mainThread().compose(bindUntilEvent()).progressSubscribe(onNext = {
            if (refreshlayout == null) return@progressSubscribe
            offset = it.offset
            if (isRefresh) {
                // Drops the old rows before the list is rebuilt from this response.
                adapter?.data = emptyList()
                // Publisher mode with a returned broadcast adds three rows before the onlookers: a
                // type 2 title, the type 3 broadcast card, and a type 1 title. For example, a
                // broadcast with 5 onlookers gives 8 rows.
                if (it.broadcast != null && needPublisher) {
                    adapter?.data?.add(OnlookerItemJson(type = 2))
                    adapter?.data?.add(OnlookerItemJson(type = 3, broadcast = it.broadcast))
                    adapter?.data?.add(OnlookerItemJson(type = 1))
                }
                it.list?.let {
                    adapter?.data?.addAll(it)
                }
                refreshlayout?.finishRefresh()
            } else {
                // Load-more only appends the new page. The rows before it, including the broadcast
                // rows, stay in place.
                adapter?.addData(it.list)
            }
            showEmpty()
            if (it.more) {
                refreshlayout?.finishLoadMore()
            } else {
                // An empty list gets a blank footer text so that only the empty view speaks. A
                // filled list gets the "no more data" footer, pushed down 50dp in publisher mode.
                if (adapter?.data?.size ?: 0 == 0) {
                    adapter?.setNo_more_data("")
                } else {
                    if (needPublisher) {
                        adapter?.setFooterPaddingTop(UIUtils.dpToPx(50f))
                    }
                    adapter?.setNo_more_data(resources.getString(R.string.no_more_data))
                }
                refreshlayout?.finishLoadMoreWithNoMoreData()
            }
        }, onError = {
            if (refreshlayout == null) return@progressSubscribe
            showError()
        })
    }


    // Ends the refresh, then chooses between the empty placeholder and the list by whether the
    // adapter holds any rows.
    fun showEmpty() {
        refreshlayout?.finishRefresh()
        if (adapter?.data.isNullOrEmpty()) {
            val empty_icon = R.drawable.ic_empty_song
            emptyView?.showEmpty(resources.getString(R.string.No_broadcast), empty_icon)
        } else {
            emptyView?.hideEmpty()
        }
    }

    // Ends both refresh and load-more, the latter with an error. The error view appears only when
    // nothing is listed, so a failed load-more keeps the existing rows visible.
    fun showError() {
        refreshlayout?.finishRefresh()
        if (refreshlayout == null) return
        refreshlayout?.finishLoadmoreWithError()
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    // Hands the refresh layout to BaseBottomSheet through this override.
    override fun isNeedLec(): View {
        return refreshlayout
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_invite_broadcast
    }

    // The view type is the item's own type field. Types 1 and 2 share the item_topic layout and
    // differ only in their text, type 3 is the broadcast card, and any other value becomes an
    // onlooker row.
    inner class OnLookersAdapter(context: Context) : HeaderAdapter<OnlookerItemJson>(context) {
        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<OnlookerItemJson> {
            when (viewType) {
                1 -> {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_topic, parent, false)
                    return LookerTopicHolder(view)
                }
                2 -> {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_topic, parent, false)
                    return PublisherTopicHolder(view)
                }
                3 -> {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_publisher, parent, false)
                    return PublisherHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_onlookers, parent, false)
                    return OnLookersHolder(view)
                }
            }
        }

        override fun getViewType(position: Int): Int {
            return data[position].type
        }

        /**
         * Binds the element at this position from the adapter's list to the holder.
         */
        override fun onBindAdapterViewHolder(holder: BaseViewHolder<OnlookerItemJson>?, position: Int) {
            holder?.bind(mDataList.get(position), position)
        }

        /**
         * Title row shown above the onlookers in publisher mode.
         */
        inner class LookerTopicHolder(view: View) : BaseViewHolder<OnlookerItemJson>(view) {
            val tvTopic = view.findViewById<TextView>(R.id.tv_topic)
            override fun bind(item: OnlookerItemJson?, position: Int) {
                tvTopic.text = itemView.resources.getString(R.string.invite_lookers)
            }
        }

        /**
         * Title row shown above the broadcast card.
         */
        inner class PublisherTopicHolder(view: View) : BaseViewHolder<OnlookerItemJson>(view) {
            val tvTopic = view.findViewById<TextView>(R.id.tv_topic)
            override fun bind(item: OnlookerItemJson?, position: Int) {
                tvTopic.text = itemView.resources.getString(R.string.See_broadcast)
            }
        }

        /**
         * One onlooker with an avatar, a name, gender, up to two labels, an optional sign and an
         * invite button.
         */
        inner class OnLookersHolder(view: View) : BaseViewHolder<OnlookerItemJson>(view) {
            val avaLooker = view.findViewById<AvatarView>(R.id.ava_looker)
            val tvName = view.findViewById<TextView>(R.id.tv_name)
            val gendeLinearLayout = view.findViewById<GendeLinearLayout>(R.id.gendeLinearLayout)
            val tvLabel = view.findViewById<TextView>(R.id.tv_label)
            val tvInvite = view.findViewById<TextView>(R.id.tv_invite)
            val tvBrief = view.findViewById<TextView>(R.id.tv_brief)
            /**
             * The item currently bound. Holders are recycled, so the click handler reads this
             * field at click time instead of capturing an item at creation.
             */
            var myItem: OnlookerItemJson? = null

            init {
                // A selected button means the user can still be invited. clickedItem pins the item
                // that was clicked, so a late response marks that item as invited and changes the
                // button only if the holder still shows it.
                tvInvite.setOnClickListener {
                    if (!it.isSelected) return@setOnClickListener
                    val user_o_mid = myItem?.member?.id
                    val clickedItem = myItem
                    roomApi.inviteOnlookers(user_o_mid).mainThread().progressSubscribe(onNext = {
                        clickedItem?.isInvite = false
                        if (myItem === clickedItem) {
                            tvInvite.isSelected = false
                            tvInvite.text = itemView.resources.getString(R.string.Invited)
                        }
                    })
                    val map = HashMap<String, Any?>()
                    map["user_o_mid"] = user_o_mid
                    // The click event is logged as soon as the request is sent and does not depend
                    // on whether the request succeeds.
                    liveEvent(mContext, "click", "invite", map)
                }
                // Lets the brief's background flip in right-to-left layouts.
                tvBrief.background.isAutoMirrored = true
            }

            override fun bind(item: OnlookerItemJson?, position: Int) {
                myItem = item
                // A null isInvite is treated as invitable.
                tvInvite.isSelected = item?.isInvite ?: true
                if (tvInvite.isSelected) {
                    tvInvite.text = itemView.resources.getString(R.string.Invite)
                } else {
                    tvInvite.text = itemView.resources.getString(R.string.Invited)
                }
                avaLooker.setAvatar(item?.member)
                tvName.text = item?.member?.name
                // gender_fixed is forced to 0 when the row shows the current user.
                val gender = item?.member?.gender ?: 0
                val user_id = item?.member?.id
                val gender_fixed = if (!HiyaBase.isSelf(user_id)) {
                    item?.member?.gender_fixed ?: 0
                } else {
                    0
                }
                gendeLinearLayout.setGender(gender, 1, gender_fixed)
                // The label list is changed in place on the item. The joined-days label is added
                // only when there are fewer than two labels and it is not already present, so
                // rebinding does not add it twice.
                if (item?.impressions.isNullOrEmpty()) {
                    item?.impressions = ArrayList()
                }
                val joinedLabel = itemView.context.getString(R.string.Joined_for_days, (item?.joined_days ?: 0).toString())
                if (item?.impressions!!.size < 2 && item.impressions?.contains(joinedLabel) != true) {
                    item.impressions?.add(joinedLabel)
                }
                // Keeps at most two labels. For example, ["A","B","C"] becomes ["A","B"], and
                // ["A"] with joined_days 12 becomes ["A", joined label for 12].
                while (item.impressions!!.size > 2) {
                    item.impressions!!.removeLast()
                }
                // After the steps above the list holds at least one label, so index 0 always
                // resets the text left over from a previous binding before the rest are joined
                // with " | ".
                item.impressions?.forEachIndexed { index, s ->
                    if (index != 0) {
                        tvLabel.text = "${tvLabel.text} | $s"
                    } else {
                        tvLabel.text = s
                    }
                }
                // Each "|" gets its own one-character CL_1 color span. For example, in "A | B" the
                // span covers index 2.
                val nem = tvLabel.text
                var index = nem.indexOf("|")
                val spanned = SpannableString(nem)
                while (index != -1) {
                    spanned.setSpan(ForegroundColorSpan(itemView.resources.getColor(R.color.CL_1)), index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    index = nem.indexOf("|", index + 1)
                }
                tvLabel.text = spanned

                // With a sign, the brief is shown and the avatar is top-aligned to ll_content with
                // no bottom constraint. Without one, the avatar is constrained to both the top and
                // bottom of cl_root.
                if (item.member?.sign?.isNNNEmpty() == true) {
                    tvBrief.visibility = View.VISIBLE
                    tvBrief.text = item.member?.sign
                    val layoutParams = avaLooker.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    layoutParams.topToTop = R.id.ll_content
                    avaLooker.layoutParams = layoutParams
                } else {
                    tvBrief.visibility = View.GONE
                    val layoutParams = avaLooker.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToBottom = R.id.cl_root
                    layoutParams.topToTop = R.id.cl_root
                    avaLooker.layoutParams = layoutParams
                }
            }
        }

        /**
         * Draws the broadcast card from item.broadcast. Only the large background is set when
         * broadcast is null.
         */
        inner class PublisherHolder(view: View) : BaseViewHolder<OnlookerItemJson>(view) {
            val wivBg = view.findViewById<WebImageView>(R.id.wiv_bg)
            val wivBgBig = view.findViewById<WebImageView>(R.id.wiv_bg_big)
            val wivTopic = view.findViewById<WebImageView>(R.id.wiv_topic)
            val tvTopic = view.findViewById<TextView>(R.id.tv_topic)
            val avSelf = view.findViewById<AvatarView>(R.id.av_self)
            val ivGender = view.findViewById<ImageView>(R.id.iv_gender)
            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            val tvTags = view.findViewById<TextView>(R.id.tv_tags)
            val wivExplainIcon = view.findViewById<WebImageView>(R.id.wiv_explain_icon)
            val tvExplainText = view.findViewById<TextView>(R.id.tv_explain_text)
            override fun bind(item: OnlookerItemJson?, position: Int) {
                val broadcastItem = item?.broadcast
                wivBgBig.setActualImageResource(R.drawable.ic_broadcast_bg)
                broadcastItem?.let {
                    wivBg.setImageURI(broadcastItem.topic_bg)
                    wivTopic.setImageURI(broadcastItem.img)
                    tvTopic.text = broadcastItem.topic
                    tvTopic.setTextColor(ColorUtils.parseColor(broadcastItem.topic_text_color))
                    avSelf.setAvatar(broadcastItem.member?.avatar_urls)
                    // Gender 1 shows the girl icon and 2 the boy icon. Any other value hides the
                    // icon but keeps its space.
                    when (broadcastItem.member?.gender) {
                        1 -> {
                            ivGender.visibility = View.VISIBLE
                            ivGender.setImageResource(R.drawable.ic_girl)
                        }
                        2 -> {
                            ivGender.visibility = View.VISIBLE
                            ivGender.setImageResource(R.drawable.ic_boy)
                        }
                        else ->
                            ivGender.visibility = View.INVISIBLE
                    }
                    tvContent.text = broadcastItem.desc
                    // With fewer than two impressions the joined label comes first, followed by
                    // every impression's words. For example, one impression "Singer" gives [joined
                    // label, "Singer"], and a null list gives only the joined label. With two or
                    // more, only the first two impressions' words are used.
                    val tag = ArrayList<String>()
                    val size = broadcastItem.member?.impressions?.size?:0
                    if (size < 2) {
                        tag.add(itemView.context.getString(R.string.Joined_for_days, (broadcastItem.member?.joined_days ?: 0).toString()))
                        broadcastItem.member?.impressions?.forEach {
                            tag.add(it.words ?: "")
                        }
                    } else {
                        for (i in 0 until 2){
                            tag.add(broadcastItem.member?.impressions?.get(i)?.words ?: "")
                        }
                    }
                    // The tag list always holds at least one entry, so index 0 replaces any
                    // earlier text before the rest are joined with " | ".
                    tag.forEachIndexed { index, s ->
                        if (index != 0) {
                            tvTags.text = "${tvTags.text} | $s"
                        } else {
                            tvTags.text = s
                        }
                    }
                    val nem = tvTags.text
                    var index = nem.indexOf("|")
                    val spanned = SpannableString(nem)
                    // Colors each separator with CL_3, the same way as the onlooker labels.
                    while (index != -1) {
                        spanned.setSpan(ForegroundColorSpan(itemView.resources.getColor(R.color.CL_3)), index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        index = nem.indexOf("|", index + 1)
                    }
                    tvTags.text = spanned

                    // Fills in the explanation icon and text from the broadcast.
                    wivExplainIcon.setImageURI(broadcastItem.explain_icon)
                    tvExplainText.text = broadcastItem.explain_text
                }

            }
        }
    }


}
