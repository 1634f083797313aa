// Stand-in for the billing service's PurchasesResponseListener (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> list);
}
