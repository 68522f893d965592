/*
 * Shows a short message bubble with text and an animated image next to a point given by a
 * JSgameUserInfo, and dismisses itself after a few seconds. The position code passed to the
 * constructor decides how the background is mirrored. setPosition turns the point's
 * screen-relative fractions into margins on the sheet's dialog view, and setViewPosition then
 * nudges the emoji and the text to match the mirrored background. A Timer runnable started in init
 * counts down and dismisses the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.SpannableString
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.utils.GlideLoader
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.webview.data.JSgameUserInfo
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class LudoGameMesSheet(val activity: Activity,val position:Int) : BaseCenterSheet(activity) {

	/**
	 * Starts at 3. The first tick runs at once and each later tick comes 1000 ms after the one
	 * before, so the count goes 3→2 at 0 s, 2→1 at 1 s and 1→0 at 2 s, when the sheet is
	 * dismissed.
	 */
	val timer: Timer = Timer(3)

	override fun getLayoutResId(): Int {
		return R.layout.sheet_ludo_game_mes
	}


	init {
		setCancelable(false)
		setInterceptTouchEvent(false)
		setInterceptKeycodeBack(false)
		postDelayed(timer,0)
		// Top-side codes flip the background vertically, and the right-side ones also flip it
		// horizontally. RIGHTBOTTOM flips it only horizontally, while LEFTBOTTOM, UNO_BOTTOM and
		// any unlisted code keep it as drawn.
		when(position) {
			LEFTTOP,LEFT_FOUR,LEFT_THREE,UNO_LEFT,UNO_TOP -> {
				findViewById<ImageView>(R.id.iv_bg).scaleY = -1f
			}
			RIGHTTOP,LEFT_ONE,LEFT_TWO,UNO_RIGHT -> {
				findViewById<ImageView>(R.id.iv_bg).scaleY = -1f
				findViewById<ImageView>(R.id.iv_bg).scaleX = -1f
			}
			RIGHTBOTTOM -> {
				findViewById<ImageView>(R.id.iv_bg).scaleX = -1f
			}
		}
	}

	/**
	 * All three fractions of pos, top included, are scaled by screen width. The cast needs the
	 * dialog view to exist with FrameLayout params, or it throws. Bottom cases place the sheet at
	 * top + 48dp − 60dp + 8dp, and top cases at top + 32dp + 48dp. With a 1080 px screen, density
	 * 3 and pos.top 0.5, that gives 540 + 144 − 180 + 24 = 528 px or 540 + 96 + 144 = 780 px.
	 */
	fun setPosition(pos: JSgameUserInfo){
		val width = UIUtils.dpToPx(48f)
		val left = pos.left*UIUtils.getScreenWidth()
		val top = pos.top*UIUtils.getScreenWidth()
		val toDp = pos.width*UIUtils.getScreenWidth()
		val layoutParams = getMSheetDialog()?.layoutParams as FrameLayout.LayoutParams
		when(position) {
			LEFTBOTTOM,UNO_BOTTOM -> {
				layoutParams.topMargin = top.toInt() + width - UIUtils.dpToPx(60f) + UIUtils.dpToPx(8f)
				layoutParams.marginStart = left.toInt()  - UIUtils.dpToPx(4f)
				layoutParams.gravity = Gravity.START
				getMSheetDialog()?.layoutParams = layoutParams
				setViewPosition(LEFTBOTTOM)
			}
			LEFTTOP,UNO_LEFT,UNO_TOP -> {
				layoutParams.topMargin = (top + UIUtils.dpToPx(32f)).toInt() + width
				layoutParams.marginStart = left.toInt()  - UIUtils.dpToPx(4f)
				layoutParams.gravity = Gravity.START
				getMSheetDialog()?.layoutParams = layoutParams

				setViewPosition(LEFTTOP)
			}
			RIGHTTOP,UNO_RIGHT -> {
				layoutParams.topMargin =  (top + UIUtils.dpToPx(32f)).toInt()  + width
				// Measured from the right edge. With left 0.8 and width 0.1 on 1080 px, 1080 − 864
				// − 108 = 108, and subtracting 4dp (12 px at density 3) gives 96 px.
				layoutParams.marginEnd = (UIUtils.getScreenWidth() - left - toDp).toInt() - UIUtils.dpToPx(4f)
				layoutParams.gravity = Gravity.END
				getMSheetDialog()?.layoutParams = layoutParams
				setViewPosition(RIGHTTOP)
			}
			RIGHTBOTTOM -> {
				layoutParams.topMargin =  top.toInt() + width - UIUtils.dpToPx(60f) + UIUtils.dpToPx(8f)
				layoutParams.marginEnd = (UIUtils.getScreenWidth() - left - toDp).toInt() - UIUtils.dpToPx(4f)
				layoutParams.gravity = Gravity.END
				getMSheetDialog()?.layoutParams = layoutParams
				setViewPosition(RIGHTBOTTOM)
			}
			// These codes are laid out like RIGHTTOP, anchored to the end edge.
			LEFT_ONE, LEFT_TWO-> {
				layoutParams.topMargin =  (top + UIUtils.dpToPx(32f)).toInt() + width
				layoutParams.marginEnd = (UIUtils.getScreenWidth() - left - toDp).toInt() - UIUtils.dpToPx(4f)
				layoutParams.gravity = Gravity.END
				getMSheetDialog()?.layoutParams = layoutParams
				setViewPosition(RIGHTTOP)
			}
			LEFT_THREE, LEFT_FOUR ->{
				layoutParams.topMargin =  (top + UIUtils.dpToPx(32f)).toInt() + width
				// Moves the start back by half the scaled width, then forward by 8dp.
				layoutParams.marginStart = left.toInt()  - toDp.toInt()/2 + UIUtils.dpToPx(8f)
				layoutParams.gravity = Gravity.START
				getMSheetDialog()?.layoutParams = layoutParams
				setViewPosition(LEFTTOP)
			}
			else -> {
				// Unlisted codes are placed like LEFTBOTTOM. They get the RIGHTBOTTOM inner
				// margins, which have the same values as the LEFTBOTTOM ones.
				layoutParams.topMargin = top.toInt() + width - UIUtils.dpToPx(60f) + UIUtils.dpToPx(8f)
				layoutParams.marginStart = left.toInt()  - UIUtils.dpToPx(4f)
				layoutParams.gravity = Gravity.START
				getMSheetDialog()?.layoutParams = layoutParams
				setViewPosition(RIGHTBOTTOM)
			}
		}
	}

	/**
	 * Bottom-style indexes give both the emoji and the text a bottom margin 6dp larger than the
	 * top margin, which moves them up. Top-style indexes reverse this to match the vertically
	 * flipped background. Any other index changes nothing.
	 */
	fun setViewPosition(index : Int){
		val emojiLayoutParams = findViewById<WebImageView>(R.id.iv_emoji).layoutParams as ConstraintLayout.LayoutParams
		val textLayoutParams = findViewById<FilletTextView>(R.id.tv_mes).layoutParams as ConstraintLayout.LayoutParams
		when(index) {
			LEFTBOTTOM -> {
				emojiLayoutParams.topMargin = UIUtils.dpToPx(7f)
				emojiLayoutParams.bottomMargin = UIUtils.dpToPx(13f)
				findViewById<WebImageView>(R.id.iv_emoji).layoutParams = emojiLayoutParams
				textLayoutParams.topMargin = UIUtils.dpToPx(12f)
				textLayoutParams.bottomMargin = UIUtils.dpToPx(18f)
				findViewById<FilletTextView>(R.id.tv_mes).layoutParams = textLayoutParams
			}
			LEFTTOP -> {
				emojiLayoutParams.topMargin = UIUtils.dpToPx(13f)
				emojiLayoutParams.bottomMargin = UIUtils.dpToPx(7f)
				findViewById<WebImageView>(R.id.iv_emoji).layoutParams = emojiLayoutParams
				textLayoutParams.topMargin = UIUtils.dpToPx(18f)
				textLayoutParams.bottomMargin = UIUtils.dpToPx(12f)
				findViewById<FilletTextView>(R.id.tv_mes).layoutParams = textLayoutParams
			}
			RIGHTTOP -> {
				emojiLayoutParams.topMargin = UIUtils.dpToPx(13f)
				emojiLayoutParams.bottomMargin = UIUtils.dpToPx(7f)
				findViewById<WebImageView>(R.id.iv_emoji).layoutParams = emojiLayoutParams
				textLayoutParams.topMargin = UIUtils.dpToPx(18f)
				textLayoutParams.bottomMargin = UIUtils.dpToPx(12f)
				findViewById<FilletTextView>(R.id.tv_mes).layoutParams = textLayoutParams
			}
			RIGHTBOTTOM -> {
				emojiLayoutParams.topMargin = UIUtils.dpToPx(7f)
				emojiLayoutParams.bottomMargin = UIUtils.dpToPx(13f)
				findViewById<WebImageView>(R.id.iv_emoji).layoutParams = emojiLayoutParams
				textLayoutParams.topMargin = UIUtils.dpToPx(12f)
				textLayoutParams.bottomMargin = UIUtils.dpToPx(18f)
				findViewById<FilletTextView>(R.id.tv_mes).layoutParams = textLayoutParams
			}
		}
	}

	fun setText(txt : String){
		findViewById<FilletTextView>(R.id.tv_mes).text = txt
	}

	fun setText(txt : SpannableString){
		findViewById<FilletTextView>(R.id.tv_mes).text = txt
	}

	fun setImage(url : String?){
		GlideLoader.loadWebP(findViewById<WebImageView>(R.id.iv_emoji), url?:"")
	}

	companion object{
		/**
		 * Codes 0x04 and 0x09 are unassigned. Each code must stay distinct, because init and
		 * setPosition match on these values.
		 */
		const val LEFTBOTTOM = 0x00
		const val LEFTTOP = 0x01
		const val RIGHTTOP = 0x02
		const val RIGHTBOTTOM = 0x03
		const val LEFT_ONE = 0x05
		const val LEFT_TWO = 0x06
		const val LEFT_THREE = 0x07
		const val LEFT_FOUR = 0x08
		const val UNO_BOTTOM = 0x0a
		const val UNO_LEFT = 0x0b
		const val UNO_TOP = 0x0c
		const val UNO_RIGHT = 0x0d
	}


	// Counts down once per second and dismisses the sheet when it reaches zero
	inner class Timer(var time: Int) : Runnable {
		override fun run() {
			time--
			if (time>0) {
				this@LudoGameMesSheet.postDelayed(timer,1000)
			}else{
				// Removes any pending post of this runnable before dismissing, so no further tick
				// is queued once the sheet closes.
				this@LudoGameMesSheet.removeCallbacks(timer)
				dismiss()
			}
		}
	}
}
