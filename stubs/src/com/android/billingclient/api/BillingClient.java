// Stand-in for the billing service's client, which is not rebuilt here. It answers unpaid: its
// store holds no products and no purchases until a caller adds them (purchases only by a test's
// own call), and a purchase flow always ends with nothing bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from one static store that all clients share and that only addProduct and addPurchase
 * fill, and reports OK for each query, acknowledgement and consumption without reaching any
 * service.
 */
public class BillingClient
{
    public static final class SkuType
    {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode
    {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();

    public static synchronized void addProduct(String sku, String price)
    {
        products.add(new SkuDetails(sku, price));
    }

    public static synchronized void addPurchase(Purchase purchase)
    {
        purchases.add(purchase);
    }

    public static synchronized void clearStore()
    {
        products.clear();
        purchases.clear();
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Connects at once and calls the listener synchronously on the caller's thread, unlike the
     * library, which connects asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener)
    {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection()
    {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener)
    {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : products) {
                if (params.skus.contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener)
    {
        List<Purchase> held;
        synchronized (BillingClient.class) {
            held = new ArrayList<>(purchases);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), held);
    }

    /**
     * Never shows a purchase screen: a new thread reports USER_CANCELED with a null list, unlike
     * the library, which delivers updates on the main thread.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        // the user closes the purchase screen after the flow has started
        new Thread(new Runnable() {
            public void run()
            {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        }).start();
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener)
    {
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener)
    {
        synchronized (BillingClient.class) {
            for (int i = purchases.size() - 1; i >= 0; i--) {
                if (purchases.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    purchases.remove(i);
                }
            }
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }
}
