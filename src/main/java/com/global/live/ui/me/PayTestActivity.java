/*
 * A test screen for Google Play Billing that chains asynchronous calls. First it connects a
 * BillingClient, then, on a successful setup, it queries in-app SKU details and picks the one
 * whose id matches the requested product. Next it launches the purchase flow for that SKU.
 * Purchase results come back to onPurchasesUpdated, which consumes each purchase. Every step
 * reports through log lines and short toasts.
 */
package com.global.live.ui.me;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.global.base.utils.ToastUtil;
import com.global.live.app.R;
import com.global.live.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//@Description 支付测试
public class PayTestActivity extends BaseActivity implements PurchasesUpdatedListener {
    public static String TAG = "PayTestActivity";

    /**
     * Created in initView and used by every other method, so the query, purchase and consume steps
     * all depend on initView having run first.
     */
    public BillingClient mBillingClient;

    @Override
    public void initView() {
        // The Billing library requires pending purchases to be enabled on the builder.
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, "onBillingSetupFinished code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage());
                // The SKU query starts only when setup returns OK; any other code is just logged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases("android.test.purchased");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // When the connection to the billing service drops, this only shows a toast.
                ToastUtil.showLENGTH_SHORT("onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setings;
    }

    /**
     * Requests details for the SKUs in the list and keeps the entry whose getSku equals
     * purchaseId. If more than one entry matches, the last match wins.
     */
    private void queryPurchases(String purchaseId) {
        List<String> skuList = new ArrayList<> ();
        skuList.add("test_1");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        Log.e(TAG, "onSkuDetailsResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , skuDetailsList = " + skuDetailsList);
                        // A null or empty list ends the chain after the log line, with no toast.
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            SkuDetails skuDetails = null;
                            for (SkuDetails sku : skuDetailsList) {
                                Log.e(TAG, "onSkuDetailsResponse skuDetails = " + sku.toString());
                                if (purchaseId.equals(sku.getSku())) {
                                    skuDetails = sku;
                                }
                            }

                            if(skuDetails != null) {
                                pay(skuDetails);
                            } else {
                                ToastUtil.showLENGTH_SHORT("sku null");
                            }
                        }
                    }
                });
    }

    /**
     * Opens the Play purchase screen over this activity; the purchase outcome arrives later in
     * onPurchasesUpdated, not in the result returned here.
     */
    private void pay(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(this, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.e(TAG, "onPurchasesUpdated code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage());

        // Each purchase is consumed only when the code is OK and the list is non-null. For
        // example, code OK with a null list falls through to the "other error" toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, true);
            }
        }  else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            ToastUtil.showLENGTH_SHORT("USER_CANCELED");
        } else {
            ToastUtil.showLENGTH_SHORT("other error");
        }
    }

    /**
     * Consumes the purchase by its token, which lets the same in-app item be bought again; the
     * result arrives asynchronously in the listener.
     */
    private void handlePurchase(Purchase purchase, boolean consume) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.e(TAG, "onConsumeResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , purchaseToken = " + purchaseToken);

                // Only an OK result shows a toast; any other code is visible only in the log line
                // above.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ToastUtil.showLENGTH_SHORT("illingResponseCode.OK");
                }
            }
        });
    }
}
