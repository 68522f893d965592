/*
 * Queues messages and flies them across this view one after another, with some overlap. onEnter
 * pushes each message onto the front of msgList and checkQueue takes it from the back, so messages
 * play oldest first. Each message gets its own LiveFlyDmkChildView. isEnd stays false until the
 * newest child passes its endValue; the next message then starts while earlier children are still
 * moving. Children remove themselves in onEnd, and destroy drops both the children and the queue.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.global.base.json.live.MsgJson
import com.global.base.utils.Language2Util
import com.global.live.common.HiyaConstants
import com.global.live.ui.live.RoomInstance
import java.util.LinkedList

class LiveFlyDmkView2 @JvmOverloads constructor(
   context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
   private var curMsg: MsgJson? = null
   private val msgList = LinkedList<MsgJson>()
   /**
    * True when the next queued message may start. startAnim sets it false; the progress check or
    * the last child's onEnd sets it back to true.
    */
   internal var isEnd = true

   init {
      clipChildren = false
   }

   /**
    * Takes the oldest queued msg and animates it when no msg is running.
    */
   fun checkQueue() {
      val json = msgList.peekLast()
      if (json != null && isEnd) {
         curMsg = json
         animEnter(json)
         msgList.pollLast()
      }
   }

   private fun animEnter(msgJson: MsgJson) {
      startAnim(msgJson)
   }

   private fun startAnim(msgJson: MsgJson) {
      isEnd = false
      val count = childCount
      for (i in 0 until count) {
         // Clearing older children's onUpdate means only the newest child can start the next
         // message.
         val view = getChildAt(i) as LiveFlyDmkChildView
         view.onUpdate = null
      }
      val animView = LiveFlyDmkChildView(context)
      addView(animView)
      animView.onEnd = {
         if (childCount <= 1) {
            isEnd = true
         }
         removeView(animView)
      }
      animView.onUpdate = {
         if (it.animatedValue != null) {
            val nowValue = it.animatedValue as Float
            if (Language2Util.isRtl()) {
               //init pos is small than end pos.
               if (nowValue > animView.endValue.toFloat()) {
                  animView.onUpdate = null
                  isEnd = true
                  checkQueue()
               }
            } else {
               if (nowValue < animView.endValue.toFloat()) {
                  animView.onUpdate = null
                  isEnd = true
                  checkQueue()
               }
            }
         }
      }
      animView.setData(msgJson)
   }

   fun onEnter(msgJson: MsgJson) {
      val isGameOpen = RoomInstance.getInstance().isGameOpen
      if (isGameOpen) {
         return
      }
      val isStopEffect = HiyaConstants.IS_STOP_EFFECT
      if (isStopEffect) {
         return
      }
      // While a game is open or effects are stopped, messages are dropped rather than queued.
      msgList.addFirst(msgJson)
      if (isEnd) {
         checkQueue()
      }
   }

   fun destroy() {
      removeAllViews()
      msgList.clear()
      isEnd = true
   }
}
