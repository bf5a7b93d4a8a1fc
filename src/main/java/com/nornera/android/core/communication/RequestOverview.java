/*
 * An immutable record of one request: every field is final and set once in the constructor, then
 * read through getters, so an overview can be passed to listeners on any thread without further
 * locking.
 */
package com.nornera.android.core.communication;

/**
 * Summary of one performed network request: where it went, how it ended and what it cost.
 */
public class RequestOverview
{
    private final String url;
    private final String method;
    private final int statusCode;
    /**
     * The request's elapsed time in milliseconds, as measured by whoever builds the overview.
     */
    private final long durationMillis;
    /**
     * The sizes in bytes of what was sent and received; as ints, each is capped at 2147483647.
     */
    private final int requestBytes;
    private final int responseBytes;
    private final String errorMessage;

    /**
     * @param statusCode   the HTTP status, or -1 when no response arrived
     * @param errorMessage null when the request succeeded
     */
    public RequestOverview(String url, String method, int statusCode, long durationMillis, int requestBytes,
                           int responseBytes, String errorMessage)
    {
        this.url = url;
        this.method = method;
        this.statusCode = statusCode;
        this.durationMillis = durationMillis;
        this.requestBytes = requestBytes;
        this.responseBytes = responseBytes;
        this.errorMessage = errorMessage;
    }

    public String getUrl()
    {
        return url;
    }

    public String getMethod()
    {
        return method;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public long getDurationMillis()
    {
        return durationMillis;
    }

    public int getRequestBytes()
    {
        return requestBytes;
    }

    public int getResponseBytes()
    {
        return responseBytes;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
