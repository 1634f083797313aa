// Replacement for the custom tabs support library (see CustomTabsClient): opens a URL, in the
// session's browser when there is a session.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent
{
    private final Intent intent;

    private CustomTabsIntent(Intent intent)
    {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url)
    {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder
    {
        /**
         * Lacks the custom tabs extras the support library's builder adds.
         */
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder(CustomTabsSession session)
        {
            if (session != null) {
                intent.setPackage(session.componentName.getPackageName());
            }
        }

        public CustomTabsIntent build()
        {
            return new CustomTabsIntent(intent);
        }
    }
}
