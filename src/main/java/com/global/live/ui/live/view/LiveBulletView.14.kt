package com.global.live.ui.live.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.MsgJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.user.LiveAvatarView
import com.google.firebase.crashlytics.FirebaseCrashlytics

class LiveBulletView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
	defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {

	/**
	 * 系统消息
	 */
	inner class NotifyHolder(view: View) : RecyclerView.ViewHolder(view) {

		val avatar_view = view.findViewById<LiveAvatarView>(R.id.avatar_view)
		val tv_notify = view.findViewById<TextView>(R.id.tv_notify)
	}

	inner class AutoMsgHolder(view: View) : RecyclerView.ViewHolder(view) {

		val tv_auto_msg = view.findViewById<TextView>(R.id.tv_auto_msg)
	}

	/**
	 * 进入房间提示
	 */
	inner class RoomInHolder(view: View) : RecyclerView.ViewHolder(view) {

		val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
		var msgJson: MsgJson? = null

		fun bind(msgJson: MsgJson) {
			// Keeps the bound message on the holder so it can be read after binding.
			this.msgJson = msgJson
			live_msg_view.setData(msgJson)
		}

	}

	inner class FollowHostHolder(view: View) : RecyclerView.ViewHolder(view) {

		val iv_host_avatar = view.findViewById<LiveAvatarView>(R.id.iv_host_avatar)
		val tv_follow_msg = view.findViewById<TextView>(R.id.tv_follow_msg)
	}


	inner class BulletAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		/**
		 * The message's own type is the view type, so onCreateViewHolder must map every type value
		 * to one of the holders checked in onBindViewHolder.
		 */
		override fun getItemViewType(position: Int): Int {
			return msgList[position].type
		}

		/**
		 * Dispatches on the holder's class. A holder matching no branch is left showing whatever
		 * it last displayed.
		 */
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (holder is BulletViewHolder) {
				holder.bind(msgList[position])
			} else if (holder is BulletTouziViewHolder) {
				holder.bind(msgList[position])
			} else if (holder is BulletImgViewHolder) {
				holder.bind(msgList[position])
			} else if (holder is BulleNumberViewHolder) {
				holder.bind(msgList[position])
			} else if (holder is NotifyHolder) {
				holder.tv_notify.text = (Language2Util.getStrByLanguage(msgList[position].msg_map, msgList[position].msg))
			} else if (holder is AutoMsgHolder) {
				holder.tv_auto_msg.text = (Language2Util.getStrByLanguage(msgList[position].msg_map, msgList[position].msg))
			} else if (holder is RoomInHolder) {
				holder.bind(msgList[position])
			} else if (holder is RedPacketHolder) {
				holder.bind(msgList[position])
			} else if (holder is FreeGiftHolder) {
				holder.bind(msgList[position])
			} else if (holder is RoomGiftHolder) {
				holder.bind(msgList[position])
			} else if (holder is AriShareBroadcastHolder) {
				holder.bind(msgList[position])
			} else if (holder is AriGuideHolder) {
				holder.bind(msgList[position])
			} else if (holder is RoomReturnGiftHolder) {
				holder.bind(msgList[position])
			} else if (holder is RoomJoinHolder) {
				holder.bind(msgList[position])
			} else if (holder is LinkHolder) {
				holder.bind(msgList[position])
			} else if (holder is PkResultHolder) {
				holder.bind(msgList[position])
			} else if (holder is GiftBoxHolder) {
				holder.bind(msgList[position])
			} else if (holder is ActivityHolder) {
				holder.bind(msgList[position])
			} else if (holder is FollowHostHolder) {
				val json = msgList[position]
				holder.iv_host_avatar.setAvatar(json.member)
				holder.tv_follow_msg.text = (Language2Util.getStrByLanguage(json.msg_map, json.msg))
				// The listener is replaced on every bind, so it always refers to the message at
				// this position. A member without an id makes the click do nothing.
				holder.itemView.setOnClickListener {
					val l = json.member?.id
					if (l != null) {
						RoomHeartManager.getInstance().clickFollow(l, true, "damaku")
					}
				}
			} else if (holder is WelcomeHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is GrabChangeHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is FollowedHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is RoomBoxHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is ShareRoomToGroup) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is ProfileGuideHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is GetAriShareHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is BroadCastBubbleHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is PKRoomResultHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is PKFristSendGiftHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is EquityGiftBoxHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is BroadcastInRoomHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is RoomModeHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is BlindCardBubbleHolder) {
				val json = msgList[position]
				holder.bind(json)
			} else if (holder is VideoGiftHolder) {
				val json = msgList[position]
				holder.bind(json)
			}
		}

		/**
		 * Only RoomGiftHolder is told when it leaves the window. Other holders get no detach
		 * callback.
		 */
		override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
			super.onViewDetachedFromWindow(holder)
			if (holder is RoomGiftHolder) {
				holder.onViewDetachedFromWindow()
			}
		}

	}

	inner class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

		/**
		 * Any exception thrown during layout is reported to Crashlytics instead of crashing. A
		 * null message is recorded as "no message".
		 */
		override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
			try {
				super.onLayoutChildren(recycler, state)
			} catch (e:Exception){
				FirebaseCrashlytics.getInstance().recordException(HabiFirebaseException(e.message?:"no message"))
			}
		}
	}

	inner class BulletItemDecoration : RecyclerView.ItemDecoration() {
		private var topGradientHeight = UIUtils.dpToPx(20F)
		val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
		/**
		 * Alpha goes from 0 at y=0 to full (opaque black) at topGradientHeight. Items fade out
		 * toward the top edge, and CLAMP leaves everything below fully visible.
		 */
		val linearGradient = LinearGradient(0f, 0f, 0f, topGradientHeight, intArrayOf(0x00000000, -0x1000000), null, Shader.TileMode.CLAMP)
		private var layerId = 0
		val paint = Paint()
		var recycleViewFirstDraw = true
		/**
		 * Runs after the children are drawn. It paints a gradient over the top 20dp with DST_IN,
		 * which keeps each child pixel scaled by the gradient's alpha. Then it restores the layer
		 * opened in onDraw, so the fade is composited only onto this list.
		 */
		override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
			super.onDrawOver(canvas, parent, state)
			// 设置渐变色
			paint.xfermode = mXfermode
			paint.shader = linearGradient
			// 绘制顶部边缘的渐隐区域
			canvas.drawRect(0f, 0f, parent.right.toFloat(), topGradientHeight, paint)
			// The xfermode is cleared so this shared paint is not left in DST_IN when onDraw
			// passes it to saveLayer.
			paint.xfermode = null
			//还原画布
			canvas.restoreToCount(layerId);
			// After the very first draw, one extra invalidate is posted. Later frames skip it.
			if (recycleViewFirstDraw) {
				recycleViewFirstDraw = false
				parent.postInvalidate()
			}
		}

		/**
		 * Runs before the children are drawn. It opens an offscreen layer covering the whole list,
		 * so the DST_IN pass in onDrawOver affects only the list's own pixels and not what lies
		 * behind it.
		 */
		override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
			super.onDraw(c, parent, state)
			val rect = RectF(0f, 0f, parent.width.toFloat(), parent.height.toFloat())
			// The saveLayer(RectF, Paint) overload without flags exists only from LOLLIPOP. Older
			// versions need the ALL_SAVE_FLAG variant.
			layerId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) c.saveLayer(rect, paint) else c.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG)
		}
	}

	inner class MySmoothScroller(context: Context) : LinearSmoothScroller(context) {
		/**
		 * The deceleration phase uses the plain linear scrolling time, so the end of a smooth
		 * scroll is not stretched longer than the rest.
		 */
		override fun calculateTimeForDeceleration(dx: Int): Int {
			return calculateTimeForScrolling(dx)
		}
	}

}
