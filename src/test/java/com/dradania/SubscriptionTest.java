/*
 * Drives the subscription steps of SubscriptionActivity against BillingClient's static store and
 * reads the code each step passes to onSubscriptionResult. The codes seen here are 0 when details
 * or a purchase are found and -1 when product details or a purchase are missing. They are 1 for an
 * item already owned, 2 when no usable purchase is held and 3 without a network. Each test first
 * clears the store and the call log. The helper result waits for one result and clears the log, so
 * the next step is read on its own.
 */
package com.dradania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest
{
    private static final String ITEM = "casio_fx_cg500_1_month_subscription";
    private SubscriptionActivity activity;

    @Before
    public void setUp()
    {
        // The store is static, so products and purchases from other tests would leak in without
        // this.
        BillingClient.clearStore();
        ShadowSubscriptionActivity.reset();
        activity = Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume().get();
    }

    /**
     * Waits up to ten seconds through awaitCall; a callback that never comes yields null and fails
     * the comparison.
     */
    private static String result() throws InterruptedException
    {
        String call = ShadowSubscriptionActivity.awaitCall("onSubscriptionResult");
        ShadowSubscriptionActivity.reset();
        return call;
    }

    @Test
    public void statusGivesPriceOrFailureOrNoConnection() throws Exception
    {
        // With no product in the store, status fails with -1.
        activity.procStatus();
        assertEquals("onSubscriptionResult(-1)", result());

        BillingClient.addProduct(ITEM, "$2.99");
        activity.procStatus();
        assertEquals("onSubscriptionResult(0)", result());
        // A successful status also keeps the price and product id that later steps read.
        assertEquals("$2.99", activity.getPriceString());
        assertEquals(ITEM, activity.getProductId());

        // Removing the active network makes isNetWorkAvailable false, and status then reports 3.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(activity.isNetWorkAvailable());
        activity.procStatus();
        assertEquals("onSubscriptionResult(3)", result());
    }

    @Test
    public void restoreAndLaunchFollowThePurchaseHeld() throws Exception
    {
        activity.procRestore();
        assertEquals("onSubscriptionResult(2)", result());

        // A purchase one day old. Launch takes its token and time and places expiry one calendar
        // month later in UTC, so a purchase on the 31st expires on the last day of a shorter
        // month.
        long purchaseTime = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        BillingClient.addPurchase(new Purchase(ITEM, Purchase.PurchaseState.PURCHASED, true, "token-1", purchaseTime));
        activity.procLaunch();
        assertEquals("onSubscriptionResult(0)", result());
        assertEquals("token-1", activity.getPurchaseToken());
        assertEquals(purchaseTime, activity.getBillingDate());
        Calendar renewal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        renewal.setTimeInMillis(purchaseTime);
        renewal.add(Calendar.MONTH, 1);
        assertEquals(renewal.getTimeInMillis(), activity.getExpiredDate());
    }

    @Test
    public void unacknowledgedPurchaseIsAcknowledgedAndPendingIsNotRegistered() throws Exception
    {
        Purchase unacknowledged = new Purchase(ITEM, Purchase.PurchaseState.PURCHASED, false, "token-2", 1000L);
        BillingClient.addPurchase(unacknowledged);
        activity.procRestore();
        assertEquals("onSubscriptionResult(0)", result());
        // Restore acknowledges the purchase in place, which is seen through the same object the
        // store holds.
        assertTrue(unacknowledged.isAcknowledged());
        assertEquals("token-2", activity.getPurchaseToken());

        BillingClient.clearStore();
        // A pending purchase is not registered, so launch reports 2, just as when nothing is held.
        BillingClient.addPurchase(new Purchase(ITEM, Purchase.PurchaseState.PENDING, false, "token-3", 1000L));
        activity.procLaunch();
        assertEquals("onSubscriptionResult(2)", result());
    }

    @Test
    public void confirmFailsWithoutDetailsOrWhenNothingIsBought() throws Exception
    {
        // Confirm before any status call has no product details and fails with -1.
        activity.procConfirm();
        assertEquals("onSubscriptionResult(-1)", result());

        BillingClient.addProduct(ITEM, "$2.99");
        activity.procStatus();
        assertEquals("onSubscriptionResult(0)", result());
        // With details loaded but nothing bought, confirm still fails with -1.
        activity.procConfirm();
        assertEquals("onSubscriptionResult(-1)", result());

        // Calls the purchase listener directly; ITEM_ALREADY_OWNED with a null list gives 1.
        activity.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("onSubscriptionResult(1)", result());
    }
}
