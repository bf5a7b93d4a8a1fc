/*
 * Lazily built singleton holding the client id. The volatile field, with the null check repeated
 * inside the lock, ensures that concurrent first calls build only one instance.
 */
package com.nornera.android.ads.core;

import android.content.Context;

/**
 * The app's registration with the ads SDK, read once from its manifest.
 */
public class AppConfig
{
    private static volatile AppConfig instance;

    private final String clientId;

    private AppConfig(Context context)
    {
        clientId = ClientIdProvider.getClientId(context);
    }

    public static AppConfig getInstance(Context context)
    {
        if(instance == null)
        {
            synchronized(AppConfig.class)
            {
                if(instance == null)
                {
                    // The application context keeps the singleton from holding an Activity alive.
                    // The Context of every later call is ignored, and a null client id stays null
                    // for the life of the process.
                    instance = new AppConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getClientId()
    {
        return clientId;
    }
}
