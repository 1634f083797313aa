// Replacement for the custom tabs support library (see CustomTabsClient): hands the bound service
// on as a CustomTabsClient.
package android.support.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder is dropped; the client holds only the component name.
        onCustomTabsServiceConnected(name, new CustomTabsClient(name));
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
