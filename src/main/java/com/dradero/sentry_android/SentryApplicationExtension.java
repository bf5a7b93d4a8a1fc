/*
 * Initializes Sentry after the superclass onCreate has run, using the bridge's DSN and an Android
 * client factory built from the application context. The pre-super hook does nothing.
 */
package com.dradero.sentry_android;

import android.app.Application;

import com.dradero.tlpgame_extended_application.IApplicationExtension;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class SentryApplicationExtension implements IApplicationExtension {
    @Override
    public void onCreatePreSuper(Application application) { }

    @Override
    public void onCreatePostSuper(Application application) {
        Sentry.init(SentryAndroidBridge.getDSN(), new AndroidSentryClientFactory(application.getApplicationContext()));
    }
}
