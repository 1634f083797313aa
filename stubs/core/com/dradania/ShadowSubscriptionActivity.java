// Stand-in for the app's native core (C++ on Qt), which is not rebuilt here: a Robolectric shadow
// that gives SubscriptionActivity's static native methods their bodies. Each body records the call
// and its argument, in order; onGetMessage answers a text made from the id.
package com.dradania;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(SubscriptionActivity.class)
public class ShadowSubscriptionActivity extends ShadowActivity
{
    private static final List<String> calls = new ArrayList<>();

    private static synchronized void record(String call)
    {
        calls.add(call);
        ShadowSubscriptionActivity.class.notifyAll();
    }

    /** The calls received so far, each as name(argument). */
    public static synchronized List<String> calls()
    {
        return new ArrayList<>(calls);
    }

    /** The first call of that name, waiting up to ten seconds for it; null if none came. */
    public static synchronized String awaitCall(String name) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        for (;;) {
            for (String call : calls) {
                if (call.startsWith(name + "(")) {
                    return call;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            ShadowSubscriptionActivity.class.wait(left);
        }
    }

    public static synchronized void reset()
    {
        calls.clear();
    }

    @Implementation
    protected static void onDismissAlertDialog(int index)
    {
        record("onDismissAlertDialog(" + index + ")");
    }

    @Implementation
    protected static Object onGetMessage(int nId)
    {
        record("onGetMessage(" + nId + ")");
        return "message " + nId;
    }

    @Implementation
    protected static void onClassPadNetResult(String strResp)
    {
        record("onClassPadNetResult(" + strResp + ")");
    }

    @Implementation
    protected static void onClosePermissionDialog()
    {
        record("onClosePermissionDialog()");
    }

    @Implementation
    protected static void onAuthorizationResult(String strResult)
    {
        record("onAuthorizationResult(" + strResult + ")");
    }

    @Implementation
    protected static void onCloseCasioIDResult()
    {
        record("onCloseCasioIDResult()");
    }

    @Implementation
    protected static void onTokenResult(String strResult)
    {
        record("onTokenResult(" + strResult + ")");
    }

    @Implementation
    protected static void onSubscriptionResult(int nResult)
    {
        record("onSubscriptionResult(" + nResult + ")");
    }

    @Implementation
    protected static void onNewDocument()
    {
        record("onNewDocument()");
    }

    @Implementation
    protected static void onSessionResult(String strResult)
    {
        record("onSessionResult(" + strResult + ")");
    }
}
