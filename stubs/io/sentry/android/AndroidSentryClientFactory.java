// Stand-in for the Sentry Android SDK's client factory (io.sentry:sentry-android is not on these machines' build):
// the plain Java factory of the served io.sentry:sentry, taking the Android context the app hands it.
package io.sentry.android;

import android.content.Context;

import io.sentry.DefaultSentryClientFactory;

public class AndroidSentryClientFactory extends DefaultSentryClientFactory {
    public AndroidSentryClientFactory(Context context) {
    }
}
