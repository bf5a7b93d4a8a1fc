// Stand-in for Google Play services (not on these machines): a client that connects when the Play services app is
// installed, and keeps the geofences added through it under their PendingIntent, as the service would.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    private final Builder builder;
    private volatile boolean connected;
    /** Request id to initial trigger of the request that added it, per PendingIntent. */
    private final Map<PendingIntent, Map<String, Integer>> geofences = new HashMap<>();

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /**
     * The timeout is ignored here; the Play services client waits up to it for the service to
     * connect.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        try {
            builder.context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            connected = true;
            builder.connectionCallbacks.onConnected(null);
        } catch (PackageManager.NameNotFoundException e) {
            builder.failedListener.onConnectionFailed(new ConnectionResult());
        }
        return new ConnectionResult();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        // Always false here, because connecting finishes inside blockingConnect.
        return false;
    }

    public void disconnect() {
        connected = false;
    }

    public Context getContext() {
        return builder.context;
    }

    /** The geofences kept under the PendingIntent: request id to initial trigger. */
    public synchronized Map<String, Integer> getGeofences(PendingIntent pendingIntent) {
        Map<String, Integer> kept = geofences.get(pendingIntent);
        if (kept == null) {
            kept = new HashMap<>();
            geofences.put(pendingIntent, kept);
        }
        return kept;
    }

    public synchronized void removeGeofences(Iterable<String> requestIds) {
        for (Map<String, Integer> kept : geofences.values()) {
            for (String requestId : requestIds) {
                kept.remove(requestId);
            }
        }
    }

    public synchronized void removeGeofences(PendingIntent pendingIntent) {
        geofences.remove(pendingIntent);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /**
         * The API is ignored here, while the library's builder records it for the client to
         * connect to.
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
