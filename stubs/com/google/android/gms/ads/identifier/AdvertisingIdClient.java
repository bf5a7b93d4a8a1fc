// Stand-in for Google Play services' advertising id client (not on these machines): it answers only when the Play
// services app is installed, with an id made once per device and kept, and the limit-ad-tracking setting kept beside
// it (off unless set).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Unlike the Play services client, which throws IllegalStateException when called on the main
     * thread, this stub answers on any thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        SharedPreferences settings = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        String id = settings.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            settings.edit().putString("advertising_id", id).apply();
        }
        return new Info(id, settings.getBoolean("limit_ad_tracking", false));
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
