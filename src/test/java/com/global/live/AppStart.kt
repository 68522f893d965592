package com.global.live

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.RippleDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.webview.WebActivity
import com.global.live.ui.live.base.RoomInit
import com.global.live.utils.LiveConfig
import com.global.live.background.AppInstances
import com.solvevio.json.JSON
import org.robolectric.RuntimeEnvironment
import standin.server.LiveServerStandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.json.JSONObject
import rx.functions.Action0
import rx.functions.Func1
import rx.plugins.RxJavaHooks
import java.net.HttpURLConnection
import java.net.URL
import java.io.File
import java.io.FileOutputStream
import java.lang.management.ManagementFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts the app the way Android does, doing the host's part only: the Application from the
 * manifest (Robolectric makes it), the launcher activity, and each activity that one opens.
 */
object AppStart {

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        installProviders(app)
        // The device is on a network that reaches the internet (Robolectric's default network lacks that capability).
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent)
        return follow()
    }

    /** Creates the manifest's content providers (e.g. FirebaseInitProvider) as Android does when it starts the process; Robolectric leaves them out. */
    @Suppress("UNCHECKED_CAST")
    private fun installProviders(app: android.app.Application) {
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers ?: return
        for (info in providers.sortedByDescending { it.initOrder }) {
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<android.content.ContentProvider>).create(info)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // As Android does, an activity that finishes in onCreate is not started or shown.
        val below = top()
        val controller = Robolectric.buildActivity(type, intent).create()
        val activity = (if (controller.get().isFinishing) controller else controller.start().postCreate(null).resume().visible()).get()
        // The activity below is covered now: Android pauses and stops it.
        if (!activity.isFinishing && below != null) controllers[below]?.pause()?.stop()?.also { stopped += below }
        opened += activity
        if (!activity.isFinishing) controllers[activity] = controller
        settle()
        return activity
    }

    /**
     * Lets the main looper run what the app posted, including answers from its server, until the app has been quiet for
     * QUIET_MS of real time and QUIET_POLLS looks (more time when the machine is busy): nothing due on the main looper,
     * no request at the stand-in, no RxJava action running or just handed to its thread, no looper thread (HandlerThread)
     * at work, and no other thread using the CPU (the app's calls and their answers hop through RxJava's and OkHttp's
     * threads). At least millis of real time, at most
     * SETTLE_MAX_MS (then it says what kept the app busy).
     */
    fun settle(millis: Long = 0) {
        countRxWork()
        val looper = shadowOf(Looper.getMainLooper())
        val start = System.currentTimeMillis()
        var quietSince = start
        var quietPolls = 0
        var begun = LiveServerStandIn.Load.begun.get()
        var cpu = othersCpu()
        var busy: String? = null
        while (true) {
            val due = !looper.isIdle
            looper.idle()
            val now = System.currentTimeMillis()
            val begunNow = LiveServerStandIn.Load.begun.get()
            val cpuNow = othersCpu()
            val busyNow = when {
                due -> "the main looper"
                begunNow != begun || LiveServerStandIn.Load.answering.get() > 0 -> "the stand-in"
                rxBusy(now) -> "an RxJava action"
                ShadowLooper.getAllLoopers().any { it !== Looper.getMainLooper() && it.thread.isAlive && !shadowOf(it).isIdle } -> "a looper thread"
                cpuNow - cpu > BUSY_CPU_NANOS -> "another thread"
                else -> null
            }
            begun = begunNow
            cpu = cpuNow
            if (busyNow != null) {
                busy = busyNow
                quietSince = now
                quietPolls = 0
            } else quietPolls++
            if (now - start >= millis && now - quietSince >= QUIET_MS && quietPolls >= QUIET_POLLS) break
            if (now - start >= SETTLE_MAX_MS) { println("settle: $busy still busy after $SETTLE_MAX_MS ms"); break }
            Thread.sleep(10)
        }
        looper.idle()
    }

    private const val QUIET_MS = 200L
    private const val QUIET_POLLS = 20
    private const val SETTLE_MAX_MS = 10_000L
    private const val BUSY_CPU_NANOS = 2_000_000L
    private const val RX_START_MS = 1000L

    /** RxJava actions (the app's calls and what it does with their answers) running now, and when each waiting one was handed over. */
    private val rxRunning = AtomicInteger()
    private val rxWaiting = ConcurrentHashMap<Action0, Long>()
    private var rxCounting: Func1<Action0, Action0>? = null

    private fun countRxWork() {
        val hook = RxJavaHooks.getOnScheduleAction()
        if (hook != null && hook === rxCounting) return
        rxCounting = Func1<Action0, Action0> { action ->
            val next = hook?.call(action) ?: action
            object : Action0 {
                override fun call() {
                    rxWaiting.remove(this)
                    rxRunning.incrementAndGet()
                    try { next.call() } finally { rxRunning.decrementAndGet() }
                }
            }.also { rxWaiting[it] = System.currentTimeMillis() }
        }.also { RxJavaHooks.setOnScheduleAction(it) }
    }

    /** An action runs, or one waits for its thread; one that waits longer than RX_START_MS is delayed (a timer) or dropped. */
    private fun rxBusy(now: Long): Boolean {
        rxWaiting.values.removeIf { now - it >= RX_START_MS }
        return rxRunning.get() > 0 || rxWaiting.isNotEmpty()
    }

    private val threads = ManagementFactory.getThreadMXBean()

    /** CPU time used so far by the threads of this JVM other than the test's (the main thread). */
    private fun othersCpu(): Long {
        val me = Thread.currentThread().id
        return threads.allThreadIds.filter { it != me }.sumOf { threads.getThreadCpuTime(it).coerceAtLeast(0) }
    }

    /** Signs in through the app's AccountApi with the code the stand-in sent, and keeps the account as the app does. */
    fun signIn(server: LiveServerStandIn, phone: String): MemberJson {
        val api = AccountApi()
        api.sendCode(phone, 1, "login").toBlocking().first()
        val login = api.login(phone, 1, server.codeFor(1, phone)).toBlocking().first()
        val member = JSON.parseObject(login.getJSONObject("member_info").toString(), MemberJson::class.java)
        AccountManager.getInstance().setToken(login.getString("token"))
        AccountManager.getInstance().saveToPreference(member)
        return member
    }

    /** Another user signs up with this phone and name straight through the server, not the app; returns the token. */
    fun account(server: LiveServerStandIn, phone: String, name: String): String {
        post(server, "/live/account/get_vcode", JSONObject().put("phone", phone).put("region_code", 966))
        val login = post(server, "/live/account/login_by_verify_code", JSONObject().put("phone", phone).put("region_code", 966).put("code", server.codeFor(966, phone)))
        post(server, "/live/account/init_info", JSONObject().put("token", login.getString("token")).put("name", name))
        return login.getString("token")
    }

    /** Posts body to the server as a client other than the app does; returns the answer's data and fails on a refusal. */
    fun post(server: LiveServerStandIn, path: String, body: JSONObject): JSONObject {
        val connection = URL(server.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val answer = JSONObject(connection.inputStream.use { String(it.readBytes()) })
        check(answer.getInt("ret") == 1) { "$path refused: $answer" }
        return answer.getJSONObject("data")
    }

    private val opened = ArrayList<Activity>()
    private val controllers = HashMap<Activity, org.robolectric.android.controller.ActivityController<Activity>>()
    private val stopped = HashSet<Activity>()

    private fun top(): Activity? = opened.lastOrNull { it.application === RuntimeEnvironment.getApplication() && !it.isFinishing }

    /**
     * Ends a test's run as the end of the app's process would: the next test starts out of any room, signed out, with no
     * click and no code sent before (the app's singletons outlive a test here; Robolectric starts each test's clock anew).
     */
    fun end() {
        RoomInstance.getInstance().roomId?.let { RoomInstance.getInstance().liveQuit(it); settle() }
        AccountManager.getInstance().logout()
        FastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // No room refresh before: a later test's earlier clock would otherwise hold its rooms' refreshes back.
        RoomInit.roomHeartManager?.apply { lastTime = 0L; isRefreshing = false }
        // Nor a room opened before: a later time of an earlier test held this test's room opens back.
        com.global.live.utils.OpenRoomUtils.apply { lastRoomClickTime = 0L; lastInRoomTime = 0L }
        // Nor a home pop-up shown, nor time spent in rooms (the rating sheet's three minutes).
        com.global.live.base.BaseTabFragment.isFirstSheetShow = false
        com.global.base.RoomEventInstance.getInstance().stayRoomTime = 0L
        // The code screens send no second code within 60 s of real time.
        LiveConfig.verificationCodeTime = null
        // The app keeps its common preferences in a static instance, whose values outlive Robolectric's files.
        AppInstances.getCommonPreference().edit().clear().commit()
        // Nor a headset receiver a song registered with this test's app (the song state's flag would skip the next one).
        com.global.live.ui.live.RoomSongInstance.instance.unregisterChangeReceiver()
    }

    /** Starts the activities the app asked for since, as Android does, and returns the one on top. */
    fun follow(): Activity {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            // An intent for another app (no activity of ours answers it) leaves this app's screens as they are.
            val component = next.component ?: next.resolveActivity(app.packageManager)
            if (component == null || component.packageName != app.packageName) {
                println("Not ours: $next")
                continue
            }
            start(next.setComponent(component))
        }
        // An activity that finished goes, and the one below it comes back, as Android does.
        for (gone in opened.filter { it.application === app && it.isFinishing && it in controllers }) {
            controllers.remove(gone)?.let { if (gone in stopped) it.destroy() else it.pause().stop().destroy() }
            stopped -= gone
            settle()
        }
        val top = top()!!
        if (stopped.remove(top)) { controllers[top]!!.restart().resume(); settle() }
        return top
    }

    /** Answers the permission prompt the shown activity put up, as the user does; returns the activity then on top. */
    fun answerPermissions(shown: Activity, allow: Boolean): Activity {
        val request = shadowOf(shown).lastRequestedPermission ?: return shown
        val permissions = request.requestedPermissions
        if (allow) shadowOf(shown.application).grantPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shown.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        settle()
        return follow()
    }

    /** The address the app's web screen loaded; fails where [page] is another screen. */
    fun loadedUrl(page: Activity): String {
        check(page is WebActivity) { "${page.javaClass.name} is not the web screen" }
        return shadowOf(view<WebView>(page, "webView")).lastLoadedUrl
    }

    /** The view with this id that a user sees, drawn on top (e.g. in the sheet shown last). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(activity: Activity, idName: String): T = find(activity, idName, false)

    /** As view(); to be tapped, no touch target (a clickable view) may lie over it either, as that one would take the touch. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> find(activity: Activity, idName: String, touch: Boolean): T {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        val shown = shownViews(activity)
        return (shown.lastOrNull { it.id == id && coveredBy(it, shown, touch) == null }
            ?: error("No $idName seen in ${activity.javaClass.simpleName}${hidden(activity, shown, id, touch)}, texts: ${visibleTexts(activity)}")) as T
    }

    /** Taps the seen view (or the seen text) drawn on top, after the pause a user takes (it is looked up then), and lets the app answer. */
    fun tap(activity: Activity, idOrText: String) {
        waitFor(600)
        val shown = shownViews(activity)
        val view = shown.lastOrNull { it is TextView && it.text.toString() == idOrText && coveredBy(it, shown, true) == null }
            ?: find<View>(activity, idOrText, true)
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
        settle()
    }

    /**
     * Lets millis of the app's time pass (its delayed work and screen frames run), as while a user looks. At least millis:
     * each frame Robolectric draws moves the clock on by one, and a started animation's frames run back to back (a sheet's
     * seconds pass within one settle), so a delayed pop-up may come before the waits add up to its delay; a test closes
     * such a pop-up when it shows.
     */
    fun waitFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
        settle()
    }

    /** A finger drags up over the list's shown area, from near its bottom to near its top, and lifts; the app answers. */
    fun swipeUp(activity: Activity, list: View) {
        val area = Rect().also { list.getGlobalVisibleRect(it) }
        val x = area.exactCenterX()
        val from = area.bottom - 10f
        val to = area.top + 10f
        val start = SystemClock.uptimeMillis()
        val steps = 20
        fun send(action: Int, step: Int) {
            val event = MotionEvent.obtain(start, start + step * 16L, action, x, from + (to - from) * step / steps, 0)
            activity.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..steps) send(MotionEvent.ACTION_MOVE, step)
        send(MotionEvent.ACTION_UP, steps)
        AppStart.waitFor(1500)
    }

    /** Types text into the shown field with this id, one key at a time. */
    fun type(activity: Activity, idName: String, text: String) {
        val field = view<android.widget.EditText>(activity, idName)
        field.requestFocus()
        for (c in text) field.append(c.toString())
        settle()
    }

    /** The shown Compose screen's nodes (merged as a user reads them). */
    private fun composeNodes(activity: Activity): List<SemanticsNode> {
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return root(activity.window.decorView)?.let { all(it.semanticsOwner.rootSemanticsNode) }.orEmpty()
    }

    fun composeTexts(activity: Activity) = composeNodes(activity).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Taps the Compose node that shows this text, with a finger at its middle. */
    fun composeTap(activity: Activity, text: String) {
        val node = composeNodes(activity).lastOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } && n.config.contains(SemanticsActions.OnClick) }
            ?: error("No \"$text\" to tap in ${activity.javaClass.simpleName}, texts: ${composeTexts(activity)}")
        val at = IntArray(2).also { activity.window.decorView.getLocationInWindow(it) }
        val center = node.boundsInWindow.center
        check(center.y - at[1] < activity.window.decorView.height) { "\"$text\" is below the window" }
        waitFor(600)
        val time = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(time, time + if (action == MotionEvent.ACTION_UP) 100 else 0, action, center.x - at[0], center.y - at[1], 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
        }
        settle()
    }

    /** The shown views (not see-through: alpha above 0, theirs and their parents') that lie (at least partly) inside the window, in the order they are drawn. */
    private fun shownViews(activity: Activity): List<View> {
        val views = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown || v.alpha == 0f) return
            if (area(v) != null) views += v
            if (v is ViewGroup) drawn(v).forEach { walk(it) }
        }
        walk(activity.window.decorView)
        return views
    }

    /** A group's children in the order it draws them (a raised one, by its elevation, after the others). */
    private fun drawn(g: ViewGroup): List<View> = (0 until g.childCount).map { g.getChildAt(it) }.sortedBy { it.z }

    /** Where view shows inside the window, or null; a WebView (0x0 under Robolectric) shows over its parent's area. */
    private fun area(v: View): Rect? = Rect().takeIf { (if (v is WebView) v.parent as View else v).getGlobalVisibleRect(it) }

    /** Whether a user sees view: no view drawn after it (and not inside it) covers its middle with paint. */
    private fun seen(view: View, shown: List<View>): Boolean = coveredBy(view, shown, false) == null

    /** The view drawn after view (not inside it) that covers its middle with paint, or for a touch with a touch target. */
    private fun coveredBy(view: View, shown: List<View>, touch: Boolean): View? {
        val r = area(view)!!
        return shown.subList(shown.indexOf(view) + 1, shown.size).firstOrNull { above ->
            (above.background?.paints() == true || above is ImageView && above.drawable?.paints() == true || touch && above.isClickable) &&
                generateSequence(above.parent) { it.parent }.none { it === view } && area(above)!!.contains(r.centerX(), r.centerY())
        }
    }

    /** Whether a drawable paints anything (not a clear colour, nor a ripple that shows only while pressed). */
    private fun Drawable.paints(): Boolean = when (this) {
        is ColorDrawable -> alpha != 0
        is DrawableContainer -> current?.paints() == true
        is RippleDrawable -> (0 until numberOfLayers).any { getId(it) != android.R.id.mask && getDrawable(it).paints() }
        else -> alpha != 0
    }

    /** Why a view with this id is not seen, for the failure's message. */
    private fun hidden(activity: Activity, shown: List<View>, id: Int, touch: Boolean): String {
        shown.lastOrNull { it.id == id }?.let { v -> return " (covered by ${name(activity, coveredBy(v, shown, touch)!!)})" }
        val all = mutableListOf<View>()
        fun walk(v: View) { if (v.isShown) { all += v; if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) } }
        walk(activity.window.decorView)
        return all.lastOrNull { it.id == id }?.let { v -> val at = IntArray(2).also { v.getLocationInWindow(it) }
            if (generateSequence(v) { it.parent as? View }.any { it.alpha == 0f }) " (see-through: alpha 0)"
            else " (outside the window at ${at[0]},${at[1]} ${v.width}x${v.height})" } ?: ""
    }

    private fun name(activity: Activity, v: View): String =
        if (v.id > 0) runCatching { activity.resources.getResourceEntryName(v.id) }.getOrDefault(v.javaClass.simpleName) else v.javaClass.simpleName

    /** The texts a user sees. */
    fun visibleTexts(activity: Activity): List<String> {
        val shown = shownViews(activity)
        return shown.filter { it is TextView && it.text.isNotBlank() && seen(it, shown) }.map { (it as TextView).text.toString() }
    }

    /** Prints the activity that shows with its texts, and saves its screenshot as target/screenshots/NAME.png. */
    fun report(activity: Activity, name: String): File {
        println("Showing: ${activity.javaClass.name}")
        println("Texts: ${visibleTexts(activity)}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        return file
    }
}
