/*
 * Hosts a two-page pager that pairs a bag fragment with a shop fragment, swapping their order in
 * right-to-left layouts, and shows a full-screen preview overlay whenever a ClickShopEvent arrives
 * on the main thread. The event handler stores the clicked item in curPrivilegeJson and reveals
 * exactly one of four preview panels; the buy and send buttons in those panels later read that
 * stored item, so a button click depends on an earlier event. Purchases go through buy(), which
 * calls the equip-buy API and, when funds are short, routes the user to a mission page or the
 * wallet depending on the currency used.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.compat.statusbar.StatusBarCompat
import com.facebook.imagepipeline.image.ImageInfo
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.LivePrivilegeJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.MainActivity
import com.global.live.ui.indicator.PaddingNavigatorAdapter
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.event.ClickShopEvent
import com.global.live.ui.live.fragment.BagFragment
import com.global.live.ui.live.fragment.ShopFragment
import com.global.live.ui.live.sheet.BuySelectSheet
import com.global.live.ui.me.FriendsSendActivity
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenActivity2Utils
import com.global.live.utils.RtlUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

import kotlinx.android.synthetic.main.activity_shop_bag.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopBagActivity : BaseActivity(), View.OnClickListener {

    /**
     * Taken from the intent extra, or the signed-in account's user info when absent; shopEvent
     * replaces its live_privilege on this same object to render previews.
     */
    var member: MemberJson? = null
    val liveApi by lazy { LiveApi() }
    /**
     * Handed to both fragments (null becomes an empty string there) and passed as is to
     * FriendsSendActivity.
     */
    var from: String? = ""

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)

        from = intent.getStringExtra("from")
        member = intent.getParcelableExtra(INTENT_MEMBER_JSON)
        if (member == null) {
            member = AccountManager.getInstance().userInfo
        }
        // Logical index where 0 is the bag and 1 is the shop; it is only clamped from above, so 5
        // becomes 1 while a negative value passes through.
        var currentItem = intent.getIntExtra(INTENT_CURRENT_ITEM, 0)

        val title = arrayListOf<String>()
        // Title order must match the page order chosen in MyPagerAdapter.getItem, since both
        // branch on the same RTL check.
        if (RtlUtils.isRtl()) {
            title.add(resources.getString(R.string.Habi_profile_shop))
            title.add(resources.getString(R.string.Habi_profile_bag))
        } else {
            title.add(resources.getString(R.string.Habi_profile_bag))
            title.add(resources.getString(R.string.Habi_profile_shop))
        }
        if (currentItem >= title.size) {
            currentItem = title.size - 1
        }
        val adapter = PaddingNavigatorAdapter(title)
        adapter.registerViewPager(viewpager)
        val navigator = CommonNavigator(this)

        navigator.isAdjustMode = false
        navigator.adapter = adapter
        indicator.navigator = navigator
        viewpager.adapter = MyPagerAdapter(supportFragmentManager)
        // Forwards every pager callback to the indicator so the tab highlight tracks swipes and
        // programmatic page changes.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        //控件监听处理
        iv_close.setOnClickListener(this)
        iv_close_enter.setOnClickListener(this)
        iv_close_cp.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
        tv_buy_enter.setOnClickListener(this)
        tv_send.setOnClickListener(this)
        tv_send_enter.setOnClickListener(this)
        tv_buy_cp.setOnClickListener(this)
        tv_send_cp.setOnClickListener(this)
        tv_cp_bag_action.setOnClickListener(this)
        fl_preview.setOnClickListener {
            fl_preview.visibility = View.GONE
        }
        // A limit of 2 covers both pages, so neither fragment is torn down while the user swipes
        // between them.
        viewpager.offscreenPageLimit = 2
        // Maps the logical index onto the mirrored order: in RTL, index 0 (bag) becomes page 2 - 0
        // - 1 = 1, where the bag fragment sits.
        if (RtlUtils.isRtl()) {
            viewpager.currentItem = title.size - currentItem - 1
        } else {
            viewpager.currentItem = currentItem
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the entry-animation view, which a vehicle preview may have started.
        live_enter_view.destroy()
    }

    /**
     * Page 0 is the shop under RTL and the bag otherwise; page 1 is the other one, giving a fixed
     * count of two.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                if (RtlUtils.isRtl()) {
                    ShopFragment.newInstance(from ?: "", member)
                } else {
                    BagFragment.newInstance(from ?: "", member)
                }
            } else {
                if (RtlUtils.isRtl()) {
                    BagFragment.newInstance(from ?: "", member)
                } else {
                    ShopFragment.newInstance(from ?: "", member)
                }
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Hides the preview before the request; status 1 confirms success and refreshes room detail,
     * status 2 means insufficient funds, and any other status produces no visible reaction here.
     */
    fun buy(item: PrivilegeJson, currency_type: Int) {
        fl_preview.visibility = View.GONE
        liveApi.liveEquipBuy(item.privilege_id, currency_type).compose(bindUntilEvent())
            .mainThread().progressSubscribe({ status ->
                if (status.status == 1) {
                    fl_preview.visibility = View.GONE
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Success))
                    RoomHeartManager.getInstance().refreshDetail()
                } else if (status.status == 2) {
                    // Currency type 1 (the diamond choice in the payment sheet) leads to a dialog
                    // opening the configured mission page; any other type shows a toast and opens
                    // the wallet with the server's recharge amount.
                    if (currency_type == 1) {
                        GLAlertDialog.Builder(this).setCancelable(false)
                            .setMessage(R.string.Insufficient_gems).setConfirm(R.string.Go_to) {
                                MainActivity.open(
                                    this@ShopBagActivity,
                                    LiveConfig.getLiveConfig().web_url_config?.user_mission_url,
                                    false
                                )
                            }.show()
                    } else {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Insufficient_balance))
                        // A null vfx yields 0, so an item without a vehicle effect is tagged as a
                        // frame purchase; any non-zero vfx id tags it as a car purchase.
                        val carId = item.vfx?.id ?: 0L
                        if (carId != 0L) {
                            OpenWalletUtils.openWallet(
                                this,
                                "store_buy_car",
                                status.recharge_num,
                                null,
                                "propmall"
                            )
                        } else {
                            OpenWalletUtils.openWallet(
                                this,
                                "store_buy_frame",
                                status.recharge_num,
                                null,
                                "propmall"
                            )
                        }
                    }
                }
            }, this)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_shop_bag
    }

    /**
     * Null until the first ClickShopEvent; the buy lambdas dereference it with !!, relying on the
     * preview having been opened first.
     */
    private var curPrivilegeJson: PrivilegeJson? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shopEvent(event: ClickShopEvent?) {
        curPrivilegeJson = event?.privilegeJson
        // Darkens the backdrop and hides every panel and close button first, so only the branch
        // selected below is visible; closing restores R.color.CM.
        rootView.setBackgroundResource(R.color.live_black_80)
        fl_preview.visibility = View.VISIBLE
        fl_preview_avatar.visibility = View.GONE
        fl_avatar.visibility = View.GONE
        fl_show_propsView.visibility = View.GONE
        fl_preview_enter.visibility = View.GONE
        fl_show_propsView.visibility = View.GONE
        fl_preview_cp.visibility = View.GONE
        fl_avatar.visibility = View.GONE
        iv_close_enter.visibility = View.GONE
        iv_close.visibility = View.GONE
        iv_close_cp.visibility = View.GONE
        // Branches are tried in priority order: a vehicle effect with a non-zero id (and a known
        // member), then a bubble with a positive id, then an avatar icon accepted by isNNNEmpty,
        // and finally the relation/cp card as the fallback.
        if (event?.privilegeJson?.vfx != null && event.privilegeJson.vfx?.id != 0L
            && member != null
        ) {//进场动效
            fl_preview_enter.visibility = View.VISIBLE
            // A fresh LivePrivilegeJson carrying only this vfx makes the entry view play exactly
            // the item being previewed, not the member's equipped privileges.
            member?.live_privilege = LivePrivilegeJson()
            member?.live_privilege?.vfx = event?.privilegeJson?.vfx
            live_enter_view.onEnter(member!!)
            live_enter_view.checkQueue()
            iv_close_enter.visibility = View.VISIBLE
        } else if (event?.privilegeJson?.dmk_bubble != null && (event?.privilegeJson?.dmk_bubble?.id
                ?: 0L) > 0L
        ) {//气泡/卡片
            fl_preview_avatar.visibility = View.VISIBLE
            fl_show_propsView.visibility = View.VISIBLE
            propsView.setData(event?.privilegeJson?.dmk_bubble)
            iv_close.visibility = View.VISIBLE
        } else if (isNNNEmpty(event?.privilegeJson?.avatar?.icon)) {//头像框
            fl_preview_avatar.visibility = View.VISIBLE
            fl_avatar.visibility = View.VISIBLE
            iv_close.visibility = View.VISIBLE

            // The spinner stays visible until the frame image either loads or fails; both
            // callbacks hide it, and only success reveals the avatar rendered with the previewed
            // frame.
            showLoading()
            wiv_avatar_ext.setWebImage(event?.privilegeJson?.avatar?.icon, object :
                WebImageView.OnLoadListener {
                override fun onSuccess(info: ImageInfo?, view: WebImageView?) {
                    hideLoading()
                    avatar_view.visibility = View.VISIBLE
                    member?.live_privilege = LivePrivilegeJson()
                    member?.live_privilege?.avatar = event?.privilegeJson?.avatar
                    avatar_view.setAvatar(member!!)
                }

                override fun onFailure(view: WebImageView?, throwable: Throwable?) {
                    hideLoading()
                    ToastUtil.showLENGTH_SHORT(throwable)
                }
            })
        } else {//cp
            // Items opened from the bag get a single bag-action button, which opens the cp screen,
            // instead of the shop's buy/send row.
            if (event?.isBag == true) {
                ll_cp_shop_action.visibility = View.GONE
                tv_cp_bag_action.visibility = View.VISIBLE
            } else {
                ll_cp_shop_action.visibility = View.VISIBLE
                tv_cp_bag_action.visibility = View.GONE
            }
            iv_close_cp.visibility = View.VISIBLE
            fl_preview_cp.visibility = View.VISIBLE
            wiv_preview_cp.setImageURI(event?.privilegeJson?.equip_url)
            tv_cp_title.text = event?.privilegeJson?.relation?.name
            tv_cp_text.text = event?.privilegeJson?.relation?.instruction
        }
    }

    override fun onClick(v: View?) {
        // Any of the three close buttons undoes shopEvent: hides the overlay, restores the
        // backdrop colour and stops the entry animation.
        if (v == iv_close_cp || v == iv_close || v == iv_close_enter) {
            fl_preview.visibility = View.GONE
            rootView.setBackgroundResource(R.color.CM)
            live_enter_view.destroy()
        } else if (v == iv_back) {
            onBackPressed()
        } else if (v == tv_buy || v == tv_buy_enter || v == tv_buy_cp) {
            // The analytics event is sent before the purchase flow starts, so it is recorded even
            // if the user cancels the dialog or sheet.
            val paramMap = HashMap<String, Any?>()
            paramMap["way"] = "buy"
            paramMap["privilege_id"] = curPrivilegeJson?.privilege_id
            liveEvent(action = "store_buy", otype = "hiya_goods", hashMap = paramMap)
            // buy_currency 1 offers a choice where diamond buys with currency type 1 and gold with
            // type 0; every other item goes through a confirm dialog that buys with type 0.
            if (curPrivilegeJson?.buy_currency != null && curPrivilegeJson!!.buy_currency == 1) {
                BuySelectSheet(this,
                    curPrivilegeJson!!,
                    onDiamond = { buy(curPrivilegeJson!!, 1) },
                    onGold = { buy(curPrivilegeJson!!, 0) })
                    .setTitle(R.string.Please_select_the_payment_method)
                    .showOption()
            } else {
                GLAlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.are_you_sure_buy))
                    .setCancel(R.string.cancel, null)
                    .setConfirm(R.string.Confirm) { buy(curPrivilegeJson!!, 0) }.show()
            }
        } else if (v == tv_cp_bag_action) {
            OpenActivity2Utils.openCp(this)
        } else if (v == tv_send || v == tv_send_enter || v == tv_send_cp) {
            // Sending requires a previewed item; it closes the overlay, opens the friend picker
            // with this item and logs the same store_buy event with way set to send.
            if (curPrivilegeJson != null) {
                fl_preview.visibility = View.GONE
                FriendsSendActivity.open(this, from, curPrivilegeJson!!)

                val paramMap = HashMap<String, Any?>()
                paramMap["way"] = "send"
                paramMap["privilege_id"] = curPrivilegeJson?.privilege_id
                liveEvent(action = "store_buy", otype = "hiya_goods", hashMap = paramMap)
            }
        }
    }

    companion object {
        const val INTENT_CURRENT_ITEM = "currentItem"
        const val INTENT_MEMBER_JSON = "memberJson"

        /**
         * currentItem uses the logical numbering (0 bag, 1 shop); initView clamps it and mirrors
         * it for RTL, so callers need not consider layout direction.
         */
        fun open(
            context: Context,
            from: String? = "",
            currentItem: Int = 0,
            member: MemberJson? = null
        ) {
            val intent = Intent(
                context,
                ShopBagActivity::class.java
            )
            intent.putExtra("from", from)
            intent.putExtra(INTENT_CURRENT_ITEM, currentItem)
            intent.putExtra(INTENT_MEMBER_JSON, member)
            context.startActivity(intent)
        }
    }

    /**
     * Shown only while an avatar frame image is loading in the preview.
     */
    fun showLoading() {
        imageProgress.visibility = View.VISIBLE
        imageProgress.play()
    }

    /**
     * 隐藏loading
     */
    fun hideLoading() {
        // INVISIBLE rather than GONE keeps the spinner's layout space, so surrounding views do not
        // shift.
        imageProgress.visibility = View.INVISIBLE
    }

}
