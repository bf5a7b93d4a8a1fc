/*
 * Application class that runs each extension's pre-super hook, then the multidex base onCreate,
 * then each post-super hook, in array order. The only registered extension sets up Sentry.
 */
package com.dradero.tlpgame;

import android.support.multidex.MultiDexApplication;

import com.dradero.sentry_android.SentryApplicationExtension;
import com.dradero.tlpgame_extended_application.IApplicationExtension;

public class ExtendedApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        IApplicationExtension[] extensions = new IApplicationExtension[]{
                new SentryApplicationExtension()
        };

        for (IApplicationExtension e : extensions) e.onCreatePreSuper(this);
        super.onCreate();
        for (IApplicationExtension e : extensions) e.onCreatePostSuper(this);
    }
}
