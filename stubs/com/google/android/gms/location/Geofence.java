// Stand-in for Google Play services (not on these machines): a geofence. The stand-in monitors nothing, so a built
// geofence keeps only its request id; build() checks what the service requires of one.
package com.google.android.gms.location;

public interface Geofence {
    String getRequestId();

    class Builder {
        private String requestId;
        private int transitionTypes;
        private boolean hasRegion;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            hasRegion = radius > 0;
            return this;
        }

        /**
         * Loitering delay, expiration and responsiveness are ignored here, while Play services
         * applies them when it monitors the geofence.
         */
        public Builder setLoiteringDelay(int loiteringDelay) {
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration) {
            return this;
        }

        public Builder setNotificationResponsiveness(int notificationResponsiveness) {
            return this;
        }

        public Geofence build() {
            if (requestId == null || transitionTypes == 0 || !hasRegion) {
                throw new IllegalArgumentException("A geofence needs a request id, transition types and a circular region");
            }
            final String id = requestId;
            return () -> id;
        }
    }
}
