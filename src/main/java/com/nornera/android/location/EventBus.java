package com.nornera.android.location;

/**
 * A failure delivered on the message bus in place of a result.
 */
public final class EventBus
{
    private static final EventBus UNAVAILABLE = new EventBus("unavailable");
    private static final EventBus TIMEOUT = new EventBus("timeout");
    private static final EventBus DEFAULT = new EventBus("error");
    private static final EventBus REQUEST_FAILED = new EventBus("request failed");

    private final String reason;

    private EventBus(String reason)
    {
        this.reason = reason;
    }

    /**
     * The request cannot be served: a permission, a provider or the hardware is missing.
     */
    public static EventBus unavailable()
    {
        return UNAVAILABLE;
    }

    /**
     * No answer came in time.
     */
    public static EventBus timeout()
    {
        return TIMEOUT;
    }

    /**
     * The operation failed; the cause is not told.
     */
    public static EventBus defaultError()
    {
        return DEFAULT;
    }

    /**
     * The platform answered the request with a failure.
     */
    public static EventBus requestFailedError()
    {
        return REQUEST_FAILED;
    }

    @Override
    public String toString()
    {
        return reason;
    }
}
