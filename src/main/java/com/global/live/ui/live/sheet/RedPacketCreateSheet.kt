/*
 * Shows a bottom-sheet activity where the user builds a lucky bag for the current live room, picks
 * the normal or world type, enters a coin total and a number of recipients, and sends it through
 * RoomApi. open puts a RedHomeJson under "data", and onCreate reads it back and hands it to
 * showDialog. showDialog copies the chosen type's limits into the fields and wires the tabs, input
 * watchers and send button. The tab handlers rewrite those same fields, so the hints, the clipping
 * in the watchers and the send request all follow whichever type is current. attachBaseContext
 * swaps in a context set to the app-wide locale on API 26 and above.
 */
package com.global.live.ui.live.sheet

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.setTextColorRes
import com.global.base.json.live.RedHomeJson
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.event.ShowSheetEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.sheet.BottomActivity
import com.solvevio.common.base.BaseApplication
import com.solvevio.util.AndroidPlatformUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class RedPacketCreateSheet : BottomActivity() {

    /**
     * Parcelable from the "data" extra; when it is missing it stays null and none of the views are
     * bound.
     */
    var json: RedHomeJson? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The sheet can't be swiped away; the dim area, the more link and a finished send dismiss
        // it in code.
        bottomSheet.setEnableDrag(false)
        json = intent.getParcelableExtra("data")
        // showDialog runs only when the extra was present, because it dereferences json with !!.
        json?.apply {
            showDialog(this)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_red_pack
    }

    override fun enableWeap(): Boolean {
        return false
    }

    /**
     * Each flag turns true after its first over-limit toast and is never reset, not even on a tab
     * switch, so each range toast appears at most once while the sheet is open.
     */
    var isToastCoins = false
    var isToastPeople = false
    var curType = 0 //0普通 1世界
    /**
     * These four limits always match curType; the hints and toasts show the minimums, while the
     * watchers compare input only against the maximums.
     */
    var minCoins = 0 //最少金币
    var maxCoins = 0 //最多金币
    var minQuantity = 0 //最少人数
    var maxQuantity = 0 //最多人数

    /**
     * default_type picks the starting limits: for example, 1 loads the world_* bounds and 0 loads
     * the normal ones.
     */
    fun showDialog(json: RedHomeJson?) {
        curType = json!!.default_type
        if (curType == 0) {
            minCoins = json.min_coins
            maxCoins = json.max_coins
            minQuantity = json.min_quantity
            maxQuantity = json.max_quantity
        } else {
            minCoins = json.world_min_coins
            maxCoins = json.world_max_coins
            minQuantity = json.world_min_quantity
            maxQuantity = json.world_max_quantity
        }

        val tvBalance = contentView.findViewById<TextView>(R.id.tv_balance)
        val tvMore = contentView.findViewById<TextView>(R.id.tv_more)
        val etCoins = contentView.findViewById<EditText>(R.id.et_coins)
        val etPeople = contentView.findViewById<EditText>(R.id.et_people)
        val llBalance = contentView.findViewById<View>(R.id.ll_balance)
        val tvSend = contentView.findViewById<FilletLabelTextView>(R.id.tv_send)
        // Selected means the button sends; it starts so, and only a world bag in a password room
        // deselects it below.
        tvSend.isSelected = true
        val viewCoinsBottom = contentView.findViewById<View>(R.id.view_coins_bottom)
        val viewPeopleBottom = contentView.findViewById<View>(R.id.view_people_bottom)
        val dimView = contentView.findViewById<View>(R.id.dim_view)
        val tvNormal = contentView.findViewById<TextView>(R.id.tv_normal)
        val tvWorld = contentView.findViewById<TextView>(R.id.tv_world)
        val tvTip = contentView.findViewById<TextView>(R.id.tv_tip)
        val tvAri = contentView.findViewById<TextView>(R.id.tv_ari)
        val tvDetail = contentView.findViewById<TextView>(R.id.tv_detail)
        tvAri.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // Opens the aristocracy web page with from=lucky_bag in its extras.
        tvAri.setOnClickListener {
            val extra = JSONObject()
            extra.put("from", "lucky_bag")
            HiyaBase.openActivityByUrl(
                contentView.context,
                LiveConfig.liveConfig.web_url_config?.aristocracy_url,
                "",
                "",
                extra,
                false
            )
        }

        // A repeat tap on the active tab returns early so the typed amounts survive; a real switch
        // clears both inputs and resets the hints to the new range.
        tvNormal.setOnClickListener {
            if (curType == 0) return@setOnClickListener

            curType = 0
            minCoins = json.min_coins
            maxCoins = json.max_coins
            minQuantity = json.min_quantity
            maxQuantity = json.max_quantity

            etCoins.hint = "$minCoins~$maxCoins"
            etPeople.hint = "$minQuantity~$maxQuantity"
            etPeople.setText("")
            etCoins.setText("")

            // The normal tab keeps a 28dp empty tip row, and the world tab uses 36dp for its
            // notice text.
            var lp = tvTip.layoutParams
            lp.height = UIUtils.dpToPx(28f)
            tvTip.layoutParams = lp
            tvTip.text = ""

            tvNormal.setBackgroundResource(R.drawable.bg_cb_radius25)
            tvNormal.setTextColorRes(R.color.CM_4)
            tvWorld.setBackgroundResource(0)
            tvWorld.setTextColorRes(R.color.live_white_70)
            tvSend.setTextColor(contentView.resources.getColor(R.color.CM))
            // Restores sending in case the world tab disabled it for a password room.
            tvSend.isSelected = true
            tvSend.text = contentView.resources.getString(R.string.Send)
            tvAri.visibility = View.VISIBLE
            tvDetail.visibility = View.VISIBLE
        }

        // In a password room the world type greys out and deselects the send button; otherwise
        // only the label is reset, since leaving world through the normal tab has already
        // reselected it.
        tvWorld.setOnClickListener {
            if (curType == 1) return@setOnClickListener
            curType = 1
            minCoins = json.world_min_coins
            maxCoins = json.world_max_coins
            minQuantity = json.world_min_quantity
            maxQuantity = json.world_max_quantity

            etCoins.hint = "$minCoins~$maxCoins"
            etPeople.hint = "$minQuantity~$maxQuantity"
            etPeople.setText("")
            etCoins.setText("")

            var lp = tvTip.layoutParams
            lp.height = UIUtils.dpToPx(36f)
            tvTip.layoutParams = lp
            tvTip.text = contentView.resources.getString(R.string.World_lucky_bag_will)

            tvWorld.setBackgroundResource(R.drawable.bg_cb_radius25)
            tvWorld.setTextColorRes(R.color.CM_4)
            tvNormal.setBackgroundResource(0)
            tvNormal.setTextColorRes(R.color.live_white_70)

            // The room is read at tap time, so the lock reflects the room's current password
            // state.
            val roomJson = RoomInstance.getInstance().roomJson
            if (roomJson?.has_password == true) {
                tvSend.isSelected = false
                tvSend.setTextColor(contentView.resources.getColor(R.color.CT_4))
                tvSend.text =
                    contentView.resources.getString(R.string.locked_room_cannot_sent)
            } else {
                tvSend.text = contentView.resources.getString(R.string.Send)
            }
            tvAri.visibility = View.INVISIBLE
            tvDetail.visibility = View.INVISIBLE
        }

        // Sets the starting state to match the default type; the normal branch changes only the
        // tip row and leaves the tab styles as the layout inflates them.
        if (curType == 0) {

            var lp = tvTip.layoutParams
            lp.height = UIUtils.dpToPx(28f)
            tvTip.layoutParams = lp
            tvTip.text = ""
        } else {
            var lp = tvTip.layoutParams
            lp.height = UIUtils.dpToPx(36f)
            tvTip.layoutParams = lp
            tvTip.text = contentView.resources.getString(R.string.World_lucky_bag_will)

            tvWorld.setBackgroundResource(R.drawable.bg_cb_radius25)
            tvWorld.setTextColorRes(R.color.CM_4)
            tvNormal.setBackgroundResource(0)
            tvNormal.setTextColorRes(R.color.live_white_70)

            val roomJson = RoomInstance.getInstance().roomJson
            if (roomJson?.has_password == true) {
                tvSend.isSelected = false
                tvSend.setTextColor(contentView.resources.getColor(R.color.CT_4))
                tvSend.text =
                    contentView.resources.getString(R.string.locked_room_cannot_sent)
            }
        }

        // The balance shows json.coins as received; it is not refreshed while the sheet is open.
        tvBalance.text = "${json.coins}"
        // Assigning flags replaces all other paint flags, so anti-aliasing is set again on the
        // next line.
        tvMore.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvMore.paint.isAntiAlias = true
        etCoins.hint = "$minCoins~$maxCoins"
        etPeople.hint = "$minQuantity~$maxQuantity"
        // The defaults are written before the watchers are attached, so they are not clipped to
        // the maximum.
        if (json.default_coins > 0) {
            etCoins.setText("${json.default_coins}")
        }
        if (json.default_quantity > 0) {
            etPeople.setText("${json.default_quantity}")
        }
        // Every setText inside this callback re-enters it, and each pass shortens the text until
        // it is valid. Example with maxCoins 1000: pasting "99999" gives "9999", then "999", which
        // stays.
        etCoins.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val content = s.toString().trim()
                    if (content.isNotEmpty()) {
                        // A lone zero or all zeros empties the field, so a bag is never sent with
                        // 0 coins.
                        if (content.toInt() == 0) {
                            etCoins.setText("")
                            return
                        }

                        if (content.toInt() > maxCoins) {
                            // Only the last digit is dropped per pass; the recursive callback
                            // keeps trimming if the value is still too large.
                            etCoins.setText(content.substring(0, content.length - 1))
                            // setText puts the cursor at the start, so it is moved back to the
                            // end.
                            etCoins.setSelection(etCoins.text.length)
                            if (!isToastCoins) {
                                ToastUtil.showLENGTH_SHORT(contentView.context.resources.getString(R.string.Gold_coins_can_be) + " " + minCoins + "~" + maxCoins)
                                isToastCoins = true
                            }
                        } else if (content.startsWith("0")) {
                            etCoins.setText(
                                content.substring(
                                    1,
                                    content.length
                                )
                            )
                            etCoins.setSelection(etCoins.text.length)
                        }
                    }
                } catch (e: Exception) {
                    etCoins.setText("")
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Same rules as the coin watcher, checked against maxQuantity with its own toast flag.
        etPeople.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val content = s.toString().trim()
                    if (content.isNotEmpty()) {
                        if (content.toInt() == 0) {
                            etPeople.setText("")
                            return
                        }

                        if (content.toInt() > maxQuantity) {
                            etPeople.setText(content.substring(0, content.length - 1))
                            etPeople.setSelection(etPeople.text.length)
                            if (!isToastPeople) {
                                ToastUtil.showLENGTH_SHORT(contentView.context.resources.getString(R.string.Quantity_can_be) + " " + minQuantity + "~" + maxQuantity)
                                isToastPeople = true
                            }
                        } else if (content.startsWith("0")) {
                            etPeople.setText(
                                content.substring(
                                    1,
                                    content.length
                                )
                            )
                            etPeople.setSelection(etPeople.text.length)
                        }
                    }
                } catch (e: Exception) {
                    etPeople.setText("")
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        llBalance.setOnClickListener {
            // Opens the wallet with a source tag that marks the balance row.
            HiyaBase.openWallet(contentView.context, "room_lucky_bag_balance")
        }
        tvMore.setOnClickListener {
            // Posts the lucky-bag web URL for another component to open, then closes this sheet.
            EventBus.getDefault()
                .post(ShowSheetEvent(LiveConfig.liveConfig.web_url_config?.red_packet_url))
            bottomSheet.dismiss()
        }
        tvSend.setOnClickListener {
            // A deselected button, as set for a world bag in a password room, ignores taps.
            if (!tvSend.isSelected) return@setOnClickListener

            val coins = etCoins.text.toString().trim()
            val people = etPeople.text.toString().trim()
            // Empty fields return silently. The watchers clear anything toInt can't parse, so the
            // conversions below see digits.
            if (coins.isEmpty() || people.isEmpty()) return@setOnClickListener

            mainThread(
                RoomApi().liveSendRedPacket(
                    RoomInstance.getInstance().roomId,
                    coins.toInt(),
                    people.toInt(),
                    curType
                )
            ).subscribe({
                // Status 0 toasts success, and status 1 opens the wallet with recharge_num. Any
                // other status, or a null body, shows nothing, yet the keyboard is still hidden
                // and the sheet closes.
                if (it != null && it.status == 0) {
                    ToastUtil.showLENGTH_SHORT(R.string.Sent_successfully)
                } else if (it != null && it.status == 1) {
                    ToastUtil.showLENGTH_SHORT(R.string.Insufficient_balance)
                    HiyaBase.openWallet(
                        contentView.context,
                        "room_lucky_bag_notenough",
                        it.recharge_num
                    )
                }
                AndroidPlatformUtil.hideSoftInput(contentView.context, etCoins)
                AndroidPlatformUtil.hideSoftInput(contentView.context, etPeople)
                bottomSheet.dismiss()
            }) {
                ToastUtil.showLENGTH_SHORT(it)
            }
        }

        // Vertical padding that centers one line of text in a 48dp input
        val pading = ((UIUtils.dpToPxF(48f) - DrawTextUtils.getTextHeight(
            etCoins.paint,
            "1"
        )) / 2).toInt()
        // Waits for layout so the underline view has a measured height, then adds it to the bottom
        // padding. Example: pading 51px and a 6px underline give a bottom padding of 57px. The
        // listener removes itself, so the padding is set once.
        viewCoinsBottom.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewCoinsBottom.viewTreeObserver.removeGlobalOnLayoutListener(this)
                etCoins.setPaddingRelative(
                    0,
                    pading,
                    UIUtils.dpToPx(8f),
                    viewCoinsBottom.measuredHeight + pading
                )
            }
        })
        // Same one-time padding for the recipient field, based on its own underline view.
        viewPeopleBottom.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewPeopleBottom.viewTreeObserver.removeGlobalOnLayoutListener(this)
                etPeople.setPaddingRelative(
                    0,
                    pading,
                    UIUtils.dpToPx(8f),
                    viewPeopleBottom.measuredHeight + pading
                )
            }
        })
        // Tapping outside the panel hides the keyboard and closes the sheet.
        dimView.setOnClickListener {
            AndroidPlatformUtil.hideSoftInput(this)
            bottomSheet.dismiss()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The wrapped context is installed before any resources are loaded, so the layout's
        // strings use the app locale.
        super.attachBaseContext(languageWork(newBase))
    }

    private fun languageWork(context: Context): Context {
        var context = context
        // Below API 26 the base context is used unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context = updateResources(context)
        }
        return context
    }

    /**
     * The locale comes from the application context, not from the context passed in, so every
     * sheet uses the same app-wide language; with none chosen the context stays as it is.
     */
    fun updateResources(context: Context): Context {
        val resources = context.resources
        val locale = Language2Util.getLocale(BaseApplication.getAppContext()) ?: return context
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // The locale list holds only the app locale, with no fallbacks from the system list.
        configuration.setLocales(LocaleList(locale))
        return context.createConfigurationContext(configuration)
    }

    companion object {
        /**
         * The json passed here becomes the "data" extra read in onCreate; a null json opens a
         * sheet whose views are never bound.
         */
        @JvmStatic
        fun open(context: Context, json: RedHomeJson?) {
            val intent = Intent(context, RedPacketCreateSheet::class.java)
            intent.putExtra("data", json)
            context.startActivity(intent)
        }
    }
}
