/*
 * Builds a DataControllerConfig from manifest meta-data. It starts from DataControllerConfig's
 * defaults and overrides only the keys present.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.core.config.DataControllerConfig;

/**
 * The analytics config that the app gives in its manifest's application meta-data
 * ("com.nornera.android.ads.analytics.MAX_ROWS", "com.nornera.android.ads.analytics.INTERVAL_SECONDS"), or null
 * when it gives none.
 */
public class AnalyticsConfigProvider
{
    private static final String MAX_ROWS = "com.nornera.android.ads.analytics.MAX_ROWS";
    private static final String INTERVAL_SECONDS = "com.nornera.android.ads.analytics.INTERVAL_SECONDS";

    public static DataControllerConfig getDataControllerConfig(Context context)
    {
        Bundle metaData;
        try
        {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return null;
        }
        // One of the two keys is enough to return a config; with neither, null is returned rather
        // than a config holding only defaults.
        if(metaData == null || !(metaData.containsKey(MAX_ROWS) || metaData.containsKey(INTERVAL_SECONDS)))
        {
            return null;
        }
        DataControllerConfig config = new DataControllerConfig();
        config.setMaxDatabaseRows(metaData.getInt(MAX_ROWS, config.getMaxDatabaseRows()));
        // The manifest gives seconds and the config stores millis, so 30 becomes 30000. With only
        // MAX_ROWS given, the default interval passes through seconds and back, dropping any
        // sub-second part. Multiplying by 1000L keeps large values from overflowing int.
        config.setTransmissionIntervalMillis(
                metaData.getInt(INTERVAL_SECONDS, (int) (config.getTransmissionIntervalMillis() / 1000)) * 1000L);
        return config;
    }
}
