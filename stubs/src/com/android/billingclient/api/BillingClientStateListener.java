// Stand-in for the billing service's BillingClientStateListener (see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
