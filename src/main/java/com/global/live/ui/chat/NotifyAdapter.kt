/*
 * Binds notification rows and routes taps on them. The adapter inflates item_notify for each row
 * and hands the item and its position to NotifyHolder. The holder picks texts, a post preview and
 * an optional action button from the item's kind and from the mentioned user's atted value. It
 * stores the last bound item and position in mItem and mPosition, so the click listeners set once
 * in init act on whichever row the holder shows at tap time. Each tap except one on the cover
 * first logs a notification_item event carrying the adapter's tab, then opens a screen or sends a
 * follow request.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.json.live.NotifyJson
import com.global.base.utils.DateUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.live.view.LiveNotifyTitleView
import com.global.live.ui.post.PostCreateActivity
import com.global.live.ui.post.PostDetailsActivity
import com.global.live.ui.user.MemberLikeListActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.NotificationDialogUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import java.util.HashMap
import org.json.JSONObject

class NotifyAdapter(context: Context) : HeaderAdapter<NotifyJson?>(context) {
    /**
     * Sent as the tab value of every logged click. Nothing in this adapter assigns it, so the
     * owner of the adapter sets it.
     */
    var tab = 0
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<NotifyJson?>?, position: Int) {
        // The holder accepts a null item, so a null entry in the inherited data list still binds.
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<NotifyJson?> {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_notify, parent, false)
        return NotifyHolder(view)
    }

    /**
     * Inner, so it can read tab and mContext and call notifyItemChanged on the adapter.
     */
    inner class NotifyHolder(view: View) : BaseViewHolder<NotifyJson?>(view) {
        val avatar_view: AvatarView
        val tv_nick: LiveNotifyTitleView
        val tv_action: TextView
        val tv_time: TextView
        val fl_post: View
        val wiv_cover: WebImageView
        val tv_content: TextView
        val tv_btn_action: FilletTextView
        /**
         * Rewritten on each bind. The listeners read these fields at click time, and mPosition
         * stays -1 until the first bind.
         */
        var mItem: NotifyJson? = null
        var mPosition = -1
        override fun bind(item: NotifyJson?, position: Int) {
            mItem = item
            mPosition = position
            avatar_view.setAvatar(item?.atted_user)
            // Both branches set the background and padding because holders are recycled. Without
            // the reset, a row would keep the previous row's deleted-comment styling.
            if (item?.is_del_comment == true) {
                tv_action.setBackgroundResource(R.drawable.bg_radius2_cg)
                tv_action.setPadding(UIUtils.dpToPx(4f), 0, UIUtils.dpToPx(4f), 0)
            } else {
                tv_action.setBackgroundResource(R.drawable.bg_white)
                tv_action.setPadding(0, 0, 0, 0)
            }
            when (item?.kind) {
                // Kinds tied to a post show the post preview
                4, 5, 6, 8, 10, 11 -> {
                    fl_post.visibility = View.VISIBLE
                    tv_btn_action.visibility = View.INVISIBLE
                    tv_nick.text = item?.title
                    tv_action.text = item?.desc
                    // With a cover the preview shows the image; otherwise it shows cover_title as
                    // text in the same box.
                    if (!item?.cover.isNullOrEmpty()) {
                        wiv_cover.visibility = View.VISIBLE
                        tv_content.visibility = View.INVISIBLE
                        wiv_cover.setImageURI(item?.cover)
                    } else {
                        wiv_cover.visibility = View.INVISIBLE
                        tv_content.visibility = View.VISIBLE
                        tv_content.text = item?.cover_title
                    }
                }
                else -> {
                    // The preview starts hidden for other kinds, but the block below shows it
                    // again when a cover is present.
                    fl_post.visibility = View.INVISIBLE
                    when (item?.kind) {
                        1 -> {
                            tv_action.text = mContext.resources.getString(R.string.followed_you)
                            // Only kind 1 uses setData for the nickname; every other branch
                            // assigns text directly.
                            tv_nick.setData(item?.atted_user?.name)
                        }
                        7 -> {
                            tv_action.text = mContext.resources.getString(R.string.hope_you_can_update)
                            // Falls back from the user's name to the title, then to an empty
                            // string.
                            tv_nick.text = item?.atted_user?.name ?: item?.title ?: ""
                        }
                        else -> {
                            tv_action.text = item?.desc
                            tv_nick.text = item?.title
                        }
                    }
                    // The button stays hidden unless the item is kind 1, has no cover, and has
                    // atted 0, 1 or 2. For example, kind 1 with no cover and atted 1 shows an
                    // outlined "Follow back" button. Any other atted value leaves it hidden.
                    tv_btn_action.visibility = View.INVISIBLE
                    if (!item?.cover.isNullOrEmpty()) {
                        fl_post.visibility = View.VISIBLE
                        wiv_cover.visibility = View.VISIBLE
                        tv_content.visibility = View.INVISIBLE
                        wiv_cover.setImageURI(item?.cover)
                    } else if (item?.kind == 1) {
                        wiv_cover.visibility = View.INVISIBLE
                        tv_content.visibility = View.VISIBLE
                        when (item?.atted_user?.atted) {
                            0 -> {
                                tv_btn_action.visibility = View.VISIBLE
                                tv_btn_action.text = mContext.resources.getString(R.string.Follow)
                                // Each style branch clears the opposite style first, because a
                                // reused holder may still carry the filled or outlined look of a
                                // previous row.
                                tv_btn_action.filletViewModel.clearColor()
                                tv_btn_action.setTextColor(ContextCompat.getColor(mContext, R.color.CM))
                                tv_btn_action.filletViewModel.setStrokeColor(ContextCompat.getColor(mContext, R.color.CM))
                            }
                            1 -> {
                                tv_btn_action.visibility = View.VISIBLE
                                tv_btn_action.text = mContext.resources.getString(R.string.Follow_back)
                                tv_btn_action.filletViewModel.clearColor()
                                tv_btn_action.setTextColor(ContextCompat.getColor(mContext, R.color.CM))
                                tv_btn_action.filletViewModel.setStrokeColor(ContextCompat.getColor(mContext, R.color.CM))
                            }
                            2 -> {
                                tv_btn_action.visibility = View.VISIBLE
                                tv_btn_action.text = mContext.resources.getString(R.string.chat)
                                tv_btn_action.setTextColor(ContextCompat.getColor(mContext, R.color.live_white))
                                // atted 2 swaps to a filled button with white text, in place of
                                // the outlined follow style.
                                tv_btn_action.filletViewModel.clearStroke()
                                tv_btn_action.filletViewModel.setFillColor(ContextCompat.getColor(mContext, R.color.CM))
                            }
                        }
                    }
                }
            }
            // ct holds seconds and is converted to milliseconds. For example, ct 90 becomes 90000;
            // a missing ct formats as 0.
            tv_time.text = DateUtils.getTimeFormat((item?.ct ?: 0L) * 1000)
        }

        /**
         * Shared by every listener except the cover's, so all item clicks log the same three
         * fields.
         */
        fun eventClick() {
            val data = HashMap<String, Any?>()
            data["tab"] = tab
            data["kind"] = mItem?.kind
            data["user_o_mid"] = mItem?.atted_user?.id
            liveEvent("click", "notification_item", data)
        }

        init {
            avatar_view = view.findViewById(R.id.avatar_view)
            tv_nick = view.findViewById(R.id.tv_nick)
            tv_action = view.findViewById(R.id.tv_action)
            tv_time = view.findViewById(R.id.tv_time)
            fl_post = view.findViewById(R.id.fl_post)
            wiv_cover = view.findViewById(R.id.wiv_cover)
            tv_content = view.findViewById(R.id.tv_content)
            tv_btn_action = view.findViewById(R.id.tv_btn_action)
            // The checks run in order: atted 2 opens chat whatever the kind, then kind 9 opens the
            // profile, and only then does the follow path run.
            tv_btn_action.setOnClickListener {
                eventClick()
                if (mItem?.atted_user?.atted == 2) {
                    // Reaching this line requires atted == 2, which needs a non-null atted_user,
                    // so the !! cannot fail here.
                    ChatProxy.open(mContext, mItem?.atted_user!!)
                } else if (mItem?.kind == 9) {
                    UserDetails3Activity.Companion.open(mContext, mItem?.atted_user?.id ?: 0L, 6)
                    val data = HashMap<String, Any?>()
                    data["user_o_mid"] = mItem?.atted_user?.id
                    liveEvent("click", "like_back", data)
                } else {
                    when (mItem?.atted_user?.atted) {
                        0, 1 -> {
                            val userApi = UserApi()
                            // Copied before the request so the callback updates the row that was
                            // tapped, even if the holder is rebound meanwhile.
                            val item = mItem
                            val position = mPosition
                            mainThread(userApi.attentionAdd(item?.atted_user?.id ?: 0L, "notice")).subscribe({ responseJson: JSONObject? ->
                                item?.atted_user?.atted = 2
                                notifyItemChanged(position)
                                // The cast requires that the adapter was built with an Activity
                                // context.
                                NotificationDialogUtils.openNotificationPermissionDialog(mContext as Activity)
                            }, { e: Throwable ->
                                ToastUtil.showLENGTH_SHORT(e)
                            })
                        }
                    }
                    val data = HashMap<String, Any?>()
                    data["user_o_mid"] = mItem?.atted_user?.id
                    liveEvent("click", "follow_back", data)
                    ToastUtil.showLENGTH_SHORT(R.string.followed_successfully)
                }
            }
            avatar_view.setOnClickListener {
                eventClick()
                // The last argument is 0 for kinds 4, 5 and 6 and -1 otherwise. A missing user id
                // is sent as 0.
                UserDetails3Activity.Companion.open(mContext, mItem?.atted_user?.id ?: 0L, 6, null, if (mItem?.kind == 4 || mItem?.kind == 5 || mItem?.kind == 6) 0 else -1)
            }
            tv_nick.setOnClickListener {
                eventClick()
                UserDetails3Activity.Companion.open(mContext, mItem?.atted_user?.id ?: 0L, 6, null, if (mItem?.kind == 4 || mItem?.kind == 5 || mItem?.kind == 6) 0 else -1)
            }
            view.setOnClickListener {
                eventClick()
                // Each kind opens its own destination with its own source label; unknown kinds
                // fall back to the user's profile.
                when (mItem?.kind) {
                    1 -> UserDetails3Activity.Companion.open(mContext, mItem?.atted_user?.id ?: 0L, 6)
                    4 -> PostDetailsActivity.Companion.open(mContext, mItem?.fid ?: 0L, "thumb_up_notification")
                    // The comment flag is true only when cid is positive and the comment is not
                    // deleted. For example, cid 12 with is_del_comment false gives true; cid 0
                    // gives false.
                    5 -> PostDetailsActivity.Companion.open(mContext, mItem?.fid ?: 0L, "reply_notification", null, (mItem?.cid ?: 0L) > 0L && mItem?.is_del_comment != true, null, mItem?.cid)
                    6 -> PostDetailsActivity.Companion.open(mContext, mItem?.fid ?: 0L, "comment_notification", null, (mItem?.cid ?: 0L) > 0L && mItem?.is_del_comment != true, null, mItem?.cid)
                    7 -> PostCreateActivity.Companion.open(mContext, 0, "", "chat_notify")
                    8 -> PostDetailsActivity.Companion.open(mContext, mItem?.fid ?: 0L, "gift_notification")
                    // Opens the like list of the signed-in account, not of the user in the
                    // notification.
                    9 -> MemberLikeListActivity.open(mContext, AccountManager.getInstance().id)
                    // Kinds 10 and 11 also pass the mentioned user's id as the last argument.
                    10 -> PostDetailsActivity.Companion.open(mContext, mItem?.fid ?: 0L, "message_post", null, null, null, null, false, mItem?.atted_user?.id)
                    11 -> PostDetailsActivity.Companion.open(mContext, mItem?.fid ?: 0L, "message_comment", null, (mItem?.cid ?: 0L) > 0L && mItem?.is_del_comment != true, null, mItem?.cid, false, mItem?.atted_user?.id)
                    else -> UserDetails3Activity.Companion.open(mContext, mItem?.atted_user?.id ?: 0L, 6)
                }
            }
            wiv_cover.setOnClickListener {
                // Opens the link only when isNNNEmpty on it returns true. No click event is logged
                // for taps on the cover.
                if (mItem?.link?.isNNNEmpty() == true) SchemeUtils.openActivityByUrl(mContext, mItem?.link)
            }
        }
    }
}
