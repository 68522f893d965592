/*
 * Shows a centered, non-cancelable sheet describing one gift for a given member and lets the
 * viewer send it to that member. The init block sets the send button's label, its isSelected flag
 * and the price row's visibility from giftJson and memberJson. onClick later reads that isSelected
 * flag as the enable switch. It repeats the same relation check to choose between opening
 * ShopBagActivity and calling roomLiveApi.sendGift. The status of the send result then picks a
 * wallet prompt, a toast, or opening a chat and dismissing.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletAutoResizeTextView
import org.json.JSONArray

/**
 * description ：展示礼物信息
 */
class GiftInformationSheet(
    activity: Activity,
    val giftJson: GiftJson,
    val memberJson: MemberJson
) :
    BaseCenterSheet(activity), View.OnClickListener {
    /**
     * Created on first send, so opening and closing the sheet without sending never builds the API
     * object.
     */
    private val roomLiveApi: RoomLiveApi by lazy { RoomLiveApi() }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_gift_information
    }

    init {
        // With cancel disabled, the close icon and a status 1 send result are the only dismiss
        // paths in this class.
        isCancelable = false
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).setOnClickListener(this)
        findViewById<WebImageView>(R.id.iv_send_gift_icon).setImageURI(giftJson.thumb_url)
        // A gift counts as sold out only when status is not 1 and it is not in the bag; a null
        // has_in_my_bag counts as not in the bag. Example: status 0 with has_in_my_bag true falls
        // to the else branch and stays sendable.
        if (giftJson.status != 1 && giftJson.has_in_my_bag != true) {
            findViewById<LinearLayout>(R.id.ll_send_price).visibility = View.GONE
            // isSelected false is what makes onClick ignore taps on this button later, so the
            // Sold_out label is display only.
            findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).isSelected = false
            findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).setText(R.string.Sold_out)
        } else {
            // A zero or negative cost hides the price row, e.g. cost 0 shows no price while cost
            // 50 shows "50".
            if (giftJson.cost > 0L) {
                findViewById<LinearLayout>(R.id.ll_send_price).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_send_price).text =
                    giftJson.cost.toString()
            } else {
                findViewById<LinearLayout>(R.id.ll_send_price).visibility = View.GONE
            }
            findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).isSelected = true
            // The same two relation conditions are checked again in onClick. Changing one copy
            // without the other would show a label that does not match what a tap does. Example:
            // gift relation_type 2 with member relation_type 20 passes both checks and gets the
            // gender label.
            if (giftJson.relation_type == 1 && memberJson.relation_type != 10) {
                findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).setText(R.string.Become_couple_to_send)
            } else if ((giftJson.relation_type == 2 || giftJson.relation_type == 3) &&
                memberJson.relation_type != 10 && memberJson.relation_type != 20 && memberJson.relation_type != 30
            ) {
                findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).setText(R.string.Become_special_to_send)
            } else {
                // Any gender other than 1, including unset, gets the Send_him_one text.
                if (memberJson.gender == 1) {
                    findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).setText(R.string.Send_her_one)
                } else {
                    findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).setText(R.string.Send_him_one)
                }
            }
        }
        // Viewing one's own member hides the button, though its label and selected state were
        // still set above.
        if (AccountManager.getInstance().isSelf(memberJson.id)) {
            findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).visibility = View.GONE
        }
        // When neither price nor button is visible, the icon gets an 8dp bottom margin. For
        // example, a free gift (cost 0) opened for one's own member hits this case.
        if (findViewById<LinearLayout>(R.id.ll_send_price).visibility == View.GONE && findViewById<FilletAutoResizeTextView>(
                R.id.tv_send_gift
            ).visibility == View.GONE
        ) {
            val lp = findViewById<WebImageView>(R.id.iv_send_gift_icon)
                .layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = UIUtils.dpToPx(8f)
        }

    }

    override fun onClick(v: View?) {
        // Taps proceed only when isFastClick returns true; otherwise the click is dropped.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == findViewById<ImageView>(R.id.iv_sheet_close)) {
            dismiss()
        } else if (v == findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift)) {
            if (findViewById<FilletAutoResizeTextView>(R.id.tv_send_gift).isSelected) {
                // Mirrors the label choice in init. When the member lacks the relation the gift
                // requires, the tap routes to the shop bag and logs an analytics event instead of
                // sending.
                if ((giftJson.relation_type == 1 && memberJson.relation_type != 10) ||
                    ((giftJson.relation_type == 2 || giftJson.relation_type == 3) &&
                        memberJson.relation_type != 10 && memberJson.relation_type != 20 && memberJson.relation_type != 30)
                ) {
                    // Required relation is missing: open the shop bag instead of sending
                    ShopBagActivity.open(mActivity, "profile", 0, memberJson)
                    val map = HashMap<String, Any>()
                    map["from"] = "profile"
                    liveEvent(mActivity, "equip_show", "dress_page", map)
                } else {
                    val params = HashMap<String, Any?>()
                    params["gift_id"] = giftJson.id
                    // Reports 1 when the current user is on a mic in the room instance, else 0.
                    params["user_position"] =
                        (if (RoomInstance.getInstance().isInMic()) 1 else 0)
                    params["from"] = "space_gift_wall"
                    liveEvent(context, "live_click", "sendgift_btn", params)
                    // The API takes recipients as a JSON array; here it holds only this member,
                    // with a count of 1.
                    val userIds = JSONArray()
                    userIds.put(memberJson.id)
                    // The fifth argument is 1 only for a gift that is unlisted (status not 1) but
                    // present in the bag; a listed gift sends 0 even if the bag also holds it.
                    // Results are delivered on the main thread and bound to the context's
                    // lifecycle.
                    val send =
                        roomLiveApi.sendGift(
                            userIds, null, giftJson.id, 1,
                            if (giftJson.status != 1 && giftJson.has_in_my_bag == true) 1 else 0,
                            false, "profile",
                            "space_gift_wall"
                        ).mainThread().compose(
                            RxLifecycleUtil.bindUntilEvent(
                                context
                            )
                        )
                    send.progressSubscribe({ result: SendGiftResult ->
                        when (result.status) {
                            // Status 2 opens the wallet with the returned recharge_num.
                            2 -> {
                                OpenWalletUtils.openWallet(
                                    context,
                                    "space_gift_notenough",
                                    result.recharge_num
                                )
                            }
                            3 -> {
                                ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)
                            }
                            4 -> {
                                ToastUtil.showLENGTH_SHORT(
                                    resources.getString(R.string.faild_send_backpack)
                                )
                            }
                            // Only status 1 opens the chat with the returned content and closes
                            // the sheet. Statuses 2 to 4 leave it open, and any other status does
                            // nothing.
                            1 -> {
                                ChatProxy.open(
                                    mActivity,
                                    memberJson,
                                    "member",
                                    result.content,
                                    1005
                                )
                                dismiss()
                            }
                        }
                    }, mActivity)
                }
            }
        }
    }
}
