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
import org.json.JSONObject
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

/** Wallet, shop and VIP jobs (J60-J62), from the Me tab of a signed-in user. */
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
     * J60: Me's coin card opens the recharge page, whose purchase call has the app create the order; Play billing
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
}
