/*
 * Base fragment that ties EventBus registration to the view's lifetime, can build an empty-state
 * view, and runs a timed new-user join-room prompt on home or session screens. onResume and
 * onHiddenChanged call checkNeedShow, which cancels both pending prompt runnables and, only while
 * the fragment is visible and resumed, asks initOther to schedule the next one from today's step
 * stored under dayKey. Each runnable checks visibility again, calls the guide API and, if it asks
 * for a pop-up, advances the step and shows the sheet. Confirming the first sheet schedules the
 * second prompt, and step 2 ends the sequence for the day.
 */
package com.global.live.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.home.HomeTabV3Fragment
import com.global.base.home.api.BaseLiveApi
import com.global.base.home.sheet.HabiNewJoinRoomSheet
import com.global.base.utils.DateUtils
import com.global.base.utils.UiHandler
import com.global.base.view.BaseParentActivity
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.widget.EmptyView
import com.trello.rxlifecycle.LifecycleTransformer
import com.trello.rxlifecycle.android.FragmentEvent
import com.trello.rxlifecycle.components.RxFragment
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : RxFragment(), View.OnAttachStateChangeListener {
    /**
     * Lazily created API client shared by both prompt requests.
     */
    val baseLiveApi: BaseLiveApi by lazy {
        BaseLiveApi()
    }
    var emptyView: EmptyView? = null

    /**
     * Kotlin already generates a JVM getter named getEmptyView for the emptyView property, so this
     * function needs another JVM name to avoid a signature clash.
     */
    @JvmName("emptyViewOf")
    fun getEmptyView(): EmptyView? = emptyView

    var sheet: HabiNewJoinRoomSheet? = null

    var isFirstShowNewUser = false

    /**
     * True only between onResume and onPause; both the scheduling and the runnables require it.
     */
    var isResume = false

    // Preference key holding today's step of the new-user join-room prompt
    val dayKey =
        DateUtils.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd") + "_1"

    /**
     * Returns false when the fragment is detached or its host is not a BaseParentActivity.
     */
    fun isActivityResume(): Boolean {
        val activity = this.activity
        return if (activity != null && activity is BaseParentActivity) {
            activity.isResume()
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onViewCreated from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // When isNeedLec returns null, no empty view is built and emptyView stays null.
        emptyView = isNeedLec()?.let { EmptyView.setView(it) }
        emptyView?.let {
            it.setBackgroundColor(Color.WHITE)
        }
        view.addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {}

    open fun <T> bindUntilEvent(): LifecycleTransformer<T> {
        return bindUntilEvent(FragmentEvent.DESTROY)
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    open fun emptyEvent(event: EmptyEvent) {}

    open fun isNeedLec(): View? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so events stop once the view is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set before checkNeedShow so the check sees the fragment as resumed.
        isResume = true
        checkNeedShow()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkNeedShow()
    }

    /**
     * Cancelling before rescheduling means repeated resumes or show/hide toggles never queue
     * duplicate prompts.
     */
    private fun checkNeedShow() {
        XLLog.d("initNewUserJoin", "11111")
        if (this is HomeTabV3Fragment || HiyaBase.isSessionFragment(this)) {
            if (!isHidden && isResume) {
                XLLog.d("initNewUserJoin", "22222")
                UiHandler.removeCallbacks(runnableJoinRoom)
                UiHandler.removeCallbacks(runnableJoin60Room)
                initOther()
            } else {
                XLLog.d("initNewUserJoin", "3333")
                UiHandler.removeCallbacks(runnableJoinRoom)
                UiHandler.removeCallbacks(runnableJoin60Room)
            }
        }
    }

    private fun initOther() {
        // Example: on the first visible resume of a day the step is 0, so the first prompt fires
        // after 15000 ms; at step 1 the second fires after 45000 ms; step 2 schedules nothing.
        val showTime = AppInstances.getCommonPreference().getInt(dayKey, 0)
        if (showTime == 0) {
            UiHandler.postActionDelay(15000, runnableJoinRoom)
        } else if (showTime == 1) {
            UiHandler.postActionDelay(60 * 1000 - 15000, runnableJoin60Room)
        }
    }

    private fun initNewUserJoin() {
        // The error callback is empty, so a failed request leaves the step unchanged and the
        // prompt is retried on the next scheduling.
        mainThread(baseLiveApi.new_user_join_room_guide()).subscribe({
            XLLog.d("initNewUserJoin", "---" + it?.is_pop_up)
            if (it != null && it.is_pop_up == true) {
                // The step advances before the already-shown check, so it moves on even when no
                // new sheet appears.
                AppInstances.getCommonPreference().edit().run {
                    putInt(dayKey, 1).apply()
                }
                if (sheet?.isAdded == true) {
                    return@subscribe
                }
                sheet = HabiNewJoinRoomSheet(requireActivity(), it).apply {
                    showOption()
                }

                val extras = HashMap<String, Any?>()
                extras["mid"] = HiyaBase.mid
                extras["time"] = System.currentTimeMillis()
                // Inside the lambda, this still refers to the fragment, so the page is reported as
                // home or chat by fragment type.
                extras["show_page"] = if (this is HomeTabV3Fragment) "home" else "chat"
                extras["host_id"] = it.mid
                "show".liveEvent("host_popup", extras)

                // The second prompt is scheduled only after the user confirms the first sheet.
                sheet?.onConfirm = {
                    UiHandler.postActionDelay(60 * 1000 - 15000, runnableJoin60Room)
                }
            }
        }, {})
    }

    private fun initNewUserJoin60() {
        mainThread(baseLiveApi.new_user_join_room_guide()).subscribe({
            if (it != null && it.is_pop_up == true) {
                AppInstances.getCommonPreference().edit().run {
                    // Step 2 makes initOther schedule nothing more for the rest of the day.
                    putInt(dayKey, 2).apply()
                }
                if (sheet?.isAdded == true) {
                    return@subscribe
                }
                sheet = HabiNewJoinRoomSheet(requireActivity(), it).apply {
                    showOption()
                }

                val extras = HashMap<String, Any?>()
                extras["mid"] = HiyaBase.mid
                extras["time"] = System.currentTimeMillis()
                extras["show_page"] = if (this is HomeTabV3Fragment) "home" else "chat"
                extras["host_id"] = it.mid
            }
        }, {})
    }

    /**
     * The conditions are checked again when the runnable fires, because the fragment may have been
     * hidden or paused during the delay.
     */
    private val runnableJoinRoom = Runnable {
        if (this is HomeTabV3Fragment || HiyaBase.isSessionFragment(this)) {
            if (!isHidden && isResume) {
                initNewUserJoin()
            }
        }
    }

    private val runnableJoin60Room = Runnable {
        if (this is HomeTabV3Fragment || HiyaBase.isSessionFragment(this)) {
            if (!isHidden && isResume) {
                initNewUserJoin60()
            }
        }
    }
}
