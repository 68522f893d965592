/*
 * Decides which welcome or guide sheet a tab fragment shows when it first becomes visible. On the
 * first unhide, initGuide reads a saved timestamp from common preferences and asks the server for
 * the guide payload. It then takes one branch: the new-user gift sheet, the main guide (new or
 * classic layout), opening a web URL, or the fallback greedy-jump popup. The web branch sets
 * isGuideToWeb so that onResume repeats the request when the user returns. saveReceivedGuide
 * writes the timestamp that throttles later requests.
 */
package com.global.live.base

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.home.sheet.GreedyJumpSheet
import com.global.base.home.sheet.HabiNewUserGiftSheet
import com.global.base.home.sheet.MainGuideCenterSheet
import com.global.base.home.sheet.NewMainGuideCenterSheet
import com.global.base.json.live.RoomGuideJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONObject

open class BaseTabFragment() : BaseFragment() {
    /**
     * True only between opening the guide URL and the next guide response. It makes onResume run
     * initGuide again, and if no gift comes back, that response goes to the greedy-jump popup
     * instead of opening the URL again.
     */
    private var isGuideToWeb = false
    /**
     * Nothing here sets it back to true, so onHiddenChanged starts the guide on only the first
     * unhide of each instance; a fragment that is never hidden and shown again never triggers it
     * here.
     */
    var isFirst = true

    override fun onResume() {
        super.onResume()
        // Re-requests the guide when returning to a visible tab, but only while isGuideToWeb is
        // set; the web-page branch sets it and every other guide branch clears it.
        if (!isHidden && isGuideToWeb) {
            initGuide()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isFirst) {
            initGuide()
            isFirst = false
        }
    }

    private fun initGuide() {
        val preference = AppInstances.commonPreference
        val currentTimeMillis = System.currentTimeMillis()
        // Defaults to 0 when nothing was saved, so the very first check always passes the one-day
        // gap.
        val time = preference.getLong(KEY_RECEIVED_GUIDE, 0)

        // Outside debug builds the guide is requested at most once a day
        if (HiyaBase.debug || currentTimeMillis - time >= DAY) {
            val observable =
                baseLiveApi.liveGiftGuide("bottom_tab_main").compose(bindUntilEvent())
            observable.mainThread().subscribe({ json ->
                XLLog.d("initGuide", "---" + json.put_reward?.list?.size)

                // The tab may have been hidden while the request was in flight; in that case
                // nothing is shown and no timestamp is saved.
                if (isHidden) {
                    return@subscribe
                }
                // Put-reward gifts take priority over every other branch, and this branch does not
                // call saveReceivedGuide, so it leaves the daily throttle unchanged.
                if (json.put_reward?.list.isNNNEmpty()) {
                    isFirstSheetShow = true
                    val sheet =
                        HabiNewUserGiftSheet(
                            requireActivity(),
                            json,
                        )
                    sheet.onConfirm = {
                        sheet.dismiss()
                        if (json.room_id == 0L) {
                            ToastUtil.showLENGTH_SHORT(R.string.Received_successfully)

                            val data = HashMap<String, Any?>()
                            data["room_type"] = json.room_type
                            data["is_success"] = 0
                            data["gift_type"] = 1
                            liveEvent(requireContext(), "welcomegift_popup", "click", data)
                        } else {
                            val data = HashMap<String, Any?>()
                            data["room_type"] = json.room_type
                            data["room_id"] = json.room_id
                            data["is_success"] = 1
                            data["gift_type"] = 1
                            liveEvent(requireContext(), "welcomegift_popup", "click", data)

                            val params = JSONObject()
                            params.put("UP_STATUS", 1)
                            params.put("game_slos_url", json.game_slos_url)
                            HiyaBase.openRoomUtilsOpenRoom(context, json.room_id, "welcome_gift_campaign", params)
                        }
                    }
                    sheet.showOption()

                    val data = HashMap<String, Any?>()
                    data["gift_type"] = 1
                    liveEvent(requireContext(), "welcomegift_popup", "show", data)
                } else if (json.is_ok) {
                    isGuideToWeb = false
                    isFirstSheetShow = true
                    saveReceivedGuide()

                    val data = HashMap<String, Any?>()

                    data["gift_type"] = 2
                    liveEvent(requireContext(), "welcomegift_popup", "show", data)


                    // A non-empty new_gift list selects the newer layout; a null new_gift, a null
                    // list or an empty list falls back to MainGuideCenterSheet.
                    if (json.new_gift != null && json.new_gift?.list != null && !json.new_gift?.list?.isEmpty()!!) {
                        showNewMainGuide(json)
                    } else {
                        val sheet =
                            MainGuideCenterSheet(requireActivity(), json)
                        sheet.setOnSheetDismissListener(object :
                            BaseParentSheet.OnSheetDismissListener {
                            // The follow-up runs from the dismiss callback rather than a confirm
                            // button, so closing the sheet still leads to the toast or the room.
                            override fun dismiss() {
                                if (json.room_id == 0L) {
                                    ToastUtil.showLENGTH_SHORT(R.string.Received_successfully)
                                } else {
                                    val params = JSONObject()
                                    params.put("UP_STATUS", 1)
                                    HiyaBase.openRoomUtilsOpenRoom(
                                        context,
                                        json.room_id,
                                        "new_user_popup",
                                        params
                                    )
                                }
                            }

                            override fun cancel() {}
                            override fun startDismiss() {}
                        })
                        sheet.showOption()
                    }

                    val newprop: HashMap<String, Any?> = HashMap()
                    // room_id is attached only when positive; for 0 the event is sent with an
                    // empty property map.
                    if (json.room_id > 0) {
                        newprop.put("room_id", json.room_id)
                    }
                    liveEvent(requireContext(), "show", "new_welcome_popup", newprop)

                } else if (isGuideToWeb) {
                    isGuideToWeb = false
                    saveReceivedGuide()
                    showGreedyJump()
                } else if (!json.url.isNullOrEmpty()) {
                    isGuideToWeb = true
                    HiyaBase.openActivityByUrl(requireContext(), json.url)
                } else {
                    saveReceivedGuide()
                    showGreedyJump()
                }
            }, {
                XLLog.d("BaseTabFragment", it.message.toString())
                showGreedyJump()
            })
        } else {
            showGreedyJump()
        }
    }

    /**
     * Fallback for initGuide paths that show no guide, including errors and the throttled case.
     * The popup appears only when the response is non-null and is_show() is true; a failure is
     * only logged.
     */
    fun showGreedyJump() {
        baseLiveApi.liveFplayPop(1).mainThread().subscribe({
            if (it != null && it.is_show() == true) {
                GreedyJumpSheet(requireActivity(), it, 1).showOption()
            }
        }, {
            XLLog.d("BaseTabFragment", "--" + it.message)
        })
    }

    /**
     * Logs the impression and shows the newer guide layout. On dismissal, the listener logs the
     * click. It then shows a toast when room_id is 0; otherwise it opens the room with flags that
     * ask to remind about the gift named by send_gift_id.
     */
    fun showNewMainGuide(json: RoomGuideJson) {
        val data = HashMap<String, Any?>()
        data["room_id"] = json.room_id
        liveEvent(requireContext(), "show", "gift_tanchuang", data)

        val sheet = NewMainGuideCenterSheet(requireActivity(), json)
        sheet.showOption()
        sheet.setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
            override fun dismiss() {
                val newprop: HashMap<String, Any?> = HashMap()
                newprop["room_id"] = json.room_id
                liveEvent(requireContext(), "click", "any_position", newprop)

                if (json.room_id == 0L) {
                    ToastUtil.showLENGTH_SHORT(R.string.Received_successfully)

                    val data = HashMap<String, Any?>()
                    data["room_type"] = json.room_type
                    data["room_id"] = json.room_id
                    data["is_success"] = 0
                    data["gift_type"] = 2
                    liveEvent(requireContext(), "welcomegift_popup", "click", data)
                } else {
                    val data = HashMap<String, Any?>()
                    data["room_type"] = json.room_type
                    data["room_id"] = json.room_id
                    data["is_success"] = 1
                    data["gift_type"] = 2
                    liveEvent(requireContext(), "welcomegift_popup", "click", data)

                    val params = JSONObject()
                    params.put(HiyaBase.upStatus(), 1)
                    params.put(HiyaBase.isRemindMeMic_2(), true)
                    params.put(HiyaBase.remindGiftId(), json.new_gift?.send_gift_id)
                    HiyaBase.openRoomUtilsOpenRoom(context, json.room_id, "welcome_gift_normal", params)
                }
            }

            override fun cancel() {}
            override fun startDismiss() {}
        })
    }

    /**
     * initGuide compares the current time against this stored value and skips the request if less
     * than DAY has passed.
     */
    fun saveReceivedGuide() {
        AppInstances.commonPreference.edit()
            .putLong(KEY_RECEIVED_GUIDE, System.currentTimeMillis()).apply()
    }

    companion object {
        private const val KEY_RECEIVED_GUIDE = "key_received_guide"
        /**
         * Milliseconds in a day, 86,400,000; it fits in an Int and widens to Long in the
         * subtraction check.
         */
        private const val DAY = 24 * 60 * 60 * 1000
        /**
         * Shared by all instances; it is set when a gift or guide sheet is shown and never cleared
         * here.
         */
        var isFirstSheetShow = false
    }
}
