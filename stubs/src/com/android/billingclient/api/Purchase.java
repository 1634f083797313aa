// Stand-in for the billing service's purchase (see BillingClient); only a test creates one.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Built directly from its fields, unlike the library's Purchase, which is parsed from JSON;
 * getSkus holds exactly one id.
 */
public class Purchase
{
    public static final class PurchaseState
    {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    private final long purchaseTime;
    boolean acknowledged;

    public Purchase(String sku, int purchaseState, boolean acknowledged, String purchaseToken, long purchaseTime)
    {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public ArrayList<String> getSkus()
    {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public long getPurchaseTime()
    {
        return purchaseTime;
    }
}
