/*
 * Holds one geofence's parameters as boxed values copied once from a mutable builder, so a caller
 * sets only the fields it needs and gets an object whose fields cannot be reassigned. Builder
 * setters take primitives, box them, and return the builder for chaining. build() snapshots the
 * builder's current values, so later setter calls do not change objects already built. Equality
 * and hashing cover every field and treat two nulls as equal, so instances can be set members or
 * map keys.
 */
package com.nornera.android.location.visits;

/**
 * Immutable geofence description. Each boxed field is null until set, and
 * PlayServicesGeofenceManager leaves null optional fields out of the built Geofence.
 */
public class GeofenceData {

    private final String requestId;

    private final Double latitude;

    private final Double longitude;

    private final Double radius;

    /**
     * Absolute deadline on the SystemClock.elapsedRealtime clock in ms, not a duration.
     * PlayServicesGeofenceManager subtracts the current time from it.
     */
    private final Long expirationDuration;

    private final Integer transitionTypes;

    private final Integer initialTrigger;

    private final Integer initialTriggerMode;

    private final Integer loiteringDelay;

    private final Integer notificationResponsiveness;

    /**
     * Private, so instances come only from GeofenceDataBuilder.build(). Each field reference is
     * copied as is, and because String and the boxed types are immutable, reusing the builder
     * afterwards leaves this object unchanged.
     */
    private GeofenceData(GeofenceDataBuilder builder) {
        this.requestId = builder.requestId;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.expirationDuration = builder.expirationDuration;
        this.transitionTypes = builder.transitionTypes;
        this.initialTrigger = builder.initialTrigger;
        this.initialTriggerMode = builder.initialTriggerMode;
        this.loiteringDelay = builder.loiteringDelay;
        this.notificationResponsiveness = builder.notificationResponsiveness;
    }

    public String getRequestId() {
        return requestId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getRadius() {
        return radius;
    }

    public Long getExpirationDuration() {
        return expirationDuration;
    }

    public Integer getTransitionTypes() {
        return transitionTypes;
    }

    public Integer getInitialTrigger() {
        return initialTrigger;
    }

    public Integer getInitialTriggerMode() {
        return initialTriggerMode;
    }

    public Integer getLoiteringDelay() {
        return loiteringDelay;
    }

    public Integer getNotificationResponsiveness() {
        return notificationResponsiveness;
    }

    public static GeofenceDataBuilder builder() {
        return new GeofenceDataBuilder();
    }

    /**
     * Uses an exact class check rather than instanceof, so a subclass instance never equals a
     * GeofenceData. Each field pair matches when both are null or equals() holds. Double.equals
     * compares bit patterns, so 0.0 and -0.0 differ while two NaN values match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GeofenceData that = (GeofenceData) o;

        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null) {
            return false;
        }
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) {
            return false;
        }
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null) {
            return false;
        }
        if (radius != null ? !radius.equals(that.radius) : that.radius != null) {
            return false;
        }
        if (expirationDuration != null ? !expirationDuration
                .equals(that.expirationDuration) : that.expirationDuration != null) {
            return false;
        }
        if (transitionTypes != null ? !transitionTypes
                .equals(that.transitionTypes) : that.transitionTypes != null) {
            return false;
        }
        if (initialTrigger != null ? !initialTrigger
                .equals(that.initialTrigger) : that.initialTrigger != null) {
            return false;
        }
        if (initialTriggerMode != null ? !initialTriggerMode.equals(that.initialTriggerMode)
                : that.initialTriggerMode != null) {
            return false;
        }
        if (loiteringDelay != null ? !loiteringDelay
                .equals(that.loiteringDelay) : that.loiteringDelay != null) {
            return false;
        }
        // For the last field the comparison result is returned directly instead of an early false.
        return notificationResponsiveness != null ? notificationResponsiveness
                .equals(that.notificationResponsiveness) : that.notificationResponsiveness ==
                null;

    }

    /**
     * Folds the fields with the 31-multiplier scheme and maps null to 0, so objects equal under
     * equals always hash equal. For example, with only requestId set, the result is
     * requestId.hashCode() times 31 nine times, with int overflow wrapping.
     */
    @Override
    public int hashCode() {
        int result = requestId != null ? requestId.hashCode() : 0;
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (radius != null ? radius.hashCode() : 0);
        result = 31 * result + (expirationDuration != null ? expirationDuration.hashCode() : 0);
        result = 31 * result + (transitionTypes != null ? transitionTypes.hashCode() : 0);
        result = 31 * result + (initialTrigger != null ? initialTrigger.hashCode() : 0);
        result = 31 * result + (initialTriggerMode != null ? initialTriggerMode.hashCode() : 0);
        result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
        result = 31 * result + (notificationResponsiveness != null ? notificationResponsiveness
                .hashCode() : 0);
        return result;
    }

    /**
     * Fields are public, so callers can also assign them directly, including null to clear a
     * value. The setters take primitives and so can never store null.
     */
    public static class GeofenceDataBuilder {

        public String requestId;

        public Double latitude;

        public Double longitude;

        public Double radius;

        public Long expirationDuration;

        public Integer transitionTypes;

        public Integer initialTriggerMode;

        public Integer initialTrigger;

        public Integer loiteringDelay;

        public Integer notificationResponsiveness;

        /**
         * Can be called any number of times, and each call makes a new object from the current
         * state. No field is required, so an empty builder yields an all-null GeofenceData.
         */
        public GeofenceData build() {
            return new GeofenceData(this);
        }

        public GeofenceDataBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * No range check is made; any double, NaN included, is stored unchanged.
         */
        public GeofenceDataBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public GeofenceDataBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public GeofenceDataBuilder setRadius(double radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Stores the value without conversion, so the caller must already pass an elapsedRealtime
         * deadline as the field requires. For example, an elapsedRealtime of 5000 plus a wanted
         * span of 60000 gives 65000.
         */
        public GeofenceDataBuilder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public GeofenceDataBuilder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public GeofenceDataBuilder setInitialTriggerMode(int initialTriggerMode) {
            this.initialTriggerMode = initialTriggerMode;
            return this;
        }

        public GeofenceDataBuilder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public GeofenceDataBuilder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public GeofenceDataBuilder setNotificationResponsiveness(int notificationResponsiveness) {
            this.notificationResponsiveness = notificationResponsiveness;
            return this;
        }
    }

}
