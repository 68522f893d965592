/*
 * Shows the chat job panel: a switch, two images that open the chat job web page from live config,
 * and a level badge with daily income. onSwitch receives 1 for on or 0 for off, together with a
 * matching toast, only when the user toggles the switch. setJobStatus updates the switch, the tips
 * row and the background from outside without firing the callback, because the listener ignores
 * changes made while the switch is not pressed. setLevel fills the badge and the income from a
 * MissionMidDataJson.
 */
package com.global.live.ui.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.json.live.MissionMidDataJson
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.AppSwitch
import com.global.live.widget.RtlImageView

class ChatJobSwitchLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives 1 or 0 after a user toggle; if it is null, the toast still shows but nobody is
     * notified.
     */
    var onSwitch: ((Int) -> Unit)? = null;
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_job_switch, this);
        findViewById<AppSwitch>(R.id.switch_job).setOnCheckedChangeListener { compoundButton, b ->
            if (!compoundButton.isPressed) return@setOnCheckedChangeListener
            if(b) {
                onSwitch?.invoke(1)
                ToastUtil.showLENGTH_SHORT(R.string.chat_status_on_toast)
            } else {
                onSwitch?.invoke(0)
                ToastUtil.showLENGTH_SHORT(R.string.chat_status_off_toast)
            }
        }
        // Both images open the same url; when web_url_config is missing, the url passed is null.
        findViewById<RtlImageView>(R.id.iv_chat_left).setOnClickListener{
            SchemeUtils.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.chat_job_url);
        }
        findViewById<RtlImageView>(R.id.iv_chat_mid).setOnClickListener{
            SchemeUtils.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.chat_job_url);
        }
    }


    public  fun setLevel(json: MissionMidDataJson) {
        // Levels 3, 2 and 1 map to the s, a and b badges; any other value, such as 0 or 4, shows
        // the c badge.
        when (json.level) {
            3L ->findViewById<ImageView>(R.id.iv_chat_level).setImageResource(R.drawable.ic_chat_level_s)
            2L ->findViewById<ImageView>(R.id.iv_chat_level).setImageResource(R.drawable.ic_chat_level_a)
            1L ->findViewById<ImageView>(R.id.iv_chat_level).setImageResource(R.drawable.ic_chat_level_b)
            else ->findViewById<ImageView>(R.id.iv_chat_level).setImageResource(R.drawable.ic_chat_level_c)
        }
        // daily_income is shown through string interpolation, with no number formatting.
        findViewById<TextView>(R.id.tv_chat_coins).text = "${json.daily_income}";
    }

    //1开 0 关
    fun setJobStatus(status: Int) {
        // Any status other than 1 counts as off. On shows the open background and hides the tips
        // row, and off shows the closed background and the tips.
        if (status == 1) {
            findViewById<AppSwitch>(R.id.switch_job).isChecked = true;
            findViewById<LinearLayout>(R.id.ll_chat_tips).visibility = View.GONE;
            findViewById<RtlImageView>(R.id.iv_chat_right).setImageResource(R.drawable.ic_chat_switch_bg_open);
        } else {
            findViewById<AppSwitch>(R.id.switch_job).isChecked = false;
            findViewById<LinearLayout>(R.id.ll_chat_tips).visibility = View.VISIBLE;
            findViewById<RtlImageView>(R.id.iv_chat_right).setImageResource(R.drawable.ic_chat_switch_bg_close);
        }
    }


}
