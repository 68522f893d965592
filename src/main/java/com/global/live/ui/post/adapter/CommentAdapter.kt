/*
 * Shows a post's comments as list rows with avatar, name, time and text. A reply gets a "Reply"
 * prefix with a tappable name, and mentioned users get coloured tappable spans. Tapping the avatar
 * or name opens that user's profile. Tapping the row or text opens a delete sheet for one's own
 * comment, or hands the comment to a FilldataCallback host for replying. A long press opens a
 * report/delete sheet. Neither sheet deletes anything itself: Delete calls the `delete` callback,
 * which the owner must set.
 */
package com.global.live.ui.post.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.global.base.json.post.CommentJson
import com.global.base.json.post.FeedJson
import com.global.base.utils.DateUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.SpanUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.common.AppController
import com.global.live.ui.post.FilldataCallback
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.ReportUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet

import kotlinx.android.synthetic.main.item_post_comment.view.*

import org.json.JSONObject

class CommentAdapter(context: Context) : HeaderAdapter<CommentJson>(context) {

    var from:String?=null
    /**
     * The post these comments belong to. Its author's mid lets that author delete other people's
     * comments in report(). While null, only a comment's own author is offered Delete.
     */
    var feed: FeedJson? = null
    /**
     * Receives the comment id and adapter position when Delete is chosen in either sheet. If it is
     * left null, choosing Delete does nothing.
     */
    var delete: ((id: Long?, position: Int?) -> Unit)? = null
    /**
     * Every row uses the same layout, so one view type is enough.
     */
    override fun getViewType(position: Int): Int {
        return 0;
    }

    /**
     * Builds the options from who is viewing. Report is offered only for comments by others.
     * Delete is offered to the comment's author or the post's author. For example, a post author
     * long-pressing someone else's comment gets both options, and long-pressing their own comment
     * gets Delete only.
     */
    fun report(
        fid: Long? = null,
        cid: Long? = null,
        cMid: Long?,
        position: Int? = null
    ) {
        val data = ArrayList<BaseSelectBottomSheet.OptionItem>()
        if (!AccountManager.getInstance().isSelf(cMid)) {
            data.add(
                BaseSelectBottomSheet.OptionItem(
                    AppController.instance?.getString(R.string.Report),
                    R.string.Report
                )
            )
        }
        if (AccountManager.getInstance().isSelf(cMid) || AccountManager.getInstance()
                .isSelf(feed?.post?.member?.mid)
        ) {
            data.add(
                BaseSelectBottomSheet.OptionItem(
                    AppController.instance?.getString(R.string.Delete),
                    R.string.Delete, ContextCompat.getColor(mContext, R.color.live_CT_2)
                )
            )
        }
        // The cast throws if the adapter was built with a non-Activity context. The sheet returns
        // the string resource id as the tag, so the same ids label the options and select the
        // branch.
        val sheet = SelectBottomSheet(mContext as Activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
            override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                when (tag) {
                    R.string.Report -> {
                        ReportUtils.report(
                            mContext,
                            "feed_comment",
                            fid = fid,
                            cid = cid
                        )
                    }
                    R.string.Delete -> {
                        delete?.invoke(cid, position)
                    }
                }
            }
        })
        sheet.addItems(data)
        sheet.showOption()
    }

    /**
     * Sheet with Delete as its only option, opened when the current user taps their own comment.
     */
    fun delete(
        cid: Long? = null,
        position: Int? = null
    ) {
        val data = ArrayList<BaseSelectBottomSheet.OptionItem>()
        data.add(
            BaseSelectBottomSheet.OptionItem(
                AppController.instance?.getString(R.string.Delete),
                R.string.Delete, ContextCompat.getColor(mContext, R.color.live_CT_2)
            )
        )
        val sheet = SelectBottomSheet(mContext as Activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
            override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                when (tag) {
                    R.string.Delete -> {
                        delete?.invoke(cid, position)
                    }
                }
            }
        })
        sheet.addItems(data)
        sheet.showOption()
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CommentJson> {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_post_comment, parent, false);
        return Holder(itemView)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<CommentJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class Holder(itemView: View) : BaseViewHolder<CommentJson>(itemView),
        View.OnClickListener, View.OnLongClickListener {
        /**
         * The comment last bound to this row. A null item passed to bind returns before assigning,
         * so the previous value stays, and click handlers ignore taps while this is still null.
         */
        var mItem: CommentJson? = null

        init {
            with(itemView) {
                tv_comment_content.setOnClickListener(this@Holder);
                setOnClickListener(this@Holder)
                avatar_view.setOnClickListener(this@Holder);
                tv_name.setOnClickListener(this@Holder)
                tv_comment_content.setOnLongClickListener(this@Holder)
                setOnLongClickListener(this@Holder)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(item: CommentJson?, position: Int) {
            mItem = item ?: return
            with(itemView) {
                avatar_view.setAvatar(item.member)
                tv_name.text = item.member?.name ?: ""
                // For a reply, the text becomes "<Reply> <name>:<text>" and only the name part
                // gets the clickable span.
                if (item.reply_member != null) {
                    val reply = mContext.getString(R.string.Reply)
                    // drop embedding marks from the name, then wrap it in the one for the current layout direction
                    val replyName =
                        (item.reply_member?.name?.replace("\u202a", "")?.replace("\u202b", ""))
                            ?: ""
                    // The mark is prepended inside replyNameFinal, so the span length below counts
                    // it.
                    val replyNameFinal = if (RtlUtils.isRtl()) {
                        " \u202b$replyName"
                    } else {
                        " \u202a$replyName"
                    }
                    val content = "$reply$replyNameFinal:${item.text}"
                    val se = SpannableString(content)
                    val start = reply.length
                    // Example with a reply string of "Reply" and the name Ann in LTR:
                    // replyNameFinal is space, mark, "Ann" (5 chars). The span then covers 5 to
                    // 10, which is the space, mark and name but not the colon.
                    val l = start + replyNameFinal.length
                    // A missing reply member id becomes 0. With inclusive flags, characters
                    // inserted at either edge join the span.
                    se.setSpan(
                        NickSpan(
                            ContextCompat.getColor(
                                mContext,
                                R.color.CC_34
                            ),
                            item.reply_member?.mid ?: 0L,
                            item.fid
                        ),
                        start, l,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    tv_comment_content.text = se
                } else {
                    tv_comment_content.text = item.text ?: ""
                }
                // ct is in seconds and is converted to milliseconds. A missing ct formats as time
                // 0.
                tv_comment_time.text = DateUtils.getTimeFormatBar((item.ct ?: 0L) * 1000L)
                item.at_users?.let {
                    // Building on the current text keeps the reply span, because
                    // SpannableStringBuilder copies the spans of the Spanned text it is given.
                    val s = SpannableStringBuilder(tv_comment_content.text)
                    it.forEach(label@{ u ->
                        val cs =
                            SpanUtils.ColorSpan(resources.getColor(R.color.CM)) {
                                UserDetails3Activity.open(context, id = u.mid ?: 0L, from = 32)
                            }
                        val name = u.name ?: return@label
                        // indexOf finds only the first match, so a repeated name gets one span and
                        // a name absent from the text is skipped. Each search runs on the updated
                        // builder, so marks inserted for earlier names are already counted.
                        val index = s.indexOf(name)
                        val endIndex = index + name.length
                        var indexOffset = 0
                        // in RTL, isolate the mentioned name so it keeps its own direction
                        if (RtlUtils.isRtl() && index >= 0) {
                            // Example: "hi Bob" gives index 3 and endIndex 6. Inserting at 3 moves
                            // Bob to 4..6, the closing mark goes in at 7, and the span is set on
                            // 4..7.
                            indexOffset = 1
                            s.insert(index, "\u2067");
                            s.insert(endIndex + 1, "\u2069")
                        }
                        if (index >= 0) {
                            s.setSpan(
                                cs,
                                index + indexOffset,
                                endIndex + indexOffset,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    })
                    tv_comment_content.text = s
                }
            }
        }

        /**
         * A click is handled only when isFastClick returns true.
         */
        override fun onClick(p0: View) {
            if (mItem == null) return
            if (!FastClickUtils.isFastClick()) return
            if (p0 == itemView.avatar_view || p0 == itemView.tv_name) {
                UserDetails3Activity.open(
                    mContext,
                    id = mItem?.member?.mid ?: 0L,
                    from = 16,
                    fromPostId = mItem?.fid ?: 0L
                )
            } else {
                // Tapping one's own comment offers deletion instead of a reply. If the host is not
                // a FilldataCallback, tapping someone else's comment does nothing.
                if (AccountManager.getInstance().isSelf(mItem?.member?.mid)) {
                    delete(mItem?.cid, getAdapterPosition())
                } else if (mContext is FilldataCallback) {
                    (mContext as FilldataCallback).setReplyComment(mItem)
                    (mContext as FilldataCallback).showSoftInput(null)
                }
            }
        }

        /**
         * Returning true consumes the long press, so the click listener does not also fire. The
         * press is consumed even when no item is bound.
         */
        override fun onLongClick(v: View?): Boolean {
            mItem?.run {
                report(
                    fid = fid,
                    cid = cid,
                    cMid = mItem?.member?.mid,
                    position = getAdapterPosition()
                )
            }
            return true
        }
    }

    /**
     * Clickable span over the replied-to name. It opens that user's profile with from = 16 and the
     * post id, defaulting the id to 0 when fid is null.
     */
    inner class NickSpan(val color: Int, val id: Long, val fid: Long?) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (FastClickUtils.isFastClick()) {
                UserDetails3Activity.open(
                    mContext,
                    id,
                    from = 16,
                    fromPostId = fid ?: 0L
                )
            }
        }

        /**
         * Runs after the default link styling and replaces it: the underline is removed and the
         * given colour is applied.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }
}
