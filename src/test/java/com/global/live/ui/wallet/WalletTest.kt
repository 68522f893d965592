package com.global.live.ui.wallet

import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.ui.web.WebPage
import com.global.live.ui.webview.MlWebView
import com.global.live.ui.webview.WebActivity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.live.fragment.BagFragment
import com.global.live.ui.live.fragment.ShopFragment
import com.global.live.ui.live.view.WeeklyCardView
import com.global.live.ui.me.FriendsSendActivity
import com.global.live.ui.webview.SchemeUtils
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn
import standin.server.WalletRoutes

/** Wallet, shop and VIP jobs, from the Me tab of a signed-in user. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletTest {
    private val server = LiveServerStandIn()
    private var me = 0L

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        me = AppStart.signIn(server, "5550601").id
        AccountApi().initInfo(0, "Noor", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /**
     * Me's coin card opens the recharge page, whose purchase call has the app create the order; Play billing
     * answers unpaid (no store here). A paid purchase handed to the app's listener by the test is verified and
     * confirmed, and the coins show on the Me tab.
     */
    @Test
    fun rechargeFromMeTab() {
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_coin")
        val wallet = AppStart.follow() as WebActivity
        val page = WebPage.of(wallet)
        assertTrue(page.url, page.url.startsWith(server.url + "/web/recharge"))
        page.load()
        assertEquals(null, page.call("purchase", JSONObject().put("productId", "coins_600").put("from", "wallet")))
        val order = server.area<WalletRoutes>().orders.values.single()
        assertEquals(me to "coins_600", order.mid to order.product)
        println("Billing: ${ShadowToast.getTextOfLatestToast()}")
        AppStart.report(wallet, "recharge-unpaid")
        assertEquals(0L, server.coinsOf(me))

        // The store's answer for a paid purchase of the order, handed to the app's purchase listener.
        val purchase = Purchase(JSONObject().put("orderId", "GPA.0001").put("productId", "coins_600").put("purchaseToken", "paid-1")
            .put("purchaseState", 1).put("obfuscatedAccountId", order.id).toString(), "signature")
        AppStart.view<MlWebView>(wallet, "webView").payHandler!!.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        AppStart.settle()
        assertEquals(600L, server.coinsOf(me))
        assertEquals("0", JSONObject(page.answer("js_cb_1")!!).getString("status"))
        wallet.finish()
        // AppStart does not resume the screen below; coming back to the tab refreshes it as resuming does.
        AppStart.tap(main, "PARTY")
        AppStart.tap(main, "ME")
        AppStart.report(main, "recharge-paid")
        assertEquals("600", AppStart.view<TextView>(main, "tv_me_user_coin").text.toString())
    }

    /**
     * In the shop a CP card is refused with too few coins (the wallet opens), bought once the operator gives
     * coins, and sent to a friend; a frame bought is worn and taken off in the bag, and a noble trial card is used.
     */
    @Test
    fun shopBuySendWearAndTrialCard() {
        val saraToken = AppStart.account(server, "5550602", "Sara")
        val sara = server.accounts.values.single { it.name == "Sara" }.mid
        AppStart.post(server, "/live/misc/add_user_friend", JSONObject().put("token", saraToken).put("to_mid", me))
        AppStart.post(server, "/live/misc/process_user_friend", JSONObject().put("token", AccountManager.getInstance().token).put("mid", sara).put("status", 1))
        val wallet = server.area<WalletRoutes>()
        wallet.giveNobleCard(me, 2, 3)
        val main = AppStart.launch()
        SchemeUtils.openActivityByUrl(main, "hiya://openStore?tab=1")
        val shop = AppStart.follow() as ShopBagActivity
        val shopPage = page<ShopFragment>(shop)
        tapIn(shopPage, "Best friends")
        // The preview asks for storage access first; the permission library answers the app a moment later.
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        AppStart.tap(shop, "tv_buy_cp")
        confirm()
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        AppStart.follow().let { assertTrue(it is WebActivity); it.finish() }

        server.setCoins(me, 1000)
        tapIn(shopPage, "Best friends")
        AppStart.tap(shop, "tv_buy_cp")
        confirm()
        assertEquals(700L, server.coinsOf(me))
        tapIn(shopPage, "Best friends")
        AppStart.report(shop, "shop-cp-card")
        AppStart.tap(shop, "tv_send_cp")
        val friends = AppStart.follow() as FriendsSendActivity
        AppStart.tap(friends, "Sara")
        confirm()
        assertEquals(listOf("Best friends" to me), wallet.bagOf(sara).map { it.equip.name to it.from })
        assertEquals(400L, server.coinsOf(me))

        tapIn(shopPage, "Frames")
        tapIn(shopPage, "200")
        AppStart.tap(shop, "tv_buy")
        confirm()
        val bagPage = page<BagFragment>(shop)
        AppStart.tap(shop, "Bag")
        tapIn(bagPage, "Frames")
        tapIn(bagPage, "Use")
        confirm()
        assertEquals(listOf("Golden frame" to true), wallet.bagOf(me).filter { it.equip.type == 4 }.map { it.equip.name to it.worn })
        AppStart.report(shop, "bag-frame-worn")
        tapIn(bagPage, "In use")
        confirm()
        assertEquals(false, wallet.bagOf(me).single { it.equip.type == 4 }.worn)

        tapIn(bagPage, "Others")
        tapIn(bagPage, "Use")
        confirm()
        assertEquals(2, server.profile.of(server.accounts.getValue(me)).nobleLevel)
        AppStart.report(shop, "bag-noble-card-used")
    }

    /**
     * The Me tab shows the first-charge offer to one who has not paid, opening the wallet page; the weekly card
     * sheet (its link) shows the card's seven days; Buy now creates the card's order and billing answers unpaid. A
     * paid purchase handed to the app starts the card with day 1's coins; a day later signing in gives day 2's.
     */
    @Test
    fun firstChargeAndWeeklyCard() {
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        assertEquals("First recharge: $0.99 instead of $1.99", AppStart.view<TextView>(main, "tv_charge_desc").text.toString())
        AppStart.tap(main, "ll_charge_card")
        AppStart.follow().let { assertTrue(it is WebActivity); it.finish() }

        SchemeUtils.openActivityByUrl(main, "hiya://jumpWeeklyCard")
        AppStart.settle()
        assertTrue(AppStart.visibleTexts(main).containsAll(listOf("Weekly card", "Activities", "Day 7", "×150", "Buy now")))
        AppStart.tap(main, "iv_bug_or_receive")
        val wallet = server.area<WalletRoutes>()
        val order = wallet.orders.values.single()
        assertEquals(WalletRoutes.WEEKLY_CARD, order.product)
        val purchase = Purchase(JSONObject().put("orderId", "GPA.0002").put("productId", order.product).put("purchaseToken", "paid-2")
            .put("purchaseState", 1).put("obfuscatedAccountId", order.id).toString(), "signature")
        shown(main, WeeklyCardView::class.java).payHandler!!.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        AppStart.settle()
        assertEquals(60L, server.coinsOf(me))
        assertEquals("×60", AppStart.view<TextView>(main, "reward_count").text.toString())
        AppStart.tap(main, "iv_weekly_card_close")

        // A day later (the card started a day earlier) day 2 is signed in for its coins.
        wallet.weeklyCards.getValue(me).start -= WalletRoutes.DAY * 1000
        SchemeUtils.openActivityByUrl(main, "hiya://jumpWeeklyCard")
        AppStart.settle()
        assertEquals("Day 2", AppStart.view<TextView>(main, "tv_get_day").text.toString())
        AppStart.tap(main, "iv_bug_or_receive")
        assertEquals(140L, server.coinsOf(me))
        AppStart.report(main, "weekly-card-signed")
        assertEquals("×80", AppStart.view<TextView>(main, "reward_count").text.toString())
    }

    /** The shown view of this type drawn last (e.g. in the sheet shown last). */
    private fun <T : View> shown(activity: android.app.Activity, type: Class<T>): T {
        fun find(v: View): View? = if (type.isInstance(v)) v else (v as? ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return type.cast(find(activity.window.decorView))
    }

    private inline fun <reified T : Fragment> page(shop: ShopBagActivity) = shop.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /** Taps the text shown in this page of the pager (the other page shows the same tabs). */
    private fun tapIn(page: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var target = find(page) ?: error("No $text shown")
        AppStart.waitFor(600)
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        AppStart.settle()
    }

    private fun confirm() {
        AppStart.waitFor(600)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        AppStart.settle()
    }
}
