/*
 * Shows a list of users and groups that a family PK message can be shared to, and sends the share.
 * getViewType picks a holder for each entry: entries with group_info get GroupHolder, and all
 * others get Holder. When the share button is tapped, the holder asks GroupApi.shareFamilyPk for
 * content. It then sends that content as message type 1020, either in a private chat or to the
 * group. It reports a JSON string with "status" 1 or 0 through the optional bridge callback. Both
 * holders read msg_id and share_data from the adapter and share one lazily created GroupApi.
 */
package com.global.live.ui.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.json.live.ChatGroupJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.chat.GroupUtils
import com.global.live.ui.chat.OnSendMessageListener
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import org.json.JSONObject

/**
 * msg_id and share_data are passed unchanged to every shareFamilyPk request. callback may be null,
 * in which case share results are dropped.
 */
class ShareFamilyPkAdapter(context: Context,private val msg_id:Int,private val share_data:String? = null,
  val  callback:CallBackFunction?) : HeaderAdapter<ShareMemberAndGroup?>(context) {
  /**
   * Built on the first share tap and then reused by every holder of this adapter.
   */
  private val groupApi: GroupApi by lazy { GroupApi() }
  override fun onCreateAdapterViewHolder(
    parent: ViewGroup,
    viewType: Int,
  ): BaseViewHolder<ShareMemberAndGroup?> {
    // viewType 1 is what getViewType returns for group entries; any other value builds a user row.
    return if (viewType == 1) {
      GroupHolder(parent, R.layout.item_share_group)
    } else {
      Holder(parent, R.layout.item_share_user)
    }
  }

  // 1: group entry, 0: user entry
  override fun getViewType(position: Int): Int {
    // A null item has no group_info, so it falls through to the user type 0.
    val item = getData()[position]
    return if (item?.group_info != null) 1 else 0
  }

  /**
   * Binds from mDataList while getViewType reads getData(); both are indexed by the same position.
   */
  override fun onBindAdapterViewHolder(holder: BaseViewHolder<ShareMemberAndGroup?>?, position: Int) {
    holder?.bind(mDataList[position], position)
  }

  inner class Holder(parent: ViewGroup, layoutId: Int) :
    BaseViewHolder<ShareMemberAndGroup?>(parent, layoutId), View.OnClickListener {
    /**
     * Set on each bind. It is null when the item or its member is null, and then onClick ignores
     * every tap.
     */
    var mItem: MemberJson? = null


    /**
     * Runs once per holder, not per bind: the share button gets the share label, the selected
     * state and no compound drawables.
     */
    init {
      itemView.setOnClickListener(this)
      itemView.findViewById<FilletTextView?>(R.id.tv_invite).setOnClickListener(this)
      itemView.findViewById<FilletTextView?>(R.id.tv_invite).text =itemView.context.getString(R.string.share)
      itemView.findViewById<FilletTextView?>(R.id.tv_invite).setSelected(true)
      itemView.findViewById<FilletTextView?>(R.id.tv_invite).setCompoundDrawables(null, null, null, null)
    }

    override fun bind(item: ShareMemberAndGroup?, position: Int) {
      mItem = item?.member
      itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(mItem)
      itemView.findViewById<FakeBoldTextView>(R.id.tv_user_name).text = mItem?.name ?: ""
    }

    override fun onClick(v: View) {
      if (mItem == null) {
        return
      }
      // The click is handled only when FastClickUtils.isFastClick() returns true. A row tap opens
      // the member's profile, and a share-button tap logs to=private and starts the share request.
      if (FastClickUtils.isFastClick()) {
        if (v === itemView) {
          UserDetails3Activity.open(mContext, mItem!!.id, -1)
        } else if (v === itemView.findViewById<FilletTextView>(R.id.tv_invite)) {

          val params = hashMapOf<String,String>()
          params["to"] = "private"
            liveEvent(mContext,"click","share_button",params)

                // The member id is the user target and the group target is null. The subscription
                // is bound to mContext's lifecycle, so results after that lifecycle event are not
                // delivered.
                groupApi.shareFamilyPk(mItem!!.id.toInt(),null,msg_id,share_data)
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                    .progressSubscribe({
                      // One JSON object per successful request. Status 1 is written only once the
                      // chat message is actually sent, and 0 if sending fails.
                      val jsonObject = JSONObject()
                      ChatProxy.sendMessage(itemView.context, mItem!!.id, it.content,1020, object :
                        OnSendMessageListener {
                        override fun onSendSuccess() {
                          ToastUtil.showLENGTH_SHORT(R.string.success)
                          jsonObject.put("status", 1)
                          callback?.onCallBack(jsonObject.toString())
                        }

                        override fun onSendFailed() {
                          jsonObject.put("status", 0)
                          callback?.onCallBack(jsonObject.toString())
                        }
                      })
                    },mContext) {
                      // Error branch of progressSubscribe: the request itself failed, so status 0
                      // is reported and no message is sent.
                      val jsonObject = JSONObject()
                      jsonObject.put("status", 0)
                      callback?.onCallBack(jsonObject.toString())
                    }
          }
      }
    }
  }

  inner class GroupHolder constructor(parent: ViewGroup, layoutId: Int) :
    BaseViewHolder<ShareMemberAndGroup?>(parent, layoutId), View.OnClickListener {
    /**
     * Null when the bound item has no group_info, which makes onClick return early.
     */
    var mItem: ChatGroupJson? = null

    init {
      itemView.setOnClickListener(this)
      itemView.findViewById<FilletTextView?>(R.id.tv_group_invite).setOnClickListener(this)
      itemView.findViewById<FilletTextView?>(R.id.tv_group_invite).text = itemView.context.getString(R.string.share)
      itemView.findViewById<FilletTextView?>(R.id.tv_group_invite).setSelected(true)
      itemView.findViewById<FilletTextView?>(R.id.tv_group_invite).setCompoundDrawables(null, null, null, null)
    }

    override fun bind(item: ShareMemberAndGroup?, position: Int) {
      mItem = item?.group_info
      itemView.findViewById<WebImageView>(R.id.win_group_cover).setImageURI(mItem?.cover?.lowResolution)
      // The family badge shows only for family_id > 0. Its icon comes from the logged-in user's
      // own family level, not from the group.
      if ((mItem?.family_id ?: 0L) > 0L) {
        itemView.findViewById<WebImageView>(R.id.wiv_family_icon)
            .setImageURI(AccountManager.getInstance().getUserInfo()?.family?.level_info?.icon)
        itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility = View.VISIBLE
      } else {
        itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility = View.GONE
      }

      itemView.findViewById<FakeBoldTextView>(R.id.tv_group_name).text = mItem?.name ?: ""
    }

    override fun onClick(v: View) {
      if (mItem == null) {
        return
      }
      if (FastClickUtils.isFastClick()) {
        // Mirrors Holder's share flow but logs to=family and passes group_id as the group target.
        // A null group_id is sent as a null target.
        if (v === itemView.findViewById<FilletTextView>(R.id.tv_group_invite)) {
          val params = hashMapOf<String,String>()
          params["to"] = "family"
          liveEvent(mContext,"click","share_button",params)
                  groupApi.shareFamilyPk(null,mItem!!.group_id?.toInt(),msg_id,share_data)
                      .mainThread()
                      .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                      .progressSubscribe({
                        val jsonObject = JSONObject()
                        GroupUtils.groupSay(itemView.context, mItem!!.group_id, it.content,1020, null, object : OnSendMessageListener {
                          override fun onSendSuccess() {
                            ToastUtil.showLENGTH_SHORT(R.string.success)
                            jsonObject.put("status", 1)
                            callback?.onCallBack(jsonObject.toString())
                          }

                          override fun onSendFailed() {
                            jsonObject.put("status", 0)
                            callback?.onCallBack(jsonObject.toString())
                          }
                        })
                      },mContext) {
                        // Request failure reports status 0 without posting to the group.
                        val jsonObject = JSONObject()
                        jsonObject.put("status", 0)
                        callback?.onCallBack(jsonObject.toString())
                      }
        } else {
          // Any other tap, such as on the row, opens the family details only when family_id > 0;
          // for 0 or null nothing happens.
          if ((mItem?.family_id ?: 0L) > 0L) {
            FamilyDetailsActivity.open(mContext, mItem!!.family_id,"room")
          }
        }
      }
    }
  }
}
