package com.global.live.ui.live.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.img.ImageJson
import com.global.base.json.live.MsgJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.OfficialUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.widget.UserGenderAndVipLayoutBullet
import com.global.live.widget.WebImageView
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.UserGradeTextLayout
import org.greenrobot.eventbus.EventBus

class LiveBulletView(context: Context) : FrameLayout(context), DanmakuBitmapManager.DownloadLoadListener,
    View.OnClickListener {

    open inner class BulletBaseViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Set by bind and read by the click handlers, so clicks always refer to the last bound
         * message.
         */
        var item: MsgJson? = null
        val avatar_view: LiveAvatarView = view.findViewById(R.id.avatar_view)
        val tv_nick: UserGradeTextLayout = view.findViewById(R.id.tv_nick)
        var wiv_avatar_ext: ImageView = view.findViewById(R.id.wiv_avatar_ext)
        var userGenderAndVipLayout: UserGenderAndVipLayoutBullet =
            view.findViewById(R.id.userGenderAndVipLayout)
        var userGenderAndVipLayout_2: UserGenderAndVipLayoutBullet =
            view.findViewById(R.id.userGenderAndVipLayout_2)

        init {
            tv_nick.setOnClickListener {
                clickUser()
            }
            avatar_view.setOnClickListener {
                clickUser()
            }
        }

        /**
         * Each family of message types posts a distinct source tag. Types not listed post nothing,
         * and a missing member id is sent as 0.
         */
        private fun clickUser() {
            val type = item?.type
            val isPlayer = type == LiveAction.ACTION_GAME_TOUZI || type == LiveAction.ACTION_GAME_SHUZI ||
                    type == LiveAction.ACTION_ROOM_IN || type == LiveAction.ACTION_EMOJI ||
                    type == LiveAction.ACTION_BULLET_WELCOM_NEW || type == LiveAction.ACTION_BULLET ||
                    type == LiveAction.ACTION_GIFT_BOX_BULLET || type == 30015 ||
                    type == 30014 || type == LiveAction.ACTION_FOLLOW_IN_ROOM ||
                    type == LiveAction.ACTION_VIDEO_GIFT
            if (isPlayer) {
                EventBus.getDefault().post(ClickUserEvent(item?.member?.id ?: 0L, "danmaku_1"))
            } else {
                if (type == LiveAction.ACTION_GIFT_BULLET) {
                    EventBus.getDefault()
                        .post(ClickUserEvent(item?.giftMsgJson?.member?.id ?: 0L, "danmaku_2"))
                } else {
                    if (type == LiveAction.ACTION_FOLLOW) {
                        EventBus.getDefault()
                            .post(ClickUserEvent(item?.member?.id ?: 0L, "danmaku_3"))
                    }
                }
            }
        }

        open fun bind(msgJson: MsgJson) {
            this.item = msgJson
            // Gift bullets carry the sender inside giftMsgJson, so avatar and badges come from
            // there instead of msgJson.member.
            val member: MemberJson? = if (msgJson.type == LiveAction.ACTION_GIFT_BULLET) {
                msgJson.giftMsgJson?.member
            } else {
                msgJson.member
            }
            if (!member?.live_privilege?.avatar?.icon.isNullOrEmpty()) {
                wiv_avatar_ext.visibility = View.VISIBLE
                GlideLoader.loadWebP(wiv_avatar_ext, member?.live_privilege?.avatar?.icon)
            } else {
                // INVISIBLE rather than GONE keeps the frame's space, so the layout does not shift
                // between rows.
                wiv_avatar_ext.visibility = View.INVISIBLE
            }
            // Badge layouts are only refreshed when the adapter groups and the room is not a video
            // room. Otherwise they keep earlier values.
            if (this@LiveBulletView.adapter.needGroup && !HiyaBase.isLiveVideoRoom(context)) {
                userGenderAndVipLayout.member = member
                userGenderAndVipLayout.setIvFangzhuImg(member?.group_role, member?.joined_room)
                userGenderAndVipLayout.isOfficial = OfficialUtils.isOfficial(member?.id)
                userGenderAndVipLayout_2.setAristocracy(member?.aristocracy)
                userGenderAndVipLayout_2.setVipXunzhangContainer(member?.live_privilege)
                userGenderAndVipLayout_2.setRaXunzhangContainer(member?.live_privilege)
                userGenderAndVipLayout_2.setXunzhangContainer(
                    member?.live_privilege,
                    msgJson.member?.id ?: 0L
                )
                // Only the higher of charm and wealth level is shown. A missing level counts as 0,
                // and a tie shows wealth.
                if ((member?.charm_level?.id ?: 0L) > (member?.wealth_level?.id ?: 0L)) {
                    userGenderAndVipLayout.setWealthLevel(null)
                    userGenderAndVipLayout.setCharmLevel(member?.charm_level)
                } else {
                    userGenderAndVipLayout.setWealthLevel(member?.wealth_level)
                    userGenderAndVipLayout.setCharmLevel(null)
                }
                userGenderAndVipLayout.updateView()
                userGenderAndVipLayout_2.updateView()
            }
            avatar_view.setAvatar(member)
        }

    }

    inner class BulletImgViewHolder(view: View) :
        BulletBaseViewHolder(view) {
        var webImageView: WebImageView = view.findViewById(R.id.webImageView)
        /**
         * Cap on the long side of the image, 80dp stretched to 16:9. At 3x density 80dp is 240px,
         * so the cap is about 426px.
         */
        val maxWH: Float = UIUtils.dpToPx(80f) * 16f / 9f

        init {
            webImageView.hierarchy.roundingParams = RoundingParams().setCornersRadii(
                UIUtils.dpToPxF(10f),
                UIUtils.dpToPxF(10f), UIUtils.dpToPxF(10f),
                UIUtils.dpToPxF(10f)
            )
            webImageView.setOnClickListener {
                val imgUrlLit: MutableList<ImageJson> = ArrayList()
                val rect = Rect()
                val img = ImageJson()
                // The on-screen bounds are passed with the image so the browser knows where the
                // thumbnail sits.
                webImageView.getGlobalVisibleRect(rect)
                img.type = 0
                img.raw_url = item?.img
                img.down_url = item?.img
                img.rect = rect
                imgUrlLit.add(img)
                HiyaBase.openMediaBrowseActivity(context, imgUrlLit)
            }
        }

        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            // Throws unless the image's parent is a LinearLayout.
            val params = webImageView.layoutParams as LinearLayout.LayoutParams
            // Only sizes the image when both dimensions are positive. Otherwise the params keep
            // whatever size they already had, from the layout or an earlier bind of this holder.
            if ((msgJson.img_w ?: 0) > 0 && (msgJson.img_h ?: 0) > 0) {
                // Landscape: height is fixed at 80dp and width follows the aspect ratio. For
                // 400x200 at 240px height, width is 480px, capped to about 426px.
                if (msgJson.img_w!! > msgJson.img_h!!) {
                    params.height = UIUtils.dpToPx(80f)
                    val imgHeight = msgJson.img_w!!
                        .toFloat() / msgJson.img_h!!.toFloat() * params.height.toFloat()
                    if (imgHeight > maxWH) {
                        params.width = maxWH.toInt()
                    } else {
                        params.width = imgHeight.toInt()
                    }
                } else if (msgJson.img_w!! < msgJson.img_h!!) {
                    params.width = UIUtils.dpToPx(80f)
                    val imgWidth = msgJson.img_h!!
                        .toFloat() / msgJson.img_w!!.toFloat() * params.width
                    if (imgWidth > maxWH) {
                        params.height = maxWH.toInt()
                    } else {
                        params.height = imgWidth.toInt()
                    }
                } else {
                    params.width = UIUtils.dpToPx(80f)
                    params.height = params.width
                }
            }
            webImageView.layoutParams = params
            webImageView.setImageURI(msgJson.img)
        }
    }
}
