/*
 * Gives four fixed error values that the message bus hands to a handler's onError in place of a
 * result. Each factory returns one shared instance, so errors of one kind are always the same
 * object, and toString yields the reason text.
 */
package com.nornera.android.location;

/**
 * A failure delivered on the message bus in place of a result.
 */
public final class LocationError
{
    private static final LocationError UNAVAILABLE = new LocationError("unavailable");
    private static final LocationError TIMEOUT = new LocationError("timeout");
    private static final LocationError DEFAULT = new LocationError("error");
    private static final LocationError REQUEST_FAILED = new LocationError("request failed");

    /**
     * Read only by toString, which is all a handler sees of the error.
     */
    private final String reason;

    private LocationError(String reason)
    {
        this.reason = reason;
    }

    /**
     * The request cannot be served: a permission, a provider or the hardware is missing.
     */
    public static LocationError unavailable()
    {
        return UNAVAILABLE;
    }

    /**
     * No answer came in time.
     */
    public static LocationError timeout()
    {
        return TIMEOUT;
    }

    /**
     * The operation failed; the cause is not told.
     */
    public static LocationError defaultError()
    {
        return DEFAULT;
    }

    /**
     * The platform answered the request with a failure.
     */
    public static LocationError requestFailedError()
    {
        return REQUEST_FAILED;
    }

    @Override
    public String toString()
    {
        return reason;
    }
}
