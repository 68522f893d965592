/*
 * Shows a centered sheet that announces an invite chip reward. The init block loads the chip image
 * from chipUrl, shows the amount as "+sendChip" and inside the Invite_send message, and starts a
 * spinning background light. The views that init looks up come from the layout given by
 * getLayoutResId.
 */
package com.global.live.ui.game.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class GameFristInviteChipSheet(activity: Activity, sendChip: Int, chipUrl: String? = null) :
    BaseCenterSheet(activity) {

    val activity: Activity

    init {
        this.activity = activity
        initBgView()
        val stageIconWeb = findViewById<WebImageView>(R.id.stage_icon)
        stageIconWeb.setImageURI(chipUrl)

        val tvChip: FakeBoldTextView = findViewById(R.id.tv_chip)
        tvChip.text = "+$sendChip"

        val tvMes: TextView = findViewById(R.id.tv_mes)
        tvMes.text = resources.getString(R.string.Invite_send, sendChip.toString())


    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_game_first_invite_chip
    }
    private fun initBgView() {
        val bgView: ImageView = findViewById(R.id.bg_light)
        val rotation: ObjectAnimator =
            ObjectAnimator.ofFloat(bgView, "rotation", 0.0f, 360.0f)
        // Each turn takes 8 s. A repeatCount of 4 adds four restarts to the first run, so the
        // light turns 5 times (40 s) and then stops.
        rotation.duration = 8000
        rotation.repeatMode = ObjectAnimator.RESTART
        rotation.repeatCount = 4
        rotation.start()
    }
}
