/*
 * Lays out privilege items in cells a quarter of the usable screen width, with two row kinds
 * chosen by sendType: an owned item showing its remaining days, and a send or buy tile. Host code
 * sets memberJson, isUserDetails and isDress on the adapter, and holders read them at bind and
 * click time, so tile labels change only after rebinding. Tapping an item asks for storage
 * permissions and hands the item to the hosting activity, while the send tile opens the shop.
 */
package com.global.live.ui.user.adapter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.json.account.MemberJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.user.PrivilegeActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.UserDetailsStat
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import kotlinx.android.synthetic.main.item_user_privilege.view.*
import kotlinx.android.synthetic.main.item_user_privilege_send.view.*

class PrivilegeAdapter(context: Context) : HeaderAdapter<PrivilegeJson>(context) {

    override fun getViewType(position: Int): Int {
        // sendType 1 selects the send tile layout; any other value, including a null sendType,
        // selects the regular item layout.
        return if (getData()[position]?.sendType == 1) 1 else 0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<PrivilegeJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PrivilegeJson> {
        return if (viewType == 1) {
            SendHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_user_privilege_send, parent, false)
            )
        } else {
            Holder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_user_privilege, parent, false)
            )
        }
    }

    // Integer width of one of four cells after removing 64dp; for example, if 64dp converts to
    // 192px on a 1080px screen, each cell is (1080 - 192) / 4 = 222px.
    val width by lazy { (UIUtils.getScreenWidth() - UIUtils.dpToPx(64f)) / 4 }

    var memberJson: MemberJson? = null
    var isUserDetails = false
    var isDress: Boolean? = null

    inner class Holder(itemView: View) : BaseViewHolder<PrivilegeJson>(itemView), View.OnClickListener {
        var mItem: PrivilegeJson? = null

        override fun bind(item: PrivilegeJson?, position: Int) {
            if (item == null) {
                return
            }
            mItem = item


            itemView.run {
                wiv_cover.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                wiv_cover.setImageURI(item.equip_url)

                // 是否过期
                val time = (item?.vfx?.et ?: 0) - System.currentTimeMillis() / 1000
                // A missing vfx or et counts as 0, which puts time below zero and shows Expired.
                if (time <= 0) {
                    iv_user_car_time.visibility = View.GONE
                    tv_time.setText(R.string.Expired)
                } else {
                    iv_user_car_time.visibility = View.VISIBLE
                    // Remaining seconds become whole days plus one: 90000 s gives 90000 / 86400 +
                    // 1 = 2 days, 100 s gives 1 day, and exactly 86400 s shows 2.
                    tv_time.text = resources.getString(R.string.days, (time / (24 * 3600) + 1).toString())
                }

            }

        }


        init {
            // Needs layoutParams to exist already; inflating with the parent and attachToRoot
            // false, as onCreateAdapterViewHolder does, supplies them.
            itemView.layoutParams.width = width
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A missing or zero privilege_id makes the tap do nothing, before any permission
            // prompt.
            if ((mItem?.privilege_id ?: 0) == 0L) {
                return
            }
            // mContext must be an Activity here, or the cast throws.
            PermissionProxy.with(
                mContext as Activity,
                object : PermissionProxyListener {
                    override fun onGranted() {
                        // Once permissions are granted, the item reaches clickPrivilege only when
                        // the host is one of these two activities; any other host gets no action.
                        if (mContext is UserDetails3Activity) {
                            (mContext as UserDetails3Activity).clickPrivilege(mItem)
                        } else if (mContext is PrivilegeActivity) {
                            (mContext as PrivilegeActivity).clickPrivilege(mItem)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>?, cancel: Boolean) {
                        ToastUtil.showLENGTH_SHORT(
                            R.string.turn_on_storage_to_preview_images
                        )
                    }

                    override fun onSettingBack() {}
                })
                .title(mContext.getString(R.string.turn_on_storage_to_preview_images))
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .needGoSetting(true).start()
            // This stat is sent right after the permission request starts, whether or not
            // permission is later granted.
            if (isUserDetails) {
                UserDetailsStat.stat("car_click", memberJson, isDress, mContext)
            }
        }
    }

    inner class SendHolder(itemView: View) : BaseViewHolder<PrivilegeJson>(itemView), View.OnClickListener {
        var mItem: PrivilegeJson? = null

        override fun bind(item: PrivilegeJson?, position: Int) {
            if (item == null) {
                return
            }
            mItem = item

            itemView.run {
                // The label and icon depend on whether memberJson is the signed-in user: one's own
                // profile shows Buy, anyone else's shows Send.
                if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                    tv_user_privilege_send.setText(R.string.Buy)
                    iv_privilege_send.setImageResource(R.drawable.ic_privilege_buy_gift)
                } else {
                    tv_user_privilege_send.setText(R.string.Send)
                    iv_privilege_send.setImageResource(R.drawable.ic_privilege_send_gift)
                }
            }

        }


        init {
            itemView.layoutParams.width = width
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The shop opens only when FastClickUtils.isFastClick() returns true; the source tag
            // is profile or car_more depending on isUserDetails, and for another member memberJson
            // is passed along as well.
            if (FastClickUtils.isFastClick()) {
                if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                    ShopBagActivity.open(mContext, if (isUserDetails) "profile" else "car_more", 0)
                } else {
                    ShopBagActivity.open(mContext, if (isUserDetails) "profile" else "car_more", 0, memberJson)
                }
                if (isUserDetails) {
                    UserDetailsStat.stat("car_buy", memberJson, isDress, mContext)
                }
            }
        }
    }

}
