/*
 * Center sheet for opening a red packet in a live room. It shows the sender's avatar, name and
 * coin amount, loops an opening animation and offers a follow toggle. Tapping open calls
 * RoomApi.liveRecvRedPacket. The reply posts CloseRedPacketEvent and fills the result views by
 * status: 0 for success, 2 for the timeout text, anything else for "didn't get it". Rotate3D then
 * flips the sheet from the open face to the result face. The OK button dismisses the sheet and
 * follows the sender when the toggle is selected and the reply's atted is 0.
 */
package com.global.live.ui.live.redpacket

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.download.DownloaderAssets
import com.global.base.ext.mainThread
import com.global.base.json.live.RedPacketJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRedGoldsActivity
import com.global.live.ui.live.event.CloseRedPacketEvent
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.Loading
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.LiveAvatarView
import com.jzp.rotate3d.Rotate3D
import org.greenrobot.eventbus.EventBus
import org.libpag.PAGFile

class RedPacketOpenSheet(val activity: Activity, val redPacketJson: RedPacketJson) :
    BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Set only in animSuccess; once true, the open button ignores taps, so the flip cannot be
     * restarted.
     */
    var isAnim = false

    init {
        // Back press and outside taps do not dismiss; only the close and OK buttons do.
        setCancelable(false)
        findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(redPacketJson.sender_member)
        findViewById<TextView>(R.id.tv_nick).text = redPacketJson.sender_member?.name
        findViewById<TextView>(R.id.tv_coins).text = redPacketJson.coins.toString()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<AutoResizeTextView>(R.id.tv_open).setOnClickListener {
            if (isAnim) {
                return@setOnClickListener
            }
            openRed()
        }
        // Follow starts selected; each tap toggles the selection and swaps the icon, and the OK
        // handler reads the selection.
        findViewById<LinearLayout>(R.id.ll_follow).isSelected = true
        findViewById<LinearLayout>(R.id.ll_follow).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_follow).isSelected =
                !findViewById<LinearLayout>(R.id.ll_follow).isSelected
            if (findViewById<LinearLayout>(R.id.ll_follow).isSelected) {
                findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.ic_follow_select)
            } else {
                findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.ic_follow_unselect)
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // The animation loads from app assets; a repeat count of 0 makes the PAG view loop until
        // the sheet is dismissed.
        val file = PAGFile.Load(context.assets, "anim/live/red_open.pag")
        findViewById<MyPAGView>(R.id.open_view).composition = file
        findViewById<MyPAGView>(R.id.open_view).setRepeatCount(0)
        findViewById<MyPAGView>(R.id.open_view).setScaleMode(1)
        findViewById<MyPAGView>(R.id.open_view).play()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.dialog_red_packet_open
    }

    override fun onClick(v: View?) {

    }

    private fun openRed() {
        // The loading indicator is dismissed in both the success and the error callback.
        Loading.showLoading(context)
        RoomApi().liveRecvRedPacket(
            RoomInstance.instance.roomId,
            redPacketJson.rid
        ).mainThread()
            .subscribe({ json ->
                EventBus.getDefault().post(CloseRedPacketEvent(redPacketJson))
                // CloseRedPacketEvent has already been posted at this point for every reply,
                // whatever its status.
                Loading.dismiss(context)
                // The same Lottie asset, id 10015L, plays in lav_content for every result.
                DownloaderAssets.loadAndStartLottie(
                    context,
                    findViewById<SafeLottieAnimationView>(R.id.lav_content),
                    10015L
                )
                // json is nullable, so a null reply gives success false and status null, which
                // matches neither 0 nor 2 and falls to the final else branch.
                val success = json?.status == 0
                if (success) {
                    // Shows the coins returned by the server, not the packet's advertised
                    // redPacketJson.coins.
                    findViewById<TextView>(R.id.tv_success_coins).text = json?.coins.toString()
                    findViewById<TextView>(R.id.tv_follow).text =
                        resources.getString(R.string.Follow)
                            .plus(" ")
                            .plus(redPacketJson.sender_member?.name)
                } else if (json?.status == 2) {
                    // Status 2 swaps the coin row and success image for the failed image and shows
                    // the timeout title.
                    findViewById<LinearLayout>(R.id.ll_coins).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_success_image).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_failed_image).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_success_title).text =
                        resources.getString(R.string.lucky_bag_timeout)
                    findViewById<TextView>(R.id.tv_title).text =
                        resources.getString(R.string.Sorry)
                    findViewById<TextView>(R.id.tv_follow).text =
                        resources.getString(R.string.Follow)
                            .plus(" ")
                            .plus(redPacketJson.sender_member?.name)
                            .plus(" ")
                            .plus(resources.getString(R.string.Wont_miss_it))
                } else {
                    // Every other status, including a null reply, uses the same failed layout with
                    // the "didn't get it" title.
                    findViewById<LinearLayout>(R.id.ll_coins).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_success_image).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_failed_image).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_success_title).text =
                        resources.getString(R.string.You_didnt_get_it)
                    findViewById<TextView>(R.id.tv_title).text =
                        resources.getString(R.string.Sorry)
                    findViewById<TextView>(R.id.tv_follow).text =
                        resources.getString(R.string.Follow)
                            .plus(" ")
                            .plus(redPacketJson.sender_member?.name)
                            .plus(" ")
                            .plus(resources.getString(R.string.Wont_miss_it))
                }
                // null != 0 is true, so a null reply also hides the follow row and shows the two
                // spacer views, the same as an already-followed sender.
                if (json?.atted != 0) {
                    findViewById<LinearLayout>(R.id.ll_follow).visibility = View.GONE
                    findViewById<View>(R.id.view_margin).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_margin_top).visibility = View.VISIBLE
                }
                // Opens the list of golds for this packet's rid.
                findViewById<TextView>(R.id.tv_details).setOnClickListener {
                    LiveRedGoldsActivity.open(context, redPacketJson.rid)
                }
                // The flip starts only after the result views are filled, so the back face is
                // complete when it turns into view.
                animSuccess()
                findViewById<FilletLabelTextView>(R.id.tv_ok).setOnClickListener {
                    dismiss()
                    // Follows only when atted is exactly 0; a hidden follow row always means atted
                    // != 0, so that path never follows. A null sender falls back to id 0.
                    if (findViewById<LinearLayout>(R.id.ll_follow).isSelected
                        && json?.atted == 0
                    ) {
                        RoomHeartManager.instance.clickFollow(
                            redPacketJson.sender_member?.id ?: 0,
                            true,
                            "lucky_bag"
                        )
                    }
                }
            }, {
                // On error only the loading indicator and a toast appear; isAnim stays false, so
                // the user can tap open again.
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(it)
            })
    }


    override fun showOption(
        rootView: ViewGroup,
        isTop: Boolean,
        isShowNav: Boolean
    ): Boolean {
        // An empty extra map is sent, so only the event name and the "lucky_bag" label are logged
        // each time the sheet is shown.
        val map = hashMapOf<String, Any>()
        context.liveEvent("live_show", "lucky_bag", map)
        return super.showOption(rootView, isTop, isShowNav)
    }

    private fun animSuccess() {
        isAnim = true
        // Turns layout_sheet_dialog from fl_open (positive view) to fl_success (negative view).
        Rotate3D.Builder(activity)
            .setParentView(findViewById(R.id.layout_sheet_dialog))
            .setPositiveView(findViewById(R.id.fl_open))
            .setNegativeView(findViewById(R.id.fl_success))
            .create().transform()
    }


}
