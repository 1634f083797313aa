/*
 * Connects a Qt activity's native code to Android services: documents handed in by intents, one
 * subscription through the Play Billing library, runtime permissions, blocking HTTP helpers and
 * browser sign-in through Custom Tabs. Native code calls the public methods. Most of them start a
 * worker thread and report back through the static native callbacks, such as onSubscriptionResult,
 * onTokenResult and onAuthorizationResult. Billing starts with the connection opened in onCreate.
 * The SKU query caches the details a purchase flow needs, and purchase queries and updates end in
 * handlePurchase, which fills the token, billing-time and expiry fields. Document state lives in
 * three fields that checkUriFromPath sets and the copy methods read, and sign-in relies on two
 * flags that are set when a browser page opens and cleared by the redirect or by onResume.
 */
package com.dradania;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * The activity implements three billing listener interfaces itself, so the client built in
 * onCreate reports connection state, purchase-flow results and SKU detail responses straight to
 * methods of this class.
 */
public class SubscriptionActivity extends QtActivity implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener
{
    /*
     * Life time
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The Qt activity sets itself up before anything below runs.
        super.onCreate(savedInstanceState);

        // The set starts empty here; handlePurchase reads it to choose between consuming and
        // acknowledging, so it must exist before any purchase result can arrive.
        knownAutoConsumeSKUs = new HashSet<String>();

        // setListener(this) routes purchase-flow results to onPurchasesUpdated;
        // enablePendingPurchases lets the library return PENDING purchases, which handlePurchase
        // reports as not registered.
        billingClient = BillingClient.newBuilder(getApplicationContext()).setListener(this).enablePendingPurchases().build();
        if( !billingClient.isReady() ) {
            // The connection is asynchronous: isBillingConnected turns true only in
            // onBillingSetupFinished, so billing calls made before that report
            // SUBSCRIPTION_FAILED.
            billingClient.startConnection(this);
        }
        // for tablet
        int nScreenWidth = getResources().getConfiguration().smallestScreenWidthDp;
        // smallestScreenWidthDp does not change with rotation, so a 411 dp device is locked to
        // portrait while a device of 600 dp or more keeps free rotation.
        if (nScreenWidth < 600) {   // in case smartphone
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        // A launch intent carrying a file or content URI fills the open-document fields; the
        // boolean result is not needed because the fields are read later through
        // isExistOpenContent and getFilepath.
        checkUriFromPath(getIntent().getData());

        // Binding at creation gives the browser service time to connect before startAuthorization
        // builds a tab from mCustomTabsSession.
        bindCustomTabsService();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("Activity", "onResume isAuthorization = " + isAuthorization);

        // Returning here while a browser flow is still pending means it was left without a redirect
        Runnable mRun = new Runnable() {
            // Runs on its own thread, so the native callbacks below are not called on the UI
            // thread.
            public void run()
            {
                // Android delivers onNewIntent before onResume, so a redirect handled in
                // checkUriFromOAuthRedirect has already cleared isAuthorization; only a return
                // from the browser without a redirect reaches this branch.
                if( isAuthorization ) {
                    isAuthorization = false;
                    // The literal "cancel" goes through the same native callback as a real code or
                    // error string.
                    onAuthorizationResult("cancel");
                } else if( isCloseCasioID ) {
                    // This flag is checked only when no authorization is pending, so one resume
                    // reports at most one of the two results; clearing it first keeps a later
                    // resume from repeating the report.
                    isCloseCasioID = false;
                    onCloseCasioIDResult();
                }
            }
        };
        // start thread
        new Thread( mRun ).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int nKeyCode = event.getKeyCode();
        // Both the down and the up event of the back key are consumed, so that key never reaches
        // the Qt activity; every other key follows the normal dispatch.
        if( nKeyCode == KeyEvent.KEYCODE_BACK ) {
            if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                return true;
            } else if( event.getAction() == KeyEvent.ACTION_UP ) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Order matters: a file or content URI is treated as a document first, then the sign-in
        // redirect schemes are tried, and a matched redirect needs nothing more here; only intents
        // matching neither go to the Qt activity.
        if( checkUriFromPath( intent.getData() ) ) {
            // Fires only after checkUriFromPath has set the document fields, so native code can
            // read them at once.
            onNewDocument();
        } else if( checkUriFromOAuthRedirect( intent.getData() ) ) {

        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // endConnection is called only while the client reports ready.
        if( billingClient.isReady() ) {
            billingClient.endConnection();
        }
        // mConnection is set only when bindCustomTabsService found a browser package, so no unbind
        // is attempted otherwise.
        if( mConnection != null ) {
            unbindService(mConnection);
        }
    }

    /*
     * Open file
     */
    private String openFilepath_ = null;
    /**
     * Set only for a content URI resolved by display name, or derived from openFilepath_ inside
     * copyToHomeFolder.
     */
    private String openFilename_ = null;
    /**
     * The URI the document bytes are read from; non-null means a document is waiting to be opened.
     */
    private Uri openFilecontent_   = null;
    /**
     * Set when an authorization page opens; cleared by the redirect or by onResume.
     */
    private boolean isAuthorization = false;
    /**
     * Handshake between getPriceString and onSkuDetailsResponse: while true, the SKU response
     * clears the flag instead of reporting through callResult.
     */
    private boolean isWaitingGetDetail = false;
    /**
     * Set when the plain URL opener after startAuthorization launches a page; onResume clears it
     * and reports closure.
     */
    private boolean isCloseCasioID = false;

    public boolean isExistOpenContent()
    {
        return openFilecontent_ != null;
    }

    /**
     * Returns -1 when no document is pending, no name can be found or the copy fails, 1 when a
     * file of that name already exists in strPath, and 0 after a successful copy.
     */
    public int copyToHomeFolder(String strPath)
    {
        if( openFilecontent_ == null ) return -1;
        // For a file URI only the path is known, so the name comes from it; for example
        // "/a/b/report.txt" gives "report.txt".
        if( openFilename_ == null ) {
            openFilename_ = fileNameOf(openFilepath_);
            if( openFilename_ == null ) return -1;
        }
        File exportDir = new File(strPath);
        File homeFile = new File( exportDir, openFilename_);
        // An existing file is never overwritten; openFilepath_ stays unchanged in this case.
        if( homeFile.exists() ) return 1;

        if( copyFile(openFilecontent_, homeFile.getPath()) == false) return -1;
        // From now on getFilepath returns the copy's location, and createFile returns true without
        // copying again.
        openFilepath_ = homeFile.getPath();
        return 0;
    }


    /**
     * Keeps only the last path segment: null gives null, "/a/.." gives ".." and so null, "/" gives
     * "" and so null, and a display name "x/y.txt" gives "y.txt", so a name never adds directories
     * to a destination path.
     */
    private static String fileNameOf(String strPath)
    {
        if( strPath == null ) return null;
        String strName = new File(strPath).getName();
        if( strName.isEmpty() || strName.equals(".") || strName.equals("..") ) return null;
        return strName;
    }

    public String getFilepath()
    {
        return openFilepath_;
    }

    /**
     * Afterwards isExistOpenContent is false, copyToHomeFolder returns -1 and createFile returns
     * false until a new URI is resolved.
     */
    public void clearFilepath()
    {
        openFilepath_ = null;
        openFilename_ = null;
        openFilecontent_   = null;
    }

    /**
     * Returns true without copying when a path is already known, whether from a file URI, from the
     * DATA column or from an earlier copy.
     */
    public boolean createFile(String folderpath)
    {
        if( openFilecontent_ == null )  return false;
        if( openFilepath_ != null )     return true;

        // Reaching this point means the URI was resolved by display name only, the case in which
        // no readable path exists.
        if( openFilecontent_ == null || openFilename_ == null ) return false;

        File exportDir = new File(folderpath);
        File documentFile = new File( exportDir, openFilename_);
        // Unlike copyToHomeFolder, an existing file of the same name is deleted and replaced.
        if( documentFile.exists() ) {
            documentFile.delete();
        }
        if( copyFile(openFilecontent_, documentFile.getPath()) == false ) {
            System.out.println("copy failed");
            return false;
        }
        // Later calls take the early return above because the path is now set.
        openFilepath_ = documentFile.getPath();
        return true;
}

    /**
     * Reads through the content resolver, so file and content URIs both work; bytes are copied one
     * read() at a time into a buffered output, and any open stream is closed in finally.
     */
    private boolean copyFile(Uri uriSrcFile, String dstPath)
    {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = getContentResolver().openInputStream(uriSrcFile);

            // FileOutputStream creates dstPath or truncates an existing file, so bytes written
            // before a later error stay in that file when false is returned.
            output = new BufferedOutputStream( new FileOutputStream(dstPath) );

            for(; ; ) {
                int c = input.read();
                // read() returns -1 only at the end of the stream.
                if( c == -1 ) {
                    break;
                }
                output.write(c);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if( input != null ) input.close();
                if( output != null ) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the URI gave either a path or a usable file name, and leaves the matching
     * fields set for the copy methods.
     */
    public boolean checkUriFromPath(Uri uri)
    {
        if (uri == null) {
            return false;
        }
        // Any other scheme, for example http, returns false without touching the current document,
        // which lets onNewIntent try the redirect check next.
        if (!ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())
                && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        // For file and content URIs the previous document is forgotten before resolving, so a URI
        // that fails to resolve leaves no document open.
        openFilepath_ = null;
        openFilename_ = null;
        openFilecontent_   = null;
        // if URI is file scheme, just return its path
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            openFilepath_ = uri.getPath();
            openFilecontent_ = uri;
            return true;
        }

        // Resolve a content URI to a file path, or to a display name if no path column exists
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // A null projection asks the provider for all of its columns, so both lookups
                // below can be tried on one row.
                cursor = getContentResolver().query(uri, null, null, null, null);

                // A null or empty cursor falls through to return false.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;

                    // The DATA column holds the actual file path when the provider exposes it
                    if ((columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)) >= 0) {
                        String strPath = cursor.getString(columnIndex);
                        openFilepath_ = strPath;
                        openFilecontent_ = uri;
                        return true;
                    } else if ((columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) >= 0
                        && cursor.getColumnIndex(OpenableColumns.SIZE) >= 0) {
                        String strName = fileNameOf(cursor.getString(columnIndex));
                        if (strName != null) {
                            openFilename_ = strName;
                            openFilecontent_ = uri;
                            return true;
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Also reached when neither column exists or the name is rejected; the document fields
        // then stay null from the reset above.
        return false;
    }

    public boolean checkUriFromOAuthRedirect(Uri uri)
    {
        // Each branch below has the same shape and differs only in which sign-in helper supplies
        // the scheme to compare.
        Log.d("CustomSchemRedirect", "checkUriFromOAuthRedirect");

        if (uri == null) {
            return false;
        }

        if( GoogleSignIn.getRedirectUriSchemeUSA().equalsIgnoreCase(uri.getScheme())) {
            // For example "?code=abc" forwards "abc" and "?error=access_denied" forwards
            // "access_denied"; with neither parameter, null is forwarded.
            String strCode = uri.getQueryParameter("code");
            String strError = uri.getQueryParameter("error");
            // Clearing before the callback keeps onResume from also reporting "cancel" for the
            // same sign-in.
            isAuthorization = false;
            if( strCode != null ) {
                onAuthorizationResult( strCode );
            } else {
                onAuthorizationResult( strError );
            }
            // true is returned even when both parameters are missing, so onNewIntent treats the
            // intent as handled.
            return true;
        } else if( MicrosoftSignIn.getRedirectUriSchemeUSA().equalsIgnoreCase(uri.getScheme())) {
            String strCode = uri.getQueryParameter("code");
            String strError = uri.getQueryParameter("error");
            isAuthorization = false;
            if( strCode != null ) {
                onAuthorizationResult( strCode );
            } else {
                onAuthorizationResult( strError );
            }
            return true;
        }else if( CasioIDSignIn.getRedirectUriSchemeUSA().equalsIgnoreCase(uri.getScheme())) {
            String strCode = uri.getQueryParameter("code");
            String strError = uri.getQueryParameter("error");
            isAuthorization = false;
            if( strCode != null ) {
                onAuthorizationResult( strCode );
            } else {
                onAuthorizationResult( strError );
            }
            return true;
        }


        return false;
    }

    /*
     * In-app purchase
     */
    private BillingClient billingClient;
    private final String BILLING_TYPE = BillingClient.SkuType.SUBS;
    /**
     * The single product id: only this SKU is queried, and details and purchases are matched
     * against it.
     */
    private final String BILLING_ITEM = "casio_fx_cg500_1_month_subscription";
    /**
     * Cached by onSkuDetailsResponse; billingPurchase refuses to start without it, and
     * getPriceString and getProductId read it.
     */
    private SkuDetails mSkuDetail;
    /**
     * Codes passed to the native onSubscriptionResult: 0 success, 1 already owned, 2 not
     * registered (none found, pending or unacknowledged), 3 no network, -1 any other failure.
     */
    private final int SUBSCRIPTION_SUCCESS = 0;
    private final int SUBSCRIPTION_REGISTERED = 1;
    private final int SUBSCRIPTION_NOREGISTERED = 2;
    private final int SUBSCRIPTION_NOCONNECTION = 3;
    private final int SUBSCRIPTION_FAILED = -1;
    /**
     * 0 until a purchased subscription is handled; then the UTC end of the current monthly period,
     * in milliseconds since the epoch.
     */
    private long expiredTimeMillis = 0;
    /**
     * The store's purchase time, in milliseconds since the epoch.
     */
    private long billingTimeMillis = 0;
    /**
     * Empty until a purchase is acknowledged or found already acknowledged.
     */
    private String purchaseToken = "";
    /**
     * SKUs that handlePurchase consumes instead of acknowledging.
     */
    private Set<String> knownAutoConsumeSKUs;

    /**
     * Written by the billing connection callbacks and read by the worker threads started below.
     */
    private boolean isBillingConnected = false;

    /**
     * Returns 0 when no purchase has been handled yet.
     */
    public long getExpiredDate()
    {
        return expiredTimeMillis;
    }

    /**
     * Returns at once when details are cached. Otherwise it blocks the calling thread: it sets
     * isWaitingGetDetail before billingItem so the SKU response is absorbed here, not reported to
     * native code, then polls every 100 ms until the flag is cleared. It returns "" when details
     * are still missing, for example offline.
     */
    public String getPriceString()
    {
        if( mSkuDetail != null ) return mSkuDetail.getPrice();

        isWaitingGetDetail = true;
        billingItem();
        while( isWaitingGetDetail ) {
            mWait(100);
        }
        if( mSkuDetail != null ) {
            return mSkuDetail.getPrice();
        }
        return "";
    }

    public boolean isNetWorkAvailable()
    {
        // Same active-network test that the billing methods use before querying.
        return netWorkCheck(getApplicationContext());
    }

    public long getBillingDate()
    {
        return billingTimeMillis;
    }

    /**
     * Returns "" until SKU details are cached.
     */
    public String getProductId()
    {
        if( mSkuDetail != null ) {
            return mSkuDetail.getSku();
        }
        return "";
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    /**
     * Only failures found before the query are reported here; a started query returns success, and
     * the real result comes from onSkuDetailsResponse through callResult.
     */
    public void procStatus()
    {
        Runnable m = new Runnable() {
            @Override
            public void run() {
                int ret = billingItem();
                if( ret != SUBSCRIPTION_SUCCESS ) {
                    callResult(ret);
                }
            }
        };
        new Thread(m).start();
    }

    /**
     * Needs mSkuDetail from an earlier procStatus or getPriceString. Success only means the
     * purchase screen opened, and its outcome arrives in onPurchasesUpdated; failures are sent to
     * native code directly on this worker thread.
     */
    public void procConfirm()
    {
        Runnable m = new Runnable() {
            @Override
            public void run() {
                int ret = billingPurchase();
                if( ret != SUBSCRIPTION_SUCCESS ) {
                    mWait(1);
                    onSubscriptionResult(ret);
                }
            }
        };
        new Thread(m).start();
    }

    /**
     * Queries owned subscriptions; the result arrives through handlePurchase or callResult.
     */
    public void procRestore()
    {
        Runnable m = new Runnable() {
            @Override
            public void run() {
                billingGetPurchase();
            }
        };

        new Thread(m).start();
    }

    /**
     * Same body as procRestore.
     */
    public void procLaunch()
    {
        Runnable m = new Runnable() {
            @Override
            public void run() {
                billingGetPurchase();
            }
        };
        new Thread(m).start();
    }

    /**
     * The return value covers only the synchronous part. Connection is checked before network, and
     * every early exit clears isWaitingGetDetail so a waiting getPriceString can return.
     */
    private int billingItem()
    {
        if( isBillingConnected == false ) {       // connected error or interrupt
            mWait(1);
            isWaitingGetDetail = false;
            return SUBSCRIPTION_FAILED;
        }

        if( netWorkCheck(getApplicationContext()) == false ) {       // not connect
            mWait(1);
            isWaitingGetDetail = false;
            return SUBSCRIPTION_NOCONNECTION;
        }

        int ret = SUBSCRIPTION_SUCCESS;

        try {
            List<String> skuList = new ArrayList<>();
            skuList.add(BILLING_ITEM);

            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            // The response is delivered to onSkuDetailsResponse, because this activity is the
            // listener.
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), this);
        } catch (Exception e) {
            // Clearing the flag here releases getPriceString when the query could not be issued.
            isWaitingGetDetail = false;
            e.printStackTrace();
            ret = SUBSCRIPTION_FAILED;
        }
        return ret;
    }

    /**
     * Unlike billingItem, this reports its early failures itself through callResult.
     */
    private void billingGetPurchase()
    {
        if( isBillingConnected == false ) {       // connected error or interrupt
            mWait(1);
            callResult(SUBSCRIPTION_FAILED);
            return;
        }

        if( netWorkCheck(getApplicationContext()) == false ) {       // not connect
            mWait(1);
            callResult(SUBSCRIPTION_NOCONNECTION);
            return;
        }


        try {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult result, List<Purchase> list) {
                            Log.d("Purchase", "onQueryPurchasesResponse - " + result.getResponseCode() + " - " + result.getDebugMessage() + " - " + list + " - " + (list != null ? list.size() : 0));
                            // A non-OK response becomes FAILED; otherwise handlePurchase reports
                            // NOREGISTERED for an empty list because no purchase matches.
                            if( result.getResponseCode() != BillingResponseCode.OK ) {
                                callResult(SUBSCRIPTION_FAILED);
                            } else {
                                handlePurchase(list);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns FAILED when disconnected, when details are not yet cached, when the launch response
     * is not OK or on an exception, because ret starts as FAILED; SUCCESS means the purchase
     * screen was launched.
     */
    private int billingPurchase()
    {
        if( isBillingConnected == false ) {       // connected error or interrupt
            mWait(1);
            return SUBSCRIPTION_FAILED;
        }

        int ret = SUBSCRIPTION_FAILED;
        try {
            if( mSkuDetail == null ) return SUBSCRIPTION_FAILED;

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetail)
                    .build();
            // The activity is passed so the library can show the purchase screen over it.
            BillingResult result = billingClient.launchBillingFlow(this, flowParams);
            if( result.getResponseCode() != BillingResponseCode.OK )    return SUBSCRIPTION_FAILED;
            ret = SUBSCRIPTION_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reports SUCCESS on OK and FAILED otherwise; unlike acknowledgment, consuming sets neither
     * the token nor the expiry fields.
     */
    private void billingConsumePurchase(final Purchase purchase)
    {
        billingClient.consumeAsync(
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String s) {
                        if( result.getResponseCode() == BillingResponseCode.OK ) {
                            Log.d("Consume", "Consume Purchase successful. Delivering entitlement.");
                            callResult(SUBSCRIPTION_SUCCESS);
                        } else {
                            callResult(SUBSCRIPTION_FAILED);
                            Log.d("Consume", "Error while Consume Purchase: " + result.getDebugMessage());
                        }
                        Log.d("Consume", "End Consume Purchase flow.");
                    }
                }
        );
    }

    /**
     * Used for purchases that are PURCHASED but not yet acknowledged; the result comes later on
     * the library's callback.
     */
    private void acknowledgedPurchase(final Purchase purchase)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    // Grant entitlement to the user.
                    purchaseToken = purchase.getPurchaseToken();
                    billingTimeMillis = purchase.getPurchaseTime();
                    Calendar billingDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    billingDay.setTimeInMillis(billingTimeMillis);

                    Calendar nowDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // Month steps from the purchase time until it is no longer before now: a
                    // purchase 45 days ago takes two steps, giving an expiry about 15 days ahead,
                    // and a purchase time equal to now takes none. Calendar.add pins the day to
                    // the end of a shorter month.
                    while (nowDay.getTimeInMillis() > billingDay.getTimeInMillis()) {
                        billingDay.add(Calendar.MONTH, 1);
                    }
                    expiredTimeMillis = billingDay.getTimeInMillis();

                    callResult(SUBSCRIPTION_SUCCESS);
                } else {
                    // A failed acknowledgment is reported as not registered rather than as a
                    // failure.
                    callResult(SUBSCRIPTION_NOREGISTERED);
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        // Only the flag is cleared; later billing calls report FAILED until onBillingSetupFinished
        // runs again.
        isBillingConnected = false;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        // The flag is set for any result passed in; its response code is not examined.
        isBillingConnected = true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        // Results of launchBillingFlow: OK with a list goes to handlePurchase, OK without a list
        // gives NOREGISTERED, ITEM_ALREADY_OWNED gives REGISTERED, and every other code, including
        // a user cancel, gives FAILED.
        switch (result.getResponseCode()) {
            case BillingResponseCode.OK:
                if( purchases != null ) {
                    handlePurchase(purchases);
                } else {
                    callResult(SUBSCRIPTION_NOREGISTERED);
                }
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                callResult(SUBSCRIPTION_REGISTERED);
                break;
            default:
                // Handle any other error codes.
                callResult(SUBSCRIPTION_FAILED);
        }
    }

    /**
     * Walks purchases in order and acts on the first one that lists BILLING_ITEM in one of the
     * three states checked; each handled branch reports once and ends the loop with break. Consume
     * and acknowledgment paths report later from their callbacks.
     */
    private void handlePurchase(List<Purchase> purchases)
    {
        boolean isHitSubscriptionId = false;

        for (Purchase purchase : purchases) {
            // Check if "any" of these SKUs is the expected SKU
            for( String strSubscriptionId : purchase.getSkus() ) {
                if( strSubscriptionId.equals(BILLING_ITEM) ) {
                    isHitSubscriptionId = true;
                    break;
                }
            }
            if( isHitSubscriptionId == false ) continue;
            Log.d("Purchase", "Purchase state " + purchase.getPurchaseState());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Consume only if every SKU of the purchase is a known auto-consume SKU
                boolean shouldAutoConsume = false;
                // A known SKU sets the flag; an unknown SKU after a known one logs, clears the
                // flag and stops the scan.
                for (String sku : purchase.getSkus()) {
                    if (knownAutoConsumeSKUs.contains(sku)) {
                        shouldAutoConsume = true;
                    } else {
                        if (shouldAutoConsume) {
                            Log.d("Purchase", "Purchase cannot contain a mixture of " +
                                    "consumableand non-consumable items: " + purchase.getSkus().toString());
                            shouldAutoConsume = false;
                            break;
                        }
                    }
                }
                // The consume callback reports the result, so nothing more is done here.
                if( shouldAutoConsume ) {
                    billingConsumePurchase(purchase);
                    break;
                }
                // A new purchase is acknowledged first; its result and the token and expiry fields
                // come from the callback in acknowledgedPurchase.
                if( purchase.isAcknowledged() == false ) {
                    acknowledgedPurchase(purchase);
                    break;
                }
                // Already acknowledged, as a restore query usually returns: the fields are set and
                // success is reported right away.
                purchaseToken = purchase.getPurchaseToken();
                billingTimeMillis = purchase.getPurchaseTime();
                Calendar billingDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                billingDay.setTimeInMillis(billingTimeMillis);

                Calendar nowDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Same month-stepping as in acknowledgedPurchase, so both paths give the same
                // expiry for the same purchase.
                while (nowDay.getTimeInMillis() > billingDay.getTimeInMillis()) {
                    billingDay.add(Calendar.MONTH, 1);
                }
                expiredTimeMillis = billingDay.getTimeInMillis();

                callResult(SUBSCRIPTION_SUCCESS);
                break;
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // A pending purchase is not yet a registered subscription
                callResult(SUBSCRIPTION_NOREGISTERED);
                break;
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // Handle any other error codes.
                callResult(SUBSCRIPTION_NOREGISTERED);
                break;
            }
        }
        // Reached with the flag false when no purchase lists BILLING_ITEM, including an empty
        // list.
        if( isHitSubscriptionId == false ) {
            callResult(SUBSCRIPTION_NOREGISTERED);
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<SkuDetails> list)
    {
        // The mode depends on isWaitingGetDetail. While getPriceString waits, the flag is cleared
        // to release its poll and nothing is reported; otherwise native code hears SUCCESS when
        // BILLING_ITEM is found and FAILED when it is not. ITEM_ALREADY_OWNED is handled like OK.
        switch( billingResult.getResponseCode() ) {
            case BillingResponseCode.OK:
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.d("Detail", "response - " + billingResult.getResponseCode());
                boolean successGetDetail = false;
                for (SkuDetails skuDetails : list) {
                    Log.d("Detail", "skuDetail - " + skuDetails.getSku() + " - " + skuDetails.getPrice());
                    // Only the configured SKU is cached; other entries are logged and ignored, and
                    // a miss leaves any previously cached details in place.
                    if( skuDetails.getSku().equals(BILLING_ITEM) ) {
                        successGetDetail = true;
                        mSkuDetail = skuDetails;
                        if( isWaitingGetDetail == false ) {
                            callResult(SUBSCRIPTION_SUCCESS);
                        } else {
                            isWaitingGetDetail = false;
                        }
                        break;
                    }
                }
                if( successGetDetail == false ) {
                    if( isWaitingGetDetail == false ) {
                        callResult(SUBSCRIPTION_FAILED);
                    } else {
                        isWaitingGetDetail = false;
                    }
                }
                break;
            default:
                Log.d("DetailError", "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if( isWaitingGetDetail == false ) {
                    callResult(SUBSCRIPTION_FAILED);
                } else {
                    isWaitingGetDetail = false;
                }
                break;
        }
    }

    /**
     * Each call starts its own thread, so the caller, often a billing callback, is not held up by
     * the native handler, and two results sent close together have no guaranteed delivery order.
     */
    private void callResult(final int result)
    {
        Runnable mRun = new Runnable() {
            public void run()
            {
                onSubscriptionResult(result);
            }
        };
        // start thread
        new Thread( mRun ).start();
    }

    /*
     * Utility
     */
    private static boolean netWorkCheck(final Context context)
    {
        // Only the active network is checked; when there is none, the device counts as offline.
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if( networkInfo != null ) {
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }

    private static void mWait(int nTime)
    {
        try {
            // An interrupt ends the sleep early and is logged.
            Thread.sleep(nTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*
     * Get Locale
     */
    public int GetAndroidAPI()
    {
        // The raw SDK level; GetLocale compares it with the API 24 constant.
        return Build.VERSION.SDK_INT;
    }

    public String GetLocale()
    {
        // From API 24 the first entry of the user's locale list is used, otherwise the default
        // Locale; both print in language_COUNTRY form such as "en_US".
        if( GetAndroidAPI() >= Build.VERSION_CODES.N ) {
            return LocaleList.getDefault().get(0).toString();
        }
        return Locale.getDefault().toString();
    }

    /**
     * PERMISSION_STORAGE is passed to onInducePermission; the request code ties requestPermissions
     * to onRequestPermissionsResult.
     */
    final static int PERMISSION_STORAGE = 0;
    final static int REQUEST_STORAGE_PERMISSION_CODE = 1;
    /**
     * Activity used for the settings dialog; SetMainActivity must be called before
     * onInducePermission runs.
     */
    private Activity MainActivity;
    /**
     * Indexed by nMode: 0 is write storage and 1 is fine location; any other index throws
     * ArrayIndexOutOfBoundsException on API 30 and below.
     */
    private final static String[] PermissionType = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Kept so that a call made while it is showing does not open a second dialog.
     */
    public AlertDialog InducePermissionDialog;

    public void SetMainActivity(Activity Main)
    {
        Log.d("SetMainActivity", "SetMainActivity");
        this.MainActivity = Main;
    }

    public String AndroidGetMessage(int nDocId)
    {
        // The native result is converted with toString, so a null from native code would throw
        // NullPointerException.
        return onGetMessage(nDocId).toString();
    }

    public boolean AndroidRequestPermission(int nMode)
    {
        boolean returnvalue = false;

        Log.d("PermissionTest", "RequestPermission");
        // Above API 30, any mode counts as granted without a check.
        if(Build.VERSION.SDK_INT > 30){
            Log.d("PermissionTest", "Current SDK > 30");
            onClosePermissionDialog();
            Log.d("PermissionTest", "permission OK");
            returnvalue = true;
        }else{
            // When not granted, a request starts and false is returned; the answer arrives later
            // in onRequestPermissionsResult, which also closes the native permission dialog.
            if (ContextCompat.checkSelfPermission(this, PermissionType[nMode]) != PackageManager.PERMISSION_GRANTED) {
                Log.d("PermissionTest", "Not Permission");
                // Permission not granted yet
                ActivityCompat.requestPermissions(this, new String[] {PermissionType[nMode]}, REQUEST_STORAGE_PERMISSION_CODE);
            }
            else {
                onClosePermissionDialog();
                Log.d("PermissionTest", "permission OK");
                returnvalue = true;
            }
        }
        Log.d("PermissionTest", "Endddd");
        return returnvalue;
    }

    public static native void onClosePermissionDialog();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.d("onRequestPermissionsResult", "carry out");
        // Only the first entry is read because each request asks for one permission. An empty
        // result skips everything, including onClosePermissionDialog.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION_CODE:
                Log.d("onRequestPermissionsResult", "REQUEST_STORAGE_PERMISSION_CODE");
                if(grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("PermissionTest", "onRequestPermissionsResult:success");
                    } else {
                        Log.d("PermissionTest", "onRequestPermissionsResult:false");
                        // After a denial, a false rationale means the system will not prompt
                        // again, so the settings dialog is offered; PERMISSION_STORAGE is passed
                        // whichever permission was denied.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            Log.d("PermissionTest", "first or second");
                        }else{
                            Log.d("PermissionTest", "Never disp");
                            onInducePermission(PERMISSION_STORAGE);
                        }
                    }
                    onClosePermissionDialog();
                    Log.d("onRequestPermissionsResult", "EXITTTT");
                }
        }
    }

    public boolean GetPermissionStatus(int nMode)
    {
        // Reads the current grant without requesting anything; above API 30 it reports granted, as
        // AndroidRequestPermission does.
        boolean returnvalue = true;
        Log.d("GetPermissionStatus", "GetPermissionStatusStart");
        // Check Identifier permission
        if(Build.VERSION.SDK_INT > 30){
            Log.d("GetPermissionStatus", "Current SDK > 30");
            Log.d("GetPermissionStatus", "StoragePermissionOK");
        }else{
            if (ContextCompat.checkSelfPermission(this, PermissionType[nMode]) != PackageManager.PERMISSION_GRANTED) {
                Log.d("GetPermissionStatus", "StoragePermissionNG");
                returnvalue = false;
            }else{
                Log.d("GetPermissionStatus", "StoragePermissionOK");
            }
        }

        return returnvalue;
    }

    public void GotoAppSetting()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in system settings.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    public void onInducePermission(int nMode)
    {
        Log.d("onInducePermission", "onInducePermission start");
        // The check runs on the calling thread, while the dialog field is assigned later inside
        // the UI runnable.
        if(InducePermissionDialog == null || InducePermissionDialog.isShowing() != true){
            Log.d("onInducePermission", "onInducePermission carry out");
            MainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder myAlertDialog;
                    myAlertDialog = new AlertDialog.Builder(MainActivity);
                    // Title, text and button label are looked up as native messages by id; the
                    // dialog cannot be cancelled, and its one button opens the app settings page.
                    myAlertDialog.setTitle(AndroidGetMessage(8025))
                            .setMessage(AndroidGetMessage(8026))
                            .setCancelable(false);
                    myAlertDialog.setPositiveButton(AndroidGetMessage(135), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GotoAppSetting();
                        }
                    });
                    InducePermissionDialog = myAlertDialog.create();
                    InducePermissionDialog.show();
                }
            });
        } else {
            Log.d("onInducePermission", "Not dialog Disp");
        }
    }

    public static native void onDismissAlertDialog(int index);
    public static native Object onGetMessage(int nId);

    private String postClassPadNet(String Url, String Header, String queryData) {
        String RespData = null;
        try {
            ClassPadHttpTask task = new ClassPadHttpTask();
            // execute().get() blocks the calling thread until the task's background work returns;
            // null is returned on interrupt or execution failure. The strings are passed in url,
            // header, body order.
            RespData = task.execute( Url, Header, queryData).get();
        } catch (InterruptedException e) {
            Log.e("postClassPadNet", "InterruptedException = " + e);
        } catch (ExecutionException e) {
            Log.e("postClassPadNet", "ExecutionException = " + e);
        }
        return RespData;
    }

    public void postClassPadNetAsync(final String Url, final String Header, final String queryData)
    {
        Runnable mRun = new Runnable() {
            public void run() {
                // The response, possibly null, goes to native code from this worker thread.
                String RespData = postClassPadNet(Url, Header, queryData);
                onClassPadNetResult(RespData);
            }
        };
        new Thread(mRun).start();
    }

    public void postClassPadNetSync(final String Url, final String Header, final String queryData)
    {
        // Blocks the caller and calls the native handler on the caller's thread.
        String RespData = postClassPadNet(Url, Header, queryData);
        onClassPadNetResult( RespData );
    }

    public static native void onClassPadNetResult(String strResp);

    /*
     * Open Token
     */
    // CustomTabs
    private CustomTabsClient mClient;
    /**
     * Set only when a browser package supporting Custom Tabs was found.
     */
    private CustomTabsServiceConnection mConnection;
    /**
     * Null until the service connects; both browser launchers build their tab from it.
     */
    private CustomTabsSession mCustomTabsSession;
    private String mPackageNameToBind;

    /**
     * Establishes the custom tabs session.
     */
    private void bindCustomTabsService()
    {
        Log.d("CustomChromeTab", "bindCustomTabsService start");
        // An existing client means the service is already connected, so it is not bound a second
        // time.
        if (mClient != null) {
            return;
        }

        // Some commonly used browser packages
        ArrayList<String> packageNames = new ArrayList<>();
        packageNames.add("com.android.chrome");
        packageNames.add("com.chrome.beta");
        packageNames.add("com.chrome.dev");
        packageNames.add("com.google.android.apps.chrome");

        // Returns a listed package that supports Custom Tabs, or null; with null, mConnection and
        // the session stay null.
        mPackageNameToBind = CustomTabsClient.getPackageName(this, packageNames);
        Log.d("CustomChromeTab", "getPackageName = " + mPackageNameToBind);
        if (mPackageNameToBind == null) {
            return;  // package not available
        }

        mConnection = new CustomTabsServiceConnection()
        {
            @Override
            public void onCustomTabsServiceConnected(ComponentName className,CustomTabsClient client)
            {
                // Connect to custom tabs service and set up a session
                Log.d("CustomChromeTab", "onCustomTabsServiceConnected Component = " + className);
                // The session is created only once the service connects; navigation events are
                // just logged.
                mClient = client;
                mCustomTabsSession = mClient.newSession( new CustomTabsCallback(){
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras)
                    {
                        Log.d("CustomChromeTab", "onNavigationEvent navigationEvent = " + navigationEvent);
                    }
                } );
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                // Release reference to the custom tabs service
                Log.d("CustomChromeTab", "onServiceDisconnected Component = " + componentName);
                // Only the client is cleared; mCustomTabsSession keeps its previous value.
                mClient = null;
            }
        };

        // Binds to the CustomTabsService to start a new session.
        CustomTabsClient.bindCustomTabsService(this, mPackageNameToBind, mConnection);
    }

    public void startAuthorization(String strPath, String strQuery)
    {
        // No escaping is done, so strQuery must already be encoded: "/auth" and "a=1&b=2" give
        // "/auth?a=1&b=2".
        String strAuthorizationUrl = strPath + "?" + strQuery;
        Uri uri = Uri.parse(strAuthorizationUrl);
        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder( mCustomTabsSession ).build();
        tabsIntent.launchUrl(this, uri);
        // Set after the launch, so the next onResume without a redirect reports "cancel".
        isAuthorization = true;
    }

    public void openCloseCasioIDURL(String strURL)
    {
        Uri uri = Uri.parse(strURL);

        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder( mCustomTabsSession ).build();
        tabsIntent.launchUrl(this, uri);
        // The next onResume clears this flag and reports through the native close callback.
        isCloseCasioID = true;
    }

    private String postToken(String strUrl, String strHeader, String strData)
    {
        String strResult = null;
        try {
            TokenHttpTask task = new TokenHttpTask();
            // Same blocking task pattern as the other post helper: the caller waits, and null
            // means an interrupt or failure.
            strResult = task.execute(strUrl, strHeader, strData).get();
        } catch (InterruptedException e) {
            Log.e("postToken", "InterruptedException = " + e);
        } catch (ExecutionException e) {
            Log.e("postToken", "ExecutionException = " + e);
        }
        return strResult;
    }

    public void postTokenAsync(final String strUrl, final String strHeader, final String strData)
    {
        Runnable mRun = new Runnable() {
            public void run() {
                // The result, possibly null, reaches native code from this worker thread.
                String strResult = postToken(strUrl, strHeader, strData);
                onTokenResult(strResult);
            }
        };
        new Thread(mRun).start();
    }

    public String postRefreshToken(String strUrl, String strHeader, String strData)
    {
        // Runs synchronously and returns the response, blocking the caller.
        return postToken(strUrl, strHeader, strData);
    }

    /**
     * Native callbacks; in this class they are called from worker threads, apart from
     * postClassPadNetSync's handler and the redirect path in onNewIntent.
     */
    public static native void onAuthorizationResult(String strResult);
    public static native void onCloseCasioIDResult();
    public static native void onTokenResult(String strResult);

    private String deleteSession(String strUrl)
    {
        String strResult = null;
        try {
            SessionHttpTask task = new SessionHttpTask();
            // This task takes only the URL; null again signals an interrupt or failure.
            strResult = task.execute(strUrl).get();
        } catch (InterruptedException e) {
            Log.e("deleteSession", "InterruptedException = " + e);
        } catch (ExecutionException e) {
            Log.e("deleteSession", "ExecutionException = " + e);
        }
        return strResult;
    }

    public void deleteSessionAsync(final String strUrl)
    {
        Runnable mRun = new Runnable() {
            public void run() {
                // The session result, possibly null, goes to native code from this worker thread.
                String strResult = deleteSession(strUrl);
                onSessionResult(strResult);
            }
        };
        new Thread(mRun).start();
    }

    /**
     * Receives the SUBSCRIPTION_* codes defined above.
     */
    public static native void onSubscriptionResult(int nResult);
    public static native void onNewDocument();
    public static native void onSessionResult(String strResult);

    public void postDeleteTokenAsync(String strUrl, String strHeader, String strData)
    {
        Runnable mRun = new Runnable() {
            public void run() {
                // Same body as postTokenAsync, so both report through onTokenResult and native
                // code cannot tell them apart by callback.
                String strResult = postToken(strUrl, strHeader, strData);
                onTokenResult(strResult);
            }
        };
        new Thread(mRun).start();
    }


}
