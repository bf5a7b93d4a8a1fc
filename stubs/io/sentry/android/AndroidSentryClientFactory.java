// Stand-in for the Sentry Android SDK's client factory (io.sentry:sentry-android is not on these machines' build):
// the plain Java factory of the served io.sentry:sentry, taking the Android context the app hands it, with one context
// for the whole app (the served SingletonContextManager) as on Android, instead of the plain factory's per-thread one.
package io.sentry.android;

import android.content.Context;

import io.sentry.DefaultSentryClientFactory;
import io.sentry.context.ContextManager;
import io.sentry.context.SingletonContextManager;
import io.sentry.dsn.Dsn;

public class AndroidSentryClientFactory extends DefaultSentryClientFactory {
    /**
     * The context is ignored here, while Sentry's Android factory uses it to add device details to
     * events.
     */
    public AndroidSentryClientFactory(Context context) {
    }

    @Override
    protected ContextManager getContextManager(Dsn dsn) {
        return new SingletonContextManager();
    }
}
